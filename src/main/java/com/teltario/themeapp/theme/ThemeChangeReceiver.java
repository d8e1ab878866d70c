/*
 * Reacts to three broadcast actions that change or report theme colors. A system color change
 * saves the received value through ThemeManager, with a palette built from the extras only for
 * value 2 when the stored palette is absent or default; a theme change action applies an all-zero
 * palette; the app's own theme change action only logs the applied packages.
 */
package com.teltario.themeapp.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.support.AppLog;
import app.theme.ThemeApplyState;

public class ThemeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug(AppLog.LogTag.Apply, "Receive " + intent);

        if (context == null || intent == null)
            return;

        String action = intent.getAction();
        ThemeManager manager = ThemeManager.getInstance(context);

        if (TextUtils.equals("com.teltario.settings.SYSTEM_COLOR_CHANGE", action)) {
            // A missing extra reads as 0 and is handled like an explicit 0; values other than 0, 1
            // and 2 match no case and save nothing.
            int colorValue = intent.getIntExtra("system_color", 0);
            AppLog.debug(AppLog.LogTag.Apply, "Receive system color " + colorValue);

            switch (colorValue) {
                case 0:
                case 1:
                    manager.savePalette(colorValue, null);
                    break;

                case 2:
                    // Only restore the broadcast palette when no custom palette is stored
                    ThemePalette palette = manager.getPalette(context);
                    if (palette != null && !palette.isDefault()) {
                        manager.savePalette(colorValue, null);
                    } else {
                        // Missing color extras default to 0, which ThemePalette treats as unset,
                        // and a missing theme_light defaults to true.
                        palette = new ThemePalette(
                                intent.getIntExtra("theme_color", 0),
                                intent.getIntExtra("theme_text_color", 0),
                                intent.getIntExtra("theme_background_color", 0),
                                intent.getIntExtra("theme_highlight_color", 0),
                                intent.getBooleanExtra("theme_light", true)
                        );
                        AppLog.debug(AppLog.LogTag.Apply, "Restore theme color from broadcast. " +
                                palette.toString());
                        manager.savePalette(colorValue, palette);
                    }
                    break;
            }

        } else if (TextUtils.equals("asus.intent.action.THEME_CHANGE", action)) {
            // The no-argument palette has every color 0 and light true, so isDefault() is true for
            // it.
            ThemeManager.getInstance(context).applyPalette(new ThemePalette());

        } else if (TextUtils.equals("com.teltario.themeapp.THEME_CHANGE", action)) {
            AppLog.debug(AppLog.LogTag.Apply, "Receive theme color " +
                    new ThemeApplyState(context).getAllPackage());

        }
    }
}
