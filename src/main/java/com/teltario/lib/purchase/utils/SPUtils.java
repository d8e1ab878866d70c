/*
 * Reads and writes the purchase library's settings in one SharedPreferences file named pm, opened
 * in multi-process mode: the account email, a reload timestamp and a sync flag. Every public
 * method returns a neutral value or does nothing when the context is null.
 */
package com.teltario.lib.purchase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SPUtils {

	private static final String PREFS_PM = "pm";
	private static final String PREFS_EMAIL = "email";
	private static final String PREFS_TIMESTAMP = "timestamp";
    private static final String PREFS_KEY_SYNC = "sync";

    public static String getEmail(final Context context){
        if (context == null) {
            return "";
        }
        // An unset email reads as the empty string.
        return getSP(context).getString(PREFS_EMAIL, "");
    }
    
    public static long getReloadTimeStamp(final Context context) {
        if (context == null) {
            return 0;
        }
        return getSP(context).getLong(PREFS_TIMESTAMP, 0);
    }
    
    // -----------------------------------------------------------------------------
    // SharedPreferences utils.
    // -----------------------------------------------------------------------------
    private static SharedPreferences getSP(final Context context) {
    	return context.getSharedPreferences(PREFS_PM, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Only the presence of the key matters. saveSyncFlag stores the time it was set, but nothing
     * here reads that value.
     */
    public static boolean isSyncDone(final Context context){
        String done = null;
        if (context != null) {
            done = getSP(context).getString(PREFS_KEY_SYNC, null);
        }
        return (done != null);
    }

    /**
     * An empty key still applies an empty edit.
     */
    private static void removeSP(final SharedPreferences sp, final String key) {
    	final SharedPreferences.Editor editor = sp.edit();
    	if (!TextUtils.isEmpty(key)) {
    		editor.remove(key);
    	}
    	editor.apply();
    }
    
    public static void removeSyncFlag(final Context context){
        if (context == null) {
            return;
        }
        removeSP(getSP(context), PREFS_KEY_SYNC);
    }

    /**
     * Only Boolean and String values are written; any other type leads to an empty edit that
     * apply() saves asynchronously.
     */
    private static void saveSP(final SharedPreferences sp, final String key, final Object value) {
    	final SharedPreferences.Editor editor = sp.edit();
    	if (value instanceof Boolean) {
    		editor.putBoolean(key, (Boolean) value);
    	} else if (value instanceof String) {
    		editor.putString(key, (String) value);
    	}
    	
    	editor.apply();
    }

    public static void saveSyncFlag(final Context context){
        if (context == null) {
            return;
        }
        // The value is the current time in milliseconds as a string. After any save, isSyncDone
        // returns true until removeSyncFlag runs.
        saveSP(getSP(context), PREFS_KEY_SYNC, String.valueOf(System.currentTimeMillis()));
    }
    
    /**
     * Writes only when str differs from the stored value (an unset value counts as empty), using a
     * synchronous commit. Returns true only if the value changed and was saved, so an unchanged
     * email gives false.
     */
    public static boolean setEmail(final Context context, final String str) {
        if (context == null) {
            return false;
        }
        final SharedPreferences sp = getSP(context);
        boolean isNew = false;
        if (!sp.getString(PREFS_EMAIL, "").equals(str)) {
            isNew = sp.edit().putString(PREFS_EMAIL, str).commit();
        }
        return isNew;
    }
    
    /**
     * Commits synchronously and returns whether the write succeeded. getReloadTimeStamp reads 0
     * until this has been called.
     */
    public static boolean setReloadTimeStamp(final Context context, final long timestamp) {
        if (context == null) {
            return false;
        }
        return getSP(context).edit().putLong(PREFS_TIMESTAMP, timestamp).commit();
    }
}
