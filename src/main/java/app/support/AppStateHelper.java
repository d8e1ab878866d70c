package app.support;

import android.app.ActivityManager;
import android.content.Context;

import app.imageloader.ImageLoader;

/**
 * Follows the app's pages: once the last task of the app is gone, decoded images are let go.
 */
public final class AppStateHelper {
    private AppStateHelper() {
    }

    public static void onActivityDestroyed(Context context) {
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        if (manager == null || manager.getAppTasks().isEmpty()) {
            ImageLoader.getInstance((android.app.Application) context.getApplicationContext()).clearMemoryCache();
        }
    }
}
