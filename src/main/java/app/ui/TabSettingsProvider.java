package app.ui;

import android.content.Context;

/**
 * Which haptic effects the device declares for tab and list feedback. Each flag is the device
 * feature of that name; ListVibrationHelper.featureOrDefault reads it.
 */
final class TabSettingsProvider {

    private static volatile TabSettingsProvider instance;

    private final boolean customEffectSupported;
    private final boolean defaultEffectSupported;
    private final boolean fallbackEffectSupported;

    private TabSettingsProvider(Context context) {
        customEffectSupported = Boolean.parseBoolean(ListVibrationHelper.featureOrDefault(context, "", "asus.hardware.vibrator.custom_effect"));
        defaultEffectSupported = Boolean.parseBoolean(ListVibrationHelper.featureOrDefault(context, "", "asus.hardware.vibrator.default_effect"));
        // Any device with a vibrator can play the platform tick.
        fallbackEffectSupported = Boolean.parseBoolean(ListVibrationHelper.featureOrDefault(context, "", "android.hardware.vibrator"))
                || VibrationController.isDefaultEffectAvailable(context);
    }

    static TabSettingsProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (TabSettingsProvider.class) {
                if (instance == null) {
                    instance = new TabSettingsProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    boolean isCustomEffectSupported() {
        return customEffectSupported;
    }

    boolean isDefaultEffectSupported() {
        return defaultEffectSupported;
    }

    boolean isFallbackEffectSupported() {
        return fallbackEffectSupported;
    }
}
