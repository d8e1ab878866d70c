package com.teltario.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.teltario.themeapp.R;

/**
 * Reports, when ApplyThemeDurationJobService runs, how many whole days the last applied theme has
 * been kept, as a ThemePack event of the app tracker. The job is only scheduled once network use
 * is permitted; reports obey the same switch as AsusGoogleTracker.
 */
class DurationReporter {

    private static final String ACTION_APPLY_DURATION = "ApplyDuration";
    private static final long DAY_MILLIS = 86400000L;

    static void report(Context context) {
        final long lastApplied = DurationStore.get(context).getLastApplied();
        if (lastApplied <= 0 || !AsusGoogleTracker.isEnable) {
            return;
        }
        final long days = (System.currentTimeMillis() - lastApplied) / DAY_MILLIS;
        GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker).send(
                new HitBuilders.EventBuilder().setCategory(Analytics.Category.THEME_PACK)
                        .setAction(ACTION_APPLY_DURATION).setLabel(String.valueOf(days)).build());
    }
}
