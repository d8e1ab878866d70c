// Stand-in for the wallpaper picker's drawable bitmap source (AOSP WallpaperPicker, minified as
// com.android.b.a_2.b): draws a drawable into a bitmap no larger than the asked size.
package com.android.b.a_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class b extends a {
    private final Drawable drawable;

    public b(Drawable drawable, int maxSize) {
        super(maxSize);
        this.drawable = drawable;
    }

    @Override
    protected Bitmap decode(int maxSize) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : maxSize;
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
