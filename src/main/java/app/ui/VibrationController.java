package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * Plays the short haptic effects of lists and tabs: the device's custom effect when its vibrator
 * supports it, otherwise the default tick.
 */
final class VibrationController {

    static final int CUSTOM_EFFECT = 90008;
    static final int DEFAULT_EFFECT = 10000;

    private VibrationController() {
    }

    private static Vibrator getVibrator(Context context) {
        return context == null ? null : context.getSystemService(Vibrator.class);
    }

    /** Haptic feedback is on in the system settings and the device has a vibrator. */
    static boolean isVibrationEnabled(Context context) {
        final Vibrator vibrator = getVibrator(context);
        return vibrator != null && vibrator.hasVibrator()
                && Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    static boolean isCustomEffectAvailable(Context context) {
        final Vibrator vibrator = getVibrator(context);
        return vibrator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && vibrator.areAllEffectsSupported(CUSTOM_EFFECT) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES;
    }

    static boolean isDefaultEffectAvailable(Context context) {
        final Vibrator vibrator = getVibrator(context);
        return vibrator != null && vibrator.hasVibrator();
    }

    /** Plays the given effect; an effect the platform does not know falls back to a tick. */
    static void vibrate(int effect, Context context) {
        final Vibrator vibrator = getVibrator(context);
        if (vibrator == null) {
            return;
        }
        VibrationEffect vibrationEffect;
        try {
            vibrationEffect = VibrationEffect.createPredefined(effect == DEFAULT_EFFECT ? VibrationEffect.EFFECT_TICK : effect);
        } catch (IllegalArgumentException e) {
            vibrationEffect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
        }
        vibrator.vibrate(vibrationEffect);
    }
}
