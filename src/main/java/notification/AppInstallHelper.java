package notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Remembers which download urls are upgrades of an installed pack, from the request until the install
 * (or its failure notification) has used the mark. A null context keeps nothing.
 */
public final class AppInstallHelper {

    private static final String PREFERENCES_NAME_UPGRADES = "preferences_content_upgrades";

    private final SharedPreferences pref;

    public AppInstallHelper(Context context) {
        pref = context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_UPGRADES, Context.MODE_PRIVATE);
    }

    public void markUpgrade(String url) {
        if (pref != null && !TextUtils.isEmpty(url)) {
            pref.edit().putBoolean(url, true).apply();
        }
    }

    public boolean isUpgrade(String url) {
        return pref != null && !TextUtils.isEmpty(url) && pref.getBoolean(url, false);
    }

    public void clearUpgrade(String url) {
        if (pref != null && !TextUtils.isEmpty(url)) {
            pref.edit().remove(url).apply();
        }
    }
}
