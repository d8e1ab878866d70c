/*
 * Runs the same vibration decision as ListVibrationHelper.setListVibrationEffect2 when the tab
 * changes; only the log tag and message differ.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

/**
 * TabVibrationHelper:
 * vibration control for when tab is changed
 */
public abstract class TabVibrationHelper {
    private static final String TAG = "b";
    public static void setVibrationEffect2(Context context){
        Log.d(TAG, "setVibrationEffect(), vibrate when tab changed");
        if (VibrationController.isVibrationEnabled(context)){
            // Check order matters: 10000 is reached only after both custom checks fail, and it
            // still needs an available default effect plus provider support for the default or
            // fallback effect.
            if (VibrationController.isCustomEffectAvailable(context)){
                VibrationController.vibrate(90008, context);
            } else {
                if (TabSettingsProvider.getInstance(context).isCustomEffectSupported()) {
                    VibrationController.vibrate(90008, context);
                } else if (VibrationController.isDefaultEffectAvailable(context)) {
                    if (TabSettingsProvider.getInstance(context).isDefaultEffectSupported() || TabSettingsProvider.getInstance(context).isFallbackEffectSupported()) {
                        VibrationController.vibrate(10000, context);
                    }
                }
            }
        }
    }
}
