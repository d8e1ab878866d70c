package res.drawable;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells whether the UI runs in light mode, i.e. not in night mode.
 */
public final class LightModeChecker {

    private LightModeChecker() {
    }

    public static boolean isLightMode(Context context) {
        final int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode != Configuration.UI_MODE_NIGHT_YES;
    }
}
