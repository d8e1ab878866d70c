package display;

import android.app.Activity;

/**
 * Lays the resolved theme over the activity's theme once the activity exists, so colours read
 * after onCreate follow it.
 */
public final class ThemeColorHelper {
    private ThemeColorHelper() {
    }

    public static void applyTheme(Activity activity, int themeRes) {
        activity.getTheme().applyStyle(themeRes, true);
    }
}
