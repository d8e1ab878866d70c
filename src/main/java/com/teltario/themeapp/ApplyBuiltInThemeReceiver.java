/*
 * Applies the built-in theme when the custom APPLY_BUILT_IN_THEME broadcast arrives before device
 * setup has finished. onReceive checks the action and the first-boot state, and applyBuiltInTheme
 * asks BuiltInThemeInstaller which theme to use and applies it. Any exception during that step is
 * logged and goes no further.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltario.themeapp.util.ThemeLog;

public class ApplyBuiltInThemeReceiver extends BroadcastReceiver {
    private static boolean isFirstBoot(Context context) {
        // A missing setting reads as 0, so a device that has never recorded setup completion
        // counts as first boot.
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) == 0;
    }

    private static void applyBuiltInTheme(Context context) {
        ThemeLog.debug(ThemeLog.LogTag.ApplyThemeExecutor, "Send apply Intent");
        try {
            BuiltInThemeInstaller installer = BuiltInThemeInstaller.getInstance(context);
            String targetBuiltInTheme = BuiltInThemeInstaller.getBuiltInTheme();

            // An empty built-in theme name means there is nothing to apply, so the installer is
            // never asked.
            if (!TextUtils.isEmpty(targetBuiltInTheme)) {
                ThemeLog.debug(ThemeLog.LogTag.ApplyThemeExecutor, "Apply built-in theme " + targetBuiltInTheme);
                installer.applyTheme(targetBuiltInTheme, false);
            }
        } catch (Exception e) {
            ThemeLog.error(ThemeLog.LogTag.ApplyThemeExecutor, e.getMessage(), e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged as the text "null", and that text never matches the expected
        // action.
        String action = intent == null ? "null" : intent.getAction();
        boolean isFirstBoot = isFirstBoot(context);
        ThemeLog.debug(ThemeLog.LogTag.ApplyThemeExecutor, "ApplyBuiltInThemeReceiver : " + action + "; isFirstBoot = " + isFirstBoot);
        if (TextUtils.equals("com.teltario.themeapp.APPLY_BUILT_IN_THEME", action)) {
            if (isFirstBoot) {
                applyBuiltInTheme(context);
            }
        }
    }
}
