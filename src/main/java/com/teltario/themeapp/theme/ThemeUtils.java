/*
 * Maps the lite UI's palette to AppCompat theme styles for the older pages. Each static method
 * asks ThemeManager for the current palette and picks a light or dark style from its light flag.
 */
package com.teltario.themeapp.theme;

import android.content.Context;

import androidx.appcompat.R;

/**
 * Styles for the older pages, light or dark after the palette that ThemeManager keeps.
 */
public class ThemeUtils {
    private final Context context;

    private ThemeUtils(Context context) {
        this.context = context;
    }

    /**
     * Builds a new wrapper on every call and caches nothing, so each lookup reads the stored
     * palette afresh.
     */
    public static ThemeUtils getInstance(Context context) {
        return new ThemeUtils(context);
    }

    public boolean isLightTheme() {
        return getPalette(context).isLight();
    }

    public static ThemePalette getPalette(Context context) {
        return ThemeManager.getInstance(context).getPalette(context);
    }

    public static int getThemeStyle(Context context) {
        return getInstance(context).isLightTheme() ? R.style.Theme_AppCompat_Light : R.style.Theme_AppCompat;
    }

    public static int getActivityTheme(Context context, boolean withActionBar) {
        boolean light = getInstance(context).isLightTheme();
        if (withActionBar) {
            // With an action bar, a light palette gets the light theme with a dark action bar, and
            // a dark one the plain dark theme.
            return light ? R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat;
        }
        return light ? R.style.Theme_AppCompat_Light_NoActionBar : R.style.Theme_AppCompat_NoActionBar;
    }

    public static int getDialogTheme(Context context) {
        return getInstance(context).isLightTheme() ? R.style.Theme_AppCompat_Light_Dialog : R.style.Theme_AppCompat_Dialog;
    }
}
