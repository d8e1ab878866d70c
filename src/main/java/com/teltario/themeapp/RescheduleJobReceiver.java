/*
 * On boot completion or after this app's own package is replaced, reschedules the background work.
 * That covers the update-badge notification, the channel job, the wallpaper slideshow and the
 * semantic data setup, followed by a reset of SystemTheme; after an update only, it also
 * reschedules the limited-time offers. Before checking the action, it records a first-launch time
 * if none exists while the main activity has never been launched. The time elapsed since then sets
 * the badge notification delay.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager;
import com.teltario.themeapp.semantic.SetupSemanticDataWorker;
import com.teltario.themeapp.slideshow.WallpaperSlideshowJobService;
import com.teltario.themeapp.belnerex.BelneRexJobService;

import kotlin.jvm.internal.Intrinsics;

import app.support.MiscPreferences;
import app.support.ThemePreferences;

import app.system.SystemTheme;

public final class RescheduleJobReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        boolean appNotLaunched = !ThemePreferences.isThemeAppActivityLaunched(context);
        long elapsedFromFirstLaunch = 0;
        // This tracking runs for every received action, so even a broadcast that schedules nothing
        // can store the first-launch time.
        if (appNotLaunched) {
            MiscPreferences miscPrefs = new MiscPreferences(context);
            long firstLaunchTime = miscPrefs.getFirstLaunchTime();
            if (firstLaunchTime > 0) {
                elapsedFromFirstLaunch = System.currentTimeMillis() - firstLaunchTime;
            } else {
                // On the first run the time is stored and elapsedFromFirstLaunch stays 0.
                miscPrefs.setFirstLaunchTime(System.currentTimeMillis());
            }
        }
        boolean isBootCompleted = Intrinsics.areEqual("android.intent.action.BOOT_COMPLETED", intent.getAction());
        boolean isAppUpdated = Intrinsics.areEqual("android.intent.action.MY_PACKAGE_REPLACED", intent.getAction());
        if (isBootCompleted || isAppUpdated) {
            UpdateBadgeJobService.Companion.scheduleNotification(context,
                    appNotLaunched && elapsedFromFirstLaunch <= DateUtils.DAY_IN_MILLIS * 3 ? (DateUtils.DAY_IN_MILLIS * 3) - elapsedFromFirstLaunch : 0);
            UpdateBadgeJobService.Companion.logSkipSchedule(context);
            BelneRexJobService.Companion.scheduleChannelJob(context, false, false, true);
            WallpaperSlideshowJobService.scheduleForCurrentOption(context, true);
            SetupSemanticDataWorker.Companion.schedule(context, 0L);
            SystemTheme.reset(context);
            // Limited-time offers are rescheduled on package replacement only, not after boot.
            if (isAppUpdated) {
                LimitedTimeOfferManager.rescheduleAllThemes(context);
            }
        }
    }
}
