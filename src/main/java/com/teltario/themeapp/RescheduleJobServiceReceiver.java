/*
 * When the device finishes booting or the app package is replaced, this schedules the app's
 * background work again: the badge notification job, the channel job, the wallpaper slideshow and
 * the semantic data worker. After a package replacement it also reschedules limited-time offers.
 * Before checking the action, and while the theme activity has never been launched, it reads the
 * stored first-launch time, or stores one if none is set. The time since first launch then
 * shortens the badge notification delay.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager;
import com.teltario.themeapp.semantic.SetupSemanticDataWorker;
import com.teltario.themeapp.slideshow.WallpaperSlideshowJobService;
import com.teltario.themeapp.belnerex.BelneRexJobService;

import app.support.MiscPreferences;
import app.support.ThemePreferences;

public class RescheduleJobServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This stays 0 when the theme activity has been launched, or when no first-launch time was
        // stored yet.
        long elapsedTime = 0;
        boolean isThemeEnabled = ThemePreferences.isThemeAppActivityLaunched(context);

        if (!isThemeEnabled) {
            MiscPreferences settings = new MiscPreferences(context);
            long start = settings.getFirstLaunchTime();
            long current = System.currentTimeMillis();
            // A value of 0 or less means no first launch was recorded, so the current time is
            // stored and the full three-day delay applies.
            if (start > 0) {
                elapsedTime = current - start;
            } else {
                settings.setFirstLaunchTime(current);
            }
        }
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // 259200000 ms = 3 days
            if (!isThemeEnabled && elapsedTime <= 259200000L) {
                // For example, a first launch one day ago gives elapsedTime 86400000, so the delay
                // is 259200000 - 86400000 = 172800000 ms, which is two days.
                UpdateBadgeJobService.Companion.scheduleNotification(context, 259200000L - elapsedTime);
            } else {
                // This runs when the theme activity was launched or more than three days have
                // passed; the notification is scheduled with no delay.
                UpdateBadgeJobService.Companion.scheduleNotification(context, 0);
            }
            UpdateBadgeJobService.Companion.logSkipSchedule(context);
            BelneRexJobService.Companion.scheduleChannelJob(context, false, false, true);
            WallpaperSlideshowJobService.scheduleForCurrentOption(context, true);
            if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
                LimitedTimeOfferManager.rescheduleAllThemes(context);
            }
            SetupSemanticDataWorker.Companion.schedule(context, 0L);
        }
    }
}
