package com.teltario.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time a theme was last applied, which ApplyThemeDurationJobService counts its 30 days
 * from. Nothing in this app records that time yet, so it reads 0 until something does.
 */
class DurationStore {

    private static final String PREFERENCES = "apply_theme_duration";
    private static final String KEY_LAST_APPLIED = "last_applied";

    private static DurationStore sInstance;

    private final SharedPreferences mPreferences;

    private DurationStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static synchronized DurationStore get(Context context) {
        if (sInstance == null) {
            sInstance = new DurationStore(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Milliseconds since the epoch of the last apply, or 0 when none is recorded. */
    long getLastApplied() {
        return mPreferences.getLong(KEY_LAST_APPLIED, 0L);
    }
}
