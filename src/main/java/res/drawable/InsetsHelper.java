package res.drawable;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.ui.ListVibrationHelper;

import com.teltario.themeapp.R;

/**
 * Window, inset and theme helpers of the device's resource library (system bars, display
 * cutout, page insets and the app themes), written from the app's calls.
 */
public final class InsetsHelper {

    private InsetsHelper() {
    }

    /** Pads a fragment's page so that its content clears the navigation bar and side insets. */
    public static void applyInsets(Fragment fragment, View view) {
        final int left = view.getPaddingLeft();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            final Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()
                    | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + bars.left, v.getPaddingTop(), right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /** Keeps a view clear of the side insets (cutout, navigation bar in landscape). */
    public static void apply(Context context, View view) {
        final int left = view.getPaddingLeft();
        final int right = view.getPaddingRight();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + bars.left, v.getPaddingTop(), right + bars.right, v.getPaddingBottom());
            return insets;
        });
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static void clearCutoutMode(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
    }

    public static void setCutoutEnabled(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    private static void setCutoutMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = mode;
        window.setAttributes(attributes);
    }

    /** With overlay on, the content is laid out behind the system bars. */
    public static void setOverlayMode(Activity activity, boolean overlay) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), !overlay);
    }

    /** The style that holds the bottom navigation attributes. */
    public static int getBottomNavigationStyle(Context context) {
        return R.style.BottomNavigationStyle;
    }

    public static int getThemeRes(Activity activity) {
        return R.style.AppTheme;
    }

    /** The device's dynamic colours are not available here; the app theme stands for them. */
    public static int getDynamicThemeRes(Activity activity, boolean fullScreen) {
        return R.style.AppTheme;
    }

    /** Lets the window draw the system bar backgrounds, which the bar colours need. */
    public static void prepare(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** A list scrolled to its top or bottom edge: the edge vibration effect. */
    public static void onListEdgeReached(Context context) {
        ListVibrationHelper.setListVibrationEffect2(context);
    }
}
