/*
 * Decides whether to vibrate when a list reaches its edge, and with which effect number. It
 * combines VibrationController checks with flags from the TabSettingsProvider singleton.
 * featureOrDefault separately turns an empty setting into a system feature check.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

/**
 * ListVibrationHelper:
 * vibration control for when list is scrolling to the top/bottom edge
 */
public abstract class ListVibrationHelper {
    private static final String TAG = "c";
    // An empty value falls back to whether the device has the given system feature
    static String featureOrDefault(Context context, String value, String featureName) {
        String defaultValue;
        if(value.equals("")) {
            // String.valueOf of the boolean yields "true" or "false". A null value throws
            // NullPointerException at equals, because value is dereferenced first.
            defaultValue = String.valueOf(context.getPackageManager().hasSystemFeature(featureName));
        } else {
            defaultValue = value;
        }
        return defaultValue;
    }

    public static void setListVibrationEffect2(Context context){
        Log.d(TAG, "setListVibrationEffect(), vibrate when scrolling list to the top/bottom edge");
        if (VibrationController.isVibrationEnabled(context)){
            // Effect 90008 wins if either custom check passes. Otherwise 10000 plays only when a
            // default effect is available and the provider supports the default or fallback
            // effect. In every other case nothing vibrates.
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
