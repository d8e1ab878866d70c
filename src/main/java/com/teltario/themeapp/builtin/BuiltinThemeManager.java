/*
 * Keeps one flag, promotion_shown, in the private builtin_theme preferences. shouldShowPromotion
 * answers true until setPromotionShown has stored it.
 */
package com.teltario.themeapp.builtin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the built-in theme promotion was shown, so it is shown once.
 */
public class BuiltinThemeManager {
    private final SharedPreferences preferences;

    private BuiltinThemeManager(Context context) {
        preferences = context.getSharedPreferences("builtin_theme", Context.MODE_PRIVATE);
    }

    public static BuiltinThemeManager getInstance(Context context) {
        // Each call builds a new object over the same preferences file, so every instance sees the
        // same flag.
        return new BuiltinThemeManager(context);
    }

    public boolean shouldShowPromotion() {
        return !preferences.getBoolean("promotion_shown", false);
    }

    public void setPromotionShown() {
        preferences.edit().putBoolean("promotion_shown", true).apply();
    }
}
