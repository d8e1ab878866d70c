/*
 * Decodes one image request off the main thread and shows it in an ImageView. doInBackground picks
 * a decoder by package name, optionally blurs the bitmap, stores it in the memory cache and wraps
 * it in a drawable. onPostExecute cross-fades it into the view if the view is still alive, then
 * tells the task manager the request is done. The view is held weakly, so a pending task does not
 * keep it alive.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.support.BitmapUtils;
import app.support.ViewUtils;

class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final WeakReference<ImageView> viewRef;
	private final ImageRequest request;
	private final MemoryCache listener;
	private final TaskManager callback;

	BitmapLoadTask(ImageView view, ImageRequest request, MemoryCache listener,TaskManager callback){
		this.viewRef = new WeakReference<>(view);
		this.request = request;
		this.listener = listener;
		this.callback = callback;
	}

	private Context getViewContext(){
		ImageView view = viewRef.get();
		return view == null? null : view.getContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... voids) {
		Context context = getViewContext();
		if(isCancelled() || context == null || request == null){
			return null;
		}

		Bitmap bitmap;
		// Packages under this prefix are decoded with decodeUri on the data path; all other
		// packages go through decodeAsset with the package name.
		if (request.getPackageName().startsWith("com.teltario.themes.pw")){
			bitmap = BitmapUtils.decodeUri(context, request.getDataPath(), request.getSize());
		} else {
			bitmap = BitmapUtils.decodeAsset(context, request.getPackageName(), request.getDataPath(), request.getSize());
		}

		if(bitmap != null && !bitmap.isRecycled()){
			if(request.isBlur()){
				// The radius grows as the bitmap gets smaller than the screen: a display width of
				// 1080 and a bitmap width of 540 give 0.3 * 1080 / 540 = 0.6.
				float blurRadius = 0.3f * ViewUtils.getDisplaySize(context).getWidth() / bitmap.getWidth();
				Bitmap blurBitmap = BitmapUtils.blurBitmap(context, bitmap, blurRadius);
				if(listener != null){
					// Only the blurred bitmap is cached, under the full-URI key. Blur is part of
					// the URI, so blurred and plain requests keep separate entries.
					listener.putBitmap(request.getUriKey(), blurBitmap);
				}
				return new BitmapDrawable(context.getResources(), blurBitmap);
			} else{
				if(listener != null){
					listener.putBitmap(request.getUriKey(), bitmap);
				}
				return new BitmapDrawable(context.getResources(),bitmap);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if(!isCancelled() && drawable != null){
			ImageView view = viewRef.get();
			if(view != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()){
				ViewUtils.crossFadeDrawable(view, drawable, request.isBlur());
				view.setTag(null);
			}
		}
		// The task is removed by the same full-URI key used for caching, whether or not a drawable
		// was shown.
		if(callback != null) {
			callback.removeTask(request.getUriKey());
		}
	}

}
