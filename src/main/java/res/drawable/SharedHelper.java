package res.drawable;

import android.content.Context;

import app.ui.TabVibrationHelper;

/**
 * Shared feedback of the device's resource library: the vibration effect of a tab switch.
 */
public final class SharedHelper {

    private SharedHelper() {
    }

    public static void onTabSwitched(Context context) {
        TabVibrationHelper.setVibrationEffect2(context);
    }
}
