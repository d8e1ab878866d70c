/*
 * Lists the pages the settings screen can show, each giving the fragment tag it is added under,
 * its title string resource, and its web address string resource, with -1 where a page has none.
 * PolicyFragment uses the tags and resources to pick its title and address, and AboutFragment
 * compares titles to route clicks.
 */
package app.settings;

import com.teltario.themeapp.R;

public enum PageType {
    /**
     * 設定頁面
     */
    SETTINGS {
        @Override
        public String getTag() {
            return "fragment_settings";
        }

        @Override
        public int getUrlRes() {
            // -1 marks a page with no address resource, so getString must not be called with it.
            return -1;
        }

        @Override
        public int getTitleRes() {
            return R.string.action_settings;
        }

    },
    /**
     * 關於頁面
     */
    ABOUT {
        @Override
        public String getTag() {
            return "fragment_about";
        }

        @Override
        public int getUrlRes() {
            return -1;
        }

        @Override
        public int getTitleRes() {
            return R.string.asus_theme_chooser_menu_about;
        }

    },
    /**
     * 使用條款
     */
    USE_NOTICE {
        @Override
        public String getTag() {
            return "fragment_use_notice";
        }

        @Override
        public int getUrlRes() {
            return R.string.asus_commonui_terms_of_use_notice_url;
        }

        @Override
        public int getTitleRes() {
            return R.string.asus_commonui_terms_of_use_notice;
        }

    },
    /**
     * 隱私權政策
     */
    PRIVACY_POLICY {
        @Override
        public final String getTag() {
            return "fragment_privacy_policy";
        }

        @Override
        public int getUrlRes() {
            return R.string.asus_commonui_privacy_policy_url;
        }

        @Override
        public int getTitleRes() {
            return R.string.asus_commonui_privacy_policy;
        }

    },
    /**
     * 數位產品使用條款
     */
    DIGITAL_TERMS {
        @Override
        public String getTag() {
            return "fragment_digital_terms";
        }

        @Override
        public int getUrlRes() {
            // The digital terms address is built in PolicyFragment from the locale instead of read
            // from a resource, hence -1 here.
            return -1;
        }

        @Override
        public int getTitleRes() {
            return R.string.asus_commonui_terms_of_use_digital_content;
        }

    };

    /**
     * Tag the page's fragment is expected to carry; PolicyFragment compares its own tag against
     * these values.
     */
    public abstract String getTag();

    public abstract int getUrlRes();

    public abstract int getTitleRes();
}
