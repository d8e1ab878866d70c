/*
 * Turns a device-wide system setting into the on/off switch for analytics hits. When the class
 * loads, it looks up the setting's key name through reflection. onApplicationCreate stores the
 * context, registers an observer on that key and copies the current value into
 * AsusGoogleTracker.isEnable. The observer repeats that copy on every change.
 * onApplicationTerminate unregisters the observer and clears the context, so create must come
 * first and each create should be matched by one terminate.
 */
package com.teltario.analytics;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.themeapp.ThemeAppActivity;

/**
 * AsusThemes Android Google Analytics event names definition
 */
public class Analytics {

    public final static String TAG = Analytics.class.getSimpleName();

    // Event Category Definitions
    public static class Category {
        /**
         * This is the one category that every event method in AsusGoogleTracker sends.
         */
        public static final String THEME_PACK = "ThemePack";
    }

    // Event Action Definitions
    public static class Action {
        /**
         * Each action below belongs to exactly one AsusGoogleTracker event method.
         */
        public static final String APPLY = "Apply";
        public static final String DELETE = "Delete";
        public static final String DOWNLOAD = "Download";
        public static final String SHARE = "Share";
        public static final String UPDATE = "Update";
    }

    /**
     * Being non-null marks that onApplicationCreate has succeeded. A second create is refused
     * while it is set, and the observer ignores changes once terminate has cleared it.
     */
    private static Context sContext = null;
    /**
     * Holds the key name read from a static field of Settings.System. It stays null when that
     * lookup fails, and then no observer is registered and analytics are switched off.
     */
    private static String sAsusSettings = null;
    static {
        try {
            // Field.get ignores its argument for a static field. Any listed failure leaves the key
            // null and is logged only when DEBUG is set.
            sAsusSettings = (String) Class.forName("android.provider.Settings$System").getField("ASUS_ANALYTICS")
                    .get(String.class);
        } catch (IllegalArgumentException e) {
            if (ThemeAppActivity.DEBUG) Log.d(TAG, e.toString());
        } catch (IllegalAccessException e) {
            if (ThemeAppActivity.DEBUG) Log.d(TAG, e.toString());
        } catch (NoSuchFieldException e) {
            if (ThemeAppActivity.DEBUG) Log.d(TAG, e.toString());
        } catch (ClassNotFoundException e) {
            if (ThemeAppActivity.DEBUG) Log.d(TAG, e.toString());
        } catch (NullPointerException e) {
            if (ThemeAppActivity.DEBUG) Log.d(TAG, e.toString());
        }
    };

    /**
     * On each change it re-reads the setting and pushes the result to the tracker flag. A change
     * after terminate does nothing.
     */
    private static ContentObserver sInspireAsusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (sContext != null) {
                boolean isEnable = getEnableAsusAnalytics();
                switchAnalytics(isEnable);
            }
        }
    };

    /**
     * A repeated call or a null context is only logged, and the first context stays in place. The
     * first valid call with the setting at 1 enables hits, while 0, a missing setting or a missing
     * key disables them.
     */
    public static void onApplicationCreate(Context context) {
        if (sContext != null) {
            Log.e(TAG, "onApplicationStart() execute twice");
        } else if (context == null) {
            Log.e(TAG, "onApplicationStart() null context");
        } else {
            sContext = context;
            boolean isEnabled = false;
            if (!TextUtils.isEmpty(sAsusSettings)) {
                sContext.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor(sAsusSettings), false, sInspireAsusObserver);
                isEnabled = getEnableAsusAnalytics();
            }
            // This runs even when the key is missing, so the tracker flag, which starts true, is
            // forced to false in that case.
            switchAnalytics(isEnabled);
        }
    }

    /**
     * The tracker flag keeps its last value after this. Because sContext becomes null,
     * onApplicationCreate can succeed again.
     */
    public static void onApplicationTerminate() {
        if (sContext != null) {
            sContext.getContentResolver().unregisterContentObserver(sInspireAsusObserver);
            sContext = null;
        }
    }

    /**
     * A setting that is absent reads as 0 through the default. Only the exact value 1 gives true,
     * so 2 gives false, and any exception while reading also gives false.
     */
    private static boolean getEnableAsusAnalytics() {
        boolean result = false;
        if ((sContext != null) && (!TextUtils.isEmpty(sAsusSettings))) {
            try {
                result = (Settings.System.getInt(sContext.getContentResolver(), sAsusSettings, 0) == 1);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Writes the shared static flag that AsusGoogleTracker.isEnabled reads before every hit.
     */
    private static void switchAnalytics(boolean isEnable) {
        AsusGoogleTracker.isEnable = isEnable;
    }

}
