package com.teltario.themeapp.theme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the system color choice and the palette of the lite UI, and tells listeners when the
 * palette in use changes. System color 2 means a custom palette; 0 and 1 use the default one.
 */
public class ThemeManager {
    public interface ThemeChangeListener {
        void onThemeChanged(ThemePalette palette);
    }

    private static final int SYSTEM_COLOR_CUSTOM = 2;
    private static ThemeManager instance;

    private final SharedPreferences preferences;
    private final CopyOnWriteArrayList<ThemeChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ThemeManager(Context context) {
        preferences = context.getSharedPreferences("theme_palette", Context.MODE_PRIVATE);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(ThemeChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The stored palette while the system color is custom, else the default palette.
     */
    public ThemePalette getPalette(Context context) {
        if (preferences.getInt("system_color", 0) != SYSTEM_COLOR_CUSTOM) {
            return new ThemePalette();
        }
        return new ThemePalette(preferences.getInt("theme_color", 0),
                preferences.getInt("text_color", 0),
                preferences.getInt("background_color", 0),
                preferences.getInt("highlight_color", 0),
                preferences.getBoolean("light", true));
    }

    /**
     * Records the system color; a null palette keeps the stored one. Listeners get the palette
     * now in use.
     */
    public void savePalette(int systemColor, ThemePalette palette) {
        SharedPreferences.Editor editor = preferences.edit().putInt("system_color", systemColor);
        if (palette != null) {
            editor.putInt("theme_color", palette.getThemeColor())
                    .putInt("text_color", palette.getTextColor())
                    .putInt("background_color", palette.getBackgroundColor())
                    .putInt("highlight_color", palette.getHighlightColor())
                    .putBoolean("light", palette.isLight());
        }
        editor.apply();
        applyPalette(getPalette(null));
    }

    public void applyPalette(ThemePalette palette) {
        for (ThemeChangeListener listener : listeners) {
            listener.onThemeChanged(palette);
        }
    }
}
