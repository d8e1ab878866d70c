// Stand-in for the wallpaper picker's crop activity (AOSP WallpaperPicker's WallpaperCropActivity,
// shipped minified as com.android.launcher3.a), the base of the DIY editor. It loads bitmap sources
// one after another off the main thread and shows the latest one in the subclass's crop view.
package com.android.launcher3;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class a extends FragmentActivity {
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private com.android.b.a_2.a latestSource;

    /** The crop view that shows the loaded image. */
    protected abstract CropView e();

    /**
     * Loads the source, then, on the main thread, shows it unless a newer source was asked for
     * meanwhile, preloading is set or the activity is gone, and runs the callback. Sources load in the order asked.
     */
    public void a(final com.android.b.a_2.a source, boolean thumbnail, final boolean preloading, final Runnable onLoaded) {
        latestSource = source;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                source.load();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed() && !preloading && source == latestSource && source.b() == com.android.b.a_2.a.a_3.LOADED && e() != null) {
                            e().setImage(source.getBitmap());
                        }
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        loader.shutdownNow();
        super.onDestroy();
    }
}
