/*
 * Sends Google Analytics screen and event hits for theme-pack actions. Every public method first
 * passes through isEnabled. isEnabled combines the isEnable flag, which Analytics sets, with the
 * CTA state and permission from cta.Utils. All event methods share one Tracker built lazily from
 * R.xml.app_tracker. activityStart and activityStop hand activity lifecycle reporting to
 * GoogleAnalytics.
 */
package com.teltario.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.teltario.cta.Utils;
import com.teltario.themeapp.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AsusGoogleTracker {

    /**
     * Created on the first event and never reset, so it is reused for the rest of the process.
     */
    private static Tracker sTracker;
    /**
     * Starts as true, so hits can be sent before Analytics.onApplicationCreate has run. After
     * that, Analytics overwrites it.
     */
    public static boolean isEnable = true;

    /**
     * Building the tracker from the application context means the cached instance is not tied to
     * whichever activity asked first. Callers must pass a non-null activity.
     */
    private static Tracker getDefaultTracker(Activity activity) {
        if (sTracker == null) {
            // Obtain the shared Tracker instance.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplicationContext());
            sTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return sTracker;
    }

    /**
     * Lifecycle reporting is meant to be paired: call this on an activity's start and activityStop
     * on its stop.
     */
    public static void activityStart(Activity activity) {
        if (isEnabled(activity)) {
            if (null != activity) {
                // Start (or resume) automatically sending hits from the
                // Activity.
                GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
            }
        }
    }

    /**
     * With the flag on, this is true on a device outside CTA mode. On a CTA device it is true only
     * if a grant was saved or given in this session. For example, flag true, CTA on, nothing saved
     * and the session flag true gives true. Because of short-circuiting, the preference is read
     * only on CTA devices.
     */
    private static boolean isEnabled(Context context) {
        return (isEnable && (!Utils.isCta() || Utils.isPersistedPermissionGranted(context)
                || Utils.ctaPermissionGrantedSession));
    }

    /**
     * The gate is checked again here, without regard to its result at start.
     */
    public static void activityStop(Activity activity) {
        if (isEnabled(activity)) {
            if (null != activity) {
                // Stop automatically sending hits from the Activity.
                GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
            }
        }
    }

    /**
     * Sends category ThemePack, action Apply, with the given label. A null or empty label drops
     * the event silently.
     */
    public static void applyThemePack(Activity activity, String label) {
        if (isEnabled(activity)) {
            if (null != activity && !TextUtils.isEmpty(label)) {
                // Build and send an Event.
                getDefaultTracker(activity).send(
                        new HitBuilders.EventBuilder().setCategory(Analytics.Category.THEME_PACK)
                                .setAction(Analytics.Action.APPLY).setLabel(label).build());
            }
        }
    }

    /**
     * Does the same as applyThemePack, but with the Delete action.
     */
    public static void deleteThemePack(Activity activity, String label) {
        if (isEnabled(activity)) {
            if (null != activity && !TextUtils.isEmpty(label)) {
                // Build and send an Event.
                getDefaultTracker(activity).send(
                        new HitBuilders.EventBuilder().setCategory(Analytics.Category.THEME_PACK)
                                .setAction(Analytics.Action.DELETE).setLabel(label).build());
            }
        }
    }

    /**
     * Does the same as applyThemePack, but with the Download action.
     */
    public static void downloadThemePack(Activity activity, String label) {
        if (isEnabled(activity)) {
            if (null != activity && !TextUtils.isEmpty(label)) {
                // Build and send an Event.
                getDefaultTracker(activity).send(
                        new HitBuilders.EventBuilder().setCategory(Analytics.Category.THEME_PACK)
                                .setAction(Analytics.Action.DOWNLOAD).setLabel(label).build());
            }
        }
    }

    /**
     * Does the same as applyThemePack, but with the Share action.
     */
    public static void shareThemePack(Activity activity, String label) {
        if (isEnabled(activity)) {
            if (null != activity && !TextUtils.isEmpty(label)) {
                // Build and send an Event.
                getDefaultTracker(activity)
                        .send(new HitBuilders.EventBuilder().setCategory(Analytics.Category.THEME_PACK)
                                .setAction(Analytics.Action.SHARE).setLabel(label).build());
            }
        }
    }

    /**
     * Does the same as applyThemePack, but with the Update action.
     */
    public static void updateThemePack(Activity activity, String label) {
        if (isEnabled(activity)) {
            if (null != activity && !TextUtils.isEmpty(label)) {
                // Build and send an Event.
                getDefaultTracker(activity).send(
                        new HitBuilders.EventBuilder().setCategory(Analytics.Category.THEME_PACK)
                                .setAction(Analytics.Action.UPDATE).setLabel(label).build());
            }
        }
    }

}
