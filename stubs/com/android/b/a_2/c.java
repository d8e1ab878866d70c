// Stand-in for the wallpaper picker's uri bitmap source (AOSP WallpaperPicker, minified as
// com.android.b.a_2.c): decodes an image from a content or file uri, subsampled and then scaled so
// its longer side is no larger than the asked size.
package com.android.b.a_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class c extends a {
    private final Context context;
    private final Uri uri;

    public c(Context context, Uri uri, int maxSize) {
        super(maxSize);
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    protected Bitmap decode(int maxSize) throws Exception {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : fit(bitmap, maxSize);
        }
    }
}
