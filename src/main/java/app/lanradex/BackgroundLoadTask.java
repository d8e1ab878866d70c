/*
 * Decodes an image file in the background, blurs it, and on the main thread sets it as a view's
 * background under a multiplied overlay color. The view is held weakly, so if it is gone by decode
 * or delivery time, that step does nothing.
 */
package app.lanradex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.teltario.themeapp.R;

import java.lang.ref.WeakReference;

import app.support.BitmapUtils;
import app.support.ViewUtils;

/**
 * Loads the cover background from a file onto a view.
 */

class BackgroundLoadTask extends AsyncTask {

    private String path = null;
    private WeakReference viewRef;

    BackgroundLoadTask(String path, View v) {
        this.path = path;
        this.viewRef = new WeakReference<>(v);
    }

    protected Bitmap decodeBitmap(Void... params) {
        // Decoding needs the view's context to be an Activity so the bitmap can be sized to the
        // display. Otherwise, or with an empty path or a failed decode, null is returned and
        // nothing is applied.
        View v = viewRef == null ? null : (View) viewRef.get();
        Context context = v == null ? null : v.getContext();
        if (context instanceof Activity && !TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapUtils.decodePath(path, ViewUtils.getDisplayMetricsSize((Activity) context));
            if (bitmap != null) {
                return BitmapUtils.blurBitmap(context, bitmap, 1.0f);
            }
        }
        return null;
    }

    protected void applyBackground(Bitmap bitmap) {
        View v = viewRef == null ? null : (View) viewRef.get();
        Context context = v == null ? null : v.getContext();
        if (v != null && bitmap != null) {
            Resources res = context.getResources();
            Drawable background = new BitmapDrawable(res, bitmap);
            // MULTIPLY scales each pixel by the overlay color, so the blurred image stays visible
            // but can only get darker, never lighter.
            background.setColorFilter(res.getColor(R.color.screen_cover_overlay_bg, context.getTheme()),
                    PorterDuff.Mode.MULTIPLY);
            v.setBackground(background);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeBitmap((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyBackground((Bitmap) result);
    }
}
