/*
 * Makes a theme video available as a file in the app cache directory and hands its path to a
 * VideoView. The file is named by the request's cacheKey. When the file is missing, it is copied
 * out of the theme package in the background, and the FileListener is told of it on the view's
 * thread. onPostExecute sets the video path if the file exists, then removes the task from the
 * manager under the same cacheKey.
 */
package app.imageloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.teltario.themeapp.ui.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.support.AppLog;
import app.support.FileUtils;
import app.theme.ThemePacks;

class VideoLoadTask extends AsyncTask<Void, Void, File> {

	interface FileListener{
		void onFile(File file);
	}

	private final WeakReference<VideoView> viewRef;
	private final ImageRequest request;
	private final FileListener imageTask;
	private final TaskManager callback;

	VideoLoadTask(VideoView view, ImageRequest request, TaskManager manager, FileListener imageTask){
		this.viewRef = new WeakReference<>(view);
		this.request = request;
		this.callback = manager;
		this.imageTask = imageTask;
	}

	private Context getViewContext(){
		VideoView view = viewRef.get();
		return view == null ? null : view.getContext();
	}

	private void notifyFileListener(File file){
		imageTask.onFile(file);
	}

	private void applyVideoPath(File file){
		if(!isCancelled() && file != null && file.exists()){
			VideoView view = viewRef.get();
			if(view != null){
				view.setVideoPath(file.getAbsolutePath());
				view.setTag(null);
			}
		}
	}

	@Override
	protected File doInBackground(Void... voids) {
		Context context = getViewContext();
		if(isCancelled() || context == null || request == null){
			return null;
		}

		long startTime = SystemClock.uptimeMillis();
		final File cacheFile = new File(context.getCacheDir(), request.cacheKey());
		File returnFile = cacheFile;
		// An existing file is reused as it is, without copying and without notifying the listener.
		if(!cacheFile.exists()){
			returnFile = ThemePacks.copyVideo(context, FileUtils.findThemeFile(context, request.getPackageName()),
					request.getDataPath(), cacheFile);
			AppLog.info(AppLog.LogTag.ImageManager, "Decode asset video " + request.getPackageName() + "/" + request.getDataPath() + " time : " + (SystemClock.uptimeMillis() - startTime) + " ms ");
			// The listener hears only of a fresh copy, and only when a listener was given and the
			// view is still alive. Posting through the view runs the notification on the main
			// thread, with whatever copyVideo returned.
			VideoView view = imageTask == null? null : viewRef.get();
			if (view != null) {
				final File videoFile = returnFile;
				view.post(() -> notifyFileListener(videoFile));
			}
		}
		return returnFile;
	}

	@Override
	protected void onPostExecute(File file) {
		applyVideoPath(file);
		if(callback != null) {
			// Removal uses cacheKey, unlike the bitmap task, which uses the full-URI key.
			callback.removeTask(request.cacheKey());
		}
	}
}
