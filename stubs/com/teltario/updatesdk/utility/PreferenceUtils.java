/*
 * Stand-in for the vendor update SDK's preference helper (com.teltario.updatesdk.utility.PreferenceUtils),
 * which is not available. It keeps the SDK's shared values in one private preferences file of the app.
 * Only the members the app's receivers call are here.
 */
package com.teltario.updatesdk.utility;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtils {

    private static final String PREFERENCES_NAME = "update_sdk_preferences";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
