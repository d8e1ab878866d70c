/*
 * Tracks which overflow menu entries still show a new dot, using boolean flags in a private shared
 * preferences file keyed by each entry's key. The constructor writes true for listed entries that
 * have no stored value yet, isNew and hasNewMenus read the flags, and markSeen writes false so the
 * dot stays gone.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class MenuNewDotStore {

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final Companion companion = new Companion();
    /**
     * Entries that can carry a new dot; only LanguagePlugin is listed, so isNew returns false for
     * every other entry.
     */
    private static final MenuItem2[] newMenuItems;

    static {
        newMenuItems = new MenuItem2[]{
                MenuItem2.LanguagePlugin
        };
    }

    private final SharedPreferences prefs;

    public MenuNewDotStore(Context context) {
        // With a null context prefs stays null, and every query then reports nothing new.
        prefs = context != null ? context.getSharedPreferences("PreferenceFirstCreate", android.content.Context.MODE_PRIVATE) : null;

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (MenuItem2 item : newMenuItems) {
                // Skipping keys already present keeps a false written by markSeen from being reset
                // to true the next time a store is constructed.
                if (prefs.contains(item.getKey())) {
                    continue;
                }

                editor.putBoolean(item.getKey(), true);
            }

            editor.apply();
        }
    }

    public final boolean hasNewMenus() {
        for (MenuItem2 item : newMenuItems) {
            if (isNew(item)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isNew(MenuItem2 menu) {
        return prefs != null && prefs.getBoolean(menu.getKey(), false);
    }

    public final void markSeen(MenuItem2 menu) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean(menu.getKey(), false);
            }

            if (editor != null) {
                editor.apply();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
