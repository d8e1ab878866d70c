/*
 * Fixed set of overflow menu entries, each pairing a preferences key, used by MenuNewDotStore to
 * track its new dot, with the string resource shown as its title.
 */
package app.settings;

import com.teltario.themeapp.R;

public enum MenuItem2 {
    Settings("menu_settings", R.string.action_settings),
    FAQ("menu_faq", R.string.asus_theme_chooser_menu_feedback),
    LanguagePlugin("menu_language_plugin", R.string.asus_theme_chooser_menu_language_packs);

    private final String key;
    private final int titleRes;

    MenuItem2(String key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }

    public final String getKey() {
        return key;
    }

    public final int getTitleRes() {
        return titleRes;
    }

}
