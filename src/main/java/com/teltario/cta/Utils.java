/*
 * Reports whether the device runs in CTA mode by reading a system property once. It also stores
 * and reads the user's network-permission choice in a private SharedPreferences file. The session
 * flag, kept in memory, is a separate way to grant permission, and AsusGoogleTracker accepts
 * either one.
 */
package com.teltario.cta;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.lib.cv.utils.CVUtils;

public class Utils {
    /**
     * Lives only in memory, so it is false again after each process start, unlike the persisted
     * choice.
     */
    public static boolean ctaPermissionGrantedSession = false;

    private static final String PREFERENCES_CTA = "preferences_cta";
    private static final String KEY_CTA_ALLOW_NETWORK_PERMISSION =
            "preference_cta_allow_network_permission";

    /**
     * Caches the property so it is read once per process.
     */
    private static String sCtaSecurity;

    /**
     * A missing property is treated as "0", and only the exact string "1" counts as CTA mode, so
     * "true" gives false.
     */
    public static boolean isCta() {
        if (sCtaSecurity == null) {
            sCtaSecurity = CVUtils.getPropertyByRef(
                    "persist.sys.cta.security");
            if (sCtaSecurity == null) {
                sCtaSecurity = "0";
            }
        }
        return ("1".equals(sCtaSecurity));
    }

    public static void persistPermissionGranted(
            Context context, boolean allowNetworkPermission) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_CTA,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
        sharedPreferencesEditor.putBoolean(
                KEY_CTA_ALLOW_NETWORK_PERMISSION, allowNetworkPermission);
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // immediate isPersistedPermissionGranted already sees the new value.
        sharedPreferencesEditor.apply();
    }

    public static boolean isPersistedPermissionGranted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_CTA,
                Context.MODE_PRIVATE);
        // Returns false when no choice has ever been stored.
        return preferences.getBoolean(KEY_CTA_ALLOW_NETWORK_PERMISSION, false);
    }
}
