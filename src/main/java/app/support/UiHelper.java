package app.support;

import android.app.Activity;
import android.graphics.Color;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Shows or hides the system bars of a full-screen page, or makes them transparent over it.
 */
public final class UiHelper {
    private UiHelper() {
    }

    private static void setBars(Activity activity, int types, boolean visible) {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (visible) {
            controller.show(types);
        } else {
            controller.hide(types);
        }
    }

    public static void setStatusBar(Activity activity, boolean visible) {
        setBars(activity, WindowInsetsCompat.Type.statusBars(), visible);
    }

    public static void setNavigationBar(Activity activity, boolean visible) {
        setBars(activity, WindowInsetsCompat.Type.navigationBars(), visible);
    }

    public static void setupStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setupNavigationBar(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }
}
