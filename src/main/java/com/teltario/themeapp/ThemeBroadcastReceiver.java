package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltario.themeapp.theme.ThemeManager;
import com.teltario.themeapp.theme.ThemeUtils;

/**
 * Registered through BroadcastHelper by the lite UI: after a theme is applied in the app, the
 * palette listeners get the palette now in use.
 */
public class ThemeBroadcastReceiver extends BroadcastReceiver {
    public static IntentFilter getIntentFilter() {
        return new IntentFilter("com.teltario.themeapp.THEME_APPLIED");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeManager.getInstance(context).applyPalette(ThemeUtils.getPalette(context));
    }
}
