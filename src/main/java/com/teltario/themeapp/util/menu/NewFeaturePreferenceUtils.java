/*
 * Tracks which overflow menu entries should be flagged as new, keeping one boolean per menu name
 * in a private SharedPreferences file. A lazily built single instance seeds every tracked name as
 * true the first time the file lacks its marker flag, then caches whether any tracked name is
 * still true. ToolbarProcessor reads the live aggregate for its badge and writes false for an
 * entry once it is clicked.
 */
package com.teltario.themeapp.util.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.themeapp.util.ThemeUtils;

import java.util.ArrayList;

public class NewFeaturePreferenceUtils {

    /**
     * The same string names both the preferences file and the marker key inside it that records
     * that seeding has run.
     */
    private static final String PREFERENCE_FIRST_CREATE = "PreferenceFirstCreate";

    /**
     * Menu names whose flags count toward the aggregate; filled only in the constructor.
     */
    private ArrayList<String> mNewFeatureList;
    private SharedPreferences mNewFeaturePreferences;
    private static NewFeaturePreferenceUtils mNewFeaturePreferenceUtils;

    /**
     * Cached OR of all tracked flags, letting isNewFeaturePreference skip the read once nothing is
     * new.
     */
    private boolean mHasNewFeature;

    /**
     * The first call needs a non-null context; later calls ignore the argument, so null is
     * accepted once the instance exists.
     */
    public static final NewFeaturePreferenceUtils getInstance(Context application) {
        if (mNewFeaturePreferenceUtils == null) {
            if (application == null) {
                throw new IllegalArgumentException("The application can not be null");
            }

            mNewFeaturePreferenceUtils = new NewFeaturePreferenceUtils(application);
        }

        return mNewFeaturePreferenceUtils;
    }

    private NewFeaturePreferenceUtils(Context application) {

        mNewFeatureList = new ArrayList<String>();
        mNewFeatureList.add(OverflowMenu.FEEDBACK.getName());
        mNewFeatureList.add(OverflowMenu.ABOUT.getName());
        // On China SKU the ZENFAMILY flag is neither seeded nor counted.
        if (!ThemeUtils.isChinaSku()) {
            mNewFeatureList.add(OverflowMenu.ZENFAMILY.getName());
        }

        mNewFeaturePreferences = application.getSharedPreferences(PREFERENCE_FIRST_CREATE, Context.MODE_PRIVATE);
        boolean isCreated = mNewFeaturePreferences.getBoolean(PREFERENCE_FIRST_CREATE, false);

        // Seeding runs once per preferences file: names added to the list after the marker exists
        // are never seeded and read as false.
        if (!isCreated) {
            SharedPreferences.Editor editor = mNewFeaturePreferences.edit();
            editor.putBoolean(PREFERENCE_FIRST_CREATE, true);
            for (String feature : mNewFeatureList) {
                editor.putBoolean(feature, true);
            }
            // apply writes to disk asynchronously but updates the in-memory values at once, so the
            // refresh below already sees the seeded trues.
            editor.apply();
        }

        mHasNewFeature = refreshNewFeatureStatus();
    }

    /**
     * Returns false without reading when the cache says nothing is new, even for a stored-true key
     * outside the tracked list; each read recomputes the cache.
     */
    public boolean isNewFeaturePreference(String key) {
        boolean returnValue = false;

        if (mHasNewFeature && mNewFeaturePreferences != null) {
            returnValue = mNewFeaturePreferences.getBoolean(key, false);
            mHasNewFeature = refreshNewFeatureStatus();
        }

        return returnValue;
    }

    public void setNewFeaturePreference(String key, boolean value) {
        SharedPreferences.Editor editor = mNewFeaturePreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        // The OR lets true switch the cache on, but false never clears it: with FEEDBACK true and
        // ABOUT false, setting FEEDBACK false leaves the cache true until the next
        // isNewFeaturePreference recomputes it as false.
        mHasNewFeature |= value;
    }

    /**
     * Reads live stored values rather than the cache; a missing key counts as false.
     */
    public boolean refreshNewFeatureStatus() {
        boolean returnBool = false;
        for (String feature : mNewFeatureList) {
            returnBool |= mNewFeaturePreferences.getBoolean(feature, false);
        }

        return returnBool;
    }
}
