/*
 * Downloads a video to the app cache directory under the request's cache key and plays it in a
 * weakly held VideoView. The download goes to a temporary file, which is renamed to the final name
 * only on success; an existing file is reused without downloading. After a fresh download, the
 * listener is given the file, or null, on the main thread. When the task finishes, the video is
 * shown and the key is unregistered from the TaskManager.
 */
package app.imageloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.themeapp.ui.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.product.data.RemoteThemeData;
import app.support.AppLog;
import app.support.FileUtils;

class VideoLoadTask2 extends AsyncTask<Void, Void, File> {

  private final WeakReference<VideoView> viewRef;
  private final TaskManager taskManager;
  private final ImageRequest request;
  private final FileReadyListener listener;

  VideoLoadTask2(@NonNull final VideoView videoView, @NonNull final ImageRequest request,
                 @NonNull final TaskManager taskManager,
                 final FileReadyListener listener) {
    this.viewRef = new WeakReference(videoView);
    this.request = request;
    this.taskManager = taskManager;
    this.listener = listener;
  }

  @Nullable
  private Context getViewContext() {
    final VideoView view = viewRef.get();
    return view == null ? null : view.getContext();
  }

  private void notifyListener(File file) {
    this.listener.onFileReady(file);
  }

  private void showVideo(@Nullable final File file) {
    // Clearing the tag once playback is set means TaskManager.cancelForView no longer finds this
    // task through the view.
    if (!isCancelled() && file != null && file.exists()) {
      final VideoView view = viewRef.get();
      if (view != null) {
        view.setVideoPath(file.getAbsolutePath());
        view.setTag(null);
      }
    }
  }

  @Nullable
  protected File downloadVideo(@Nullable final Void... params) {
    final Context context = getViewContext();
    File localFile = null;
    if (!isCancelled() && context != null && request != null) {
      final String dataPath = request.getDataPath();
      if (!TextUtils.isEmpty(dataPath)) {
        final long downloadBeginTime = SystemClock.uptimeMillis();
        localFile = new File(context.getCacheDir(), request.cacheKey());
        // A file already at the final path skips both the download and the listener.
        if (!localFile.exists()) {
          final File tempFile = FileUtils.getTempFile(context);
          final File downloaded = RemoteThemeData.downloadFile(dataPath, tempFile);
          // A failed download or a failed rename yields null.
          boolean downloadResult = downloaded != null && downloaded.renameTo(localFile);
          if (!downloadResult) {
            localFile = null;
          }
          AppLog.info(AppLog.LogTag.ImageManager, "Download file: "
                  + (localFile == null ? null : localFile.getAbsolutePath())
                  + " time: " + (SystemClock.uptimeMillis() - downloadBeginTime) + " ms");
          // The listener is skipped if it is null or the view is gone; the post runs it on the
          // view's main thread, and readyFile is the final copy the lambda captures.
          if (listener != null) {
            VideoView videoView = viewRef.get();
            if (videoView != null) {
              final File readyFile = localFile;
              videoView.post(() -> VideoLoadTask2.this.notifyListener(readyFile));
            }
          }
        }
      }
    }

    return localFile;
  }

  @Override
  protected File doInBackground(final Void... params) {
    return downloadVideo(params);
  }

  /**
   * onPostExecute is not called after cancellation, so a cancelled task does not unregister itself
   * here.
   */
  protected void onVideoReady(@Nullable final File file) {
    showVideo(file);
    if (taskManager != null) {
      taskManager.removeTask(request.cacheKey());
    }
  }

  @Override
  protected void onPostExecute(@Nullable final File file) {
    onVideoReady(file);
  }

  interface FileReadyListener {
    void onFileReady(File file);
  }

}
