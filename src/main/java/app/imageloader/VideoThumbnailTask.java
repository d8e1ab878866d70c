/*
 * Background task that makes a video thumbnail for a view. It first asks the disk cache; on a miss
 * it builds the thumbnail from the video file and stores it in the disk and memory caches. On the
 * UI thread it then sets the result as the view's background and removes itself from the
 * TaskManager. The view is held weakly, so a discarded view can be collected while the task runs.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import app.support.AppLog;
import app.support.BitmapUtils;

class VideoThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
  final private WeakReference viewRef;
  final private MemoryCache callback;
  final private DiskImageCache cache;
  final private ImageRequest source;
  final private TaskManager listener;

  VideoThumbnailTask(View view,
                     ImageRequest source,
                     MemoryCache callback,
                     DiskImageCache cache,
                     TaskManager listener) {
    this.viewRef = new WeakReference(view);
    this.source = source;
    this.callback = callback;
    this.cache = cache;
    this.listener = listener;
  }

  private Context getViewContext() {
    View view = (View)viewRef.get();
    return view == null ? null : view.getContext();
  }

  Bitmap createThumbnail(Context context) {
    try {
      File videoFile = new File(source.getDataPath());
      // The File overload may throw IOException, which the catch below turns into a null result.
      Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile, source.getSize(), null);

      if (cache != null) {
        // Save a temporary file for the cache
        File tempFile = new File(context.getCacheDir(), source.cacheKey() + ".tmp");
        BitmapUtils.saveBitmap(thumbnail, tempFile);
        if (tempFile.exists()) {
          cache.put(source.cacheKey(), tempFile);
        }
      }

      return thumbnail;
    } catch (IOException ex) {
      AppLog.error(AppLog.LogTag.ImageManager, "Fail to create a video thumbnail. " + ex.getMessage());
      return null;
    }
  }

  protected BitmapDrawable decodeInBackground(Void... voids) {
    Context context = getViewContext();
    // Without a live view there is no Context for decoding or resources, so the task returns null.
    if (isCancelled() || context == null || source == null)
      return null;

    Bitmap bitmap = cache.get(source.cacheKey(),
        new FileDescriptorDecoder(context,
            source.getDataPath(),
            source.getSize()));
    // A recycled bitmap from the cache counts as a miss and is rebuilt from the video.
    if (bitmap != null && !bitmap.isRecycled()) {
      AppLog.info(AppLog.LogTag.ImageManager, "Cache hit for " + source.getDataPath());
    }
    else {
      File file = new File(source.getDataPath());
      if (file.exists()) {
        bitmap = createThumbnail(context);
        if (callback != null)
          callback.putBitmap(source.getUriKey(), bitmap);
      }
    }

    // Returned even when the bitmap is null; applyResult then leaves the view unchanged.
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  protected void applyResult(BitmapDrawable drawable) {
    // Done with loading bitmap or cancelled
    if (!isCancelled() && drawable != null) {
      View imageView = (View)viewRef.get();
      if (imageView != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
        imageView.setBackground(drawable);
        imageView.setTag(null);
      }
    }

    // Also runs when no result was applied, so the manager drops the task under its uri key after
    // a failure too.
    if (listener != null)
      listener.removeTask(source.getUriKey());
  }

  /**
   * doInBackground and onPostExecute only delegate, so the logic lives in decodeInBackground and
   * applyResult.
   */
  @Override
  protected BitmapDrawable doInBackground(Void[] voids) {
    return decodeInBackground(voids);
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    applyResult(drawable);
  }
}
