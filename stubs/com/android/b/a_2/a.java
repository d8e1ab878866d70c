// Stand-in for the wallpaper picker's bitmap source (AOSP WallpaperPicker, shipped minified as
// com.android.b.a_2.a), which the DIY editor hands to its crop screen. It decodes one image, no
// larger than the asked size on its longer side, and keeps the load state.
package com.android.b.a_2;

import android.graphics.Bitmap;

public abstract class a {

    public enum a_3 {
        NOT_LOADED, LOADED, ERROR_LOADING
    }

    private final int maxSize;
    private volatile a_3 state = a_3.NOT_LOADED;
    private Bitmap bitmap;

    protected a(int maxSize) {
        this.maxSize = maxSize;
    }

    /** The load state. */
    public a_3 b() {
        return state;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Decodes the image; runs off the main thread. A failure of any kind is ERROR_LOADING. */
    public void load() {
        try {
            bitmap = decode(maxSize);
        } catch (Exception | OutOfMemoryError e) {
            bitmap = null;
        }
        state = bitmap != null ? a_3.LOADED : a_3.ERROR_LOADING;
    }

    protected abstract Bitmap decode(int maxSize) throws Exception;

    /** Scales a bitmap down, keeping its aspect ratio, so its longer side is at most maxSize. */
    static Bitmap fit(Bitmap source, int maxSize) {
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (longer <= maxSize) {
            return source;
        }
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }
}
