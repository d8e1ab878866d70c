package com.teltario.themeapp.diy;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Renders the DIY editor's pictures on the editor's worker thread, one bit per picture: 1 the
 * cropped home wallpaper, 2 the lock-screen wallpaper, 4 the blurred backdrop, 8 and 16 the home
 * and lock wallpaper from a collage, then one preview per page: 32 home screen, 64 style, 128
 * keyboard, 256 quick settings. A changed input marks its picture and those made from it.
 */
public class WallpaperProcessor {

    public interface Callback {
        void onProcessingDone(int processedFlags, boolean ignoreBlank);
    }

    private static final int SIZE = 1024;
    private static final int PREVIEWS = 32 | 64 | 128 | 256;
    /** Sources before what is made from them. */
    private static final int[] ORDER = {1, 8, 2, 16, 4, 32, 64, 128, 256};

    private final Context context;
    private final ThemeConfig config;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private int dirty;

    public WallpaperProcessor(Context context, ThemeConfig config, ExecutorService executor) {
        this.context = context;
        this.config = config;
        this.executor = executor;
    }

    /** Marks a picture, and the pictures made from it, for the next process; returns all marked. */
    public synchronized int invalidate(int target) {
        dirty |= target;
        if ((target & (1 | 8)) != 0) {
            dirty |= 4 | PREVIEWS;
            if (config.lockWallpaperUri == null && config.lockCollageUri == null) {
                dirty |= 2;
            }
        }
        return dirty;
    }

    /** Marks every picture made from the given sources, but not the sources; returns all marked. */
    public synchronized int invalidateAll(int sources) {
        if ((sources & (1 | 8)) != 0) {
            dirty |= 4 | PREVIEWS;
        }
        return dirty;
    }

    /** Forgets a picture whose source was replaced. */
    public synchronized void reset(int target) {
        bitmaps.remove(target);
        invalidate(target);
    }

    /** A wallpaper (1 or 2) that is marked or missing is rendered first, on the calling thread. */
    public synchronized Bitmap getBitmap(int target) {
        if ((target == 1 || target == 2) && (bitmaps.get(target) == null || (dirty & target) != 0)) {
            store(target, render(target));
        }
        return bitmaps.get(target);
    }

    /** Keeps a render; a collage render (8, 16) replaces its wallpaper (1, 2). */
    private synchronized void store(int bit, Bitmap bitmap) {
        int key = bit == 8 ? 1 : bit == 16 ? 2 : bit;
        dirty &= ~(bit | key);
        if (bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    public void loadInto(int target, ImageView view) {
        view.setImageBitmap(getBitmap(target));
    }

    /** Renders the given pictures in the background, then reports them on the main thread. */
    public void process(final int flags, final boolean ignoreBlank, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int bit : ORDER) {
                    if ((flags & bit) != 0) {
                        store(bit, render(bit));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProcessingDone(flags, ignoreBlank);
                    }
                });
            }
        });
    }

    private Bitmap render(int bit) {
        switch (bit) {
            case 1:
            case 8:
                return crop(config.getWallpaperUri());
            case 2:
            case 16:
                return config.lockWallpaperUri == null && config.lockCollageUri == null ? getBitmap(1) : crop(config.getLockWallpaperUri());
            case 4:
                Bitmap home = getBitmap(1);
                if (home == null) {
                    return null;
                }
                // a tiny copy scaled back up with filtering blurs the picture
                Bitmap small = Bitmap.createScaledBitmap(home, Math.max(1, home.getWidth() / 32), Math.max(1, home.getHeight() / 32), true);
                return Bitmap.createScaledBitmap(small, home.getWidth() / 4, home.getHeight() / 4, true);
            default:
                return (bit & PREVIEWS) != 0 ? renderPreview(bit) : null;
        }
    }

    /** The picture at the uri (the system's built-in wallpaper without one), cut to the crop. */
    private Bitmap crop(Uri uri) {
        com.android.b.a_2.a source = uri != null ? new com.android.b.a_2.c(context, uri, SIZE)
                : new com.android.b.a_2.b(WallpaperManager.getInstance(context).getBuiltInDrawable(), SIZE);
        source.load();
        Bitmap image = source.getBitmap();
        if (image == null) {
            return null;
        }
        RectF state = config.cropState != null ? config.cropState : new RectF(0f, 0f, 1f, 1f);
        Rect area = new Rect(Math.round(state.left * image.getWidth()), Math.round(state.top * image.getHeight()),
                Math.round(state.right * image.getWidth()), Math.round(state.bottom * image.getHeight()));
        if (!area.intersect(0, 0, image.getWidth(), image.getHeight()) || area.isEmpty()) {
            return image;
        }
        return Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());
    }

    /** The home wallpaper at preview size with the page's part of the theme drawn over it. */
    private Bitmap renderPreview(int page) {
        Bitmap home = getBitmap(1);
        int width = context.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_preview_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_preview_height);
        Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        canvas.drawColor(Color.WHITE);
        if (home != null) {
            canvas.drawBitmap(home, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        Paint main = new Paint(Paint.ANTI_ALIAS_FLAG);
        main.setColor(config.getThemeColor() | 0xFF000000);
        Paint second = new Paint(Paint.ANTI_ALIAS_FLAG);
        second.setColor(config.getThemeSecondaryColor() | 0xFF000000);
        float unit = width / 8f;
        switch (page) {
            case 32:
                // four icons in the chosen shape: 0 round, 1 rounded square, 2 square
                float corner = config.getOptionValue() == 0 ? unit / 2f : config.getOptionValue() == 1 ? unit / 4f : 0f;
                for (int i = 0; i < 4; i++) {
                    float left = unit * (0.5f + 2 * i);
                    canvas.drawRoundRect(left, height - unit * 2, left + unit, height - unit, corner, corner, main);
                }
                break;
            case 64:
                canvas.drawRect(0, 0, width, unit, main);
                canvas.drawRect(0, height - unit, width, height, second);
                break;
            case 128:
                Paint keyboard = new Paint();
                keyboard.setColor(config.getKeyboardColor() == 0 ? Color.DKGRAY : config.getKeyboardColor() | 0xFF000000);
                canvas.drawRect(0, height * 2 / 3f, width, height, keyboard);
                break;
            default:
                canvas.drawRect(0, 0, width, height / 3f, second);
                for (int i = 0; i < 4; i++) {
                    canvas.drawCircle(unit * (1 + 2 * i), height / 6f, unit * 0.6f, main);
                }
                break;
        }
        return preview;
    }

    /** Writes a picture as PNG; false when there is none. */
    public boolean saveImage(int target, File file) throws IOException {
        Bitmap bitmap = getBitmap(target);
        if (bitmap == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Shares a picture with another app for editing, through the app's file provider. */
    public Uri exportImage(int target, String packageName) throws IOException {
        File file = new File(context.getCacheDir(), "shared/diy_" + target + ".png");
        if (!saveImage(target, file)) {
            throw new IOException("No picture " + target);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    public synchronized void release() {
        bitmaps.clear();
        dirty = 0;
    }
}
