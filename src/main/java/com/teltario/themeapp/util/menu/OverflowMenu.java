/*
 * Enumerates the overflow menu entries, each constant giving a name that serves as its new-feature
 * preference key and a string resource id for its title. ToolbarProcessor sorts its entry list
 * with Collections.sort, which orders enums by declaration, so the popup shows entries in the
 * order declared here.
 */
package com.teltario.themeapp.util.menu;

import com.teltario.themeapp.R;
import com.teltario.updatesdk.ZenUiFamily;

public enum OverflowMenu {
    SHARE_CREATION {
        @Override
        public String getName() {
            return MENU_SHARE_CREATION;
        }
        @Override
        public int getTitleResId() {
            return R.string.asus_theme_chooser_share_creation_title;
        }
    },

    ZENFAMILY {
        @Override
        public String getName() {
            return MENU_ZENFAMILY;
        }
        @Override
        public int getTitleResId() {
            // The title id comes from the update SDK at call time, not from this app's resources.
            return ZenUiFamily.getZenUiFamilyTitle();
        }
    },

    ENCOURAGE {
        @Override
        public String getName() {
            return MENU_ENCOURAGE;
        }
        @Override
        public int getTitleResId() {
            return R.string.asus_theme_chooser_menu_encourage;
        }
    },

    FEEDBACK {
        @Override
        public String getName() {
            return MENU_FEEDBACK;
        }
        @Override
        public int getTitleResId() {
            return R.string.asus_theme_chooser_menu_feedback;
        }
    },

    ABOUT {
        public String getName() {
            return MENU_ABOUT;
        }
        public int getTitleResId() {
            return R.string.asus_theme_chooser_menu_about;
        }
    };

    /**
     * These values are the SharedPreferences keys in NewFeaturePreferenceUtils, so changing one
     * drops the stored flag for that entry.
     */
    public abstract String getName();
    public abstract int getTitleResId();

    //menu name
    private static final String MENU_ENCOURAGE = "menu_encourage";
    private static final String MENU_ZENFAMILY = "menu_zenfamily";
    private static final String MENU_ABOUT = "menu_about";
    /**
     * Differs from the constant's own name; stored flags depend on this exact string.
     */
    private static final String MENU_FEEDBACK = "menu_feedback_help";
    private static final String MENU_SHARE_CREATION = "menu_share_creation";
}
