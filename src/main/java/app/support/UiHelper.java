package app.support;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.WindowManager;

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

    /** The status bar takes the color of the activity's theme again. */
    public static void useDefaultStatusBar(Activity activity) {
        TypedArray attrs = activity.obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        activity.getWindow().setStatusBarColor(attrs.getColor(0, Color.BLACK));
        attrs.recycle();
    }

    /** Lets the window draw the status bar background itself, so a color can be set. */
    public static void prepareStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** Status bar icons follow the light or dark palette of the lite UI. */
    public static void applyStatusBar(Activity activity) {
        WindowInsetsHelper.INSTANCE.setSystemBarsAppearance(activity,
                com.teltario.themeapp.theme.ThemeUtils.getInstance(activity).isLightTheme());
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Content is laid out below the system bars. */
    public static void setupWindow(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
    }
}
