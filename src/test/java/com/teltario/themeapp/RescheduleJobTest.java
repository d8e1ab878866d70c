/*
 * Drives RescheduleJobReceiver with boot and package-replaced broadcasts, then checks the jobs it
 * leaves in JobScheduler under ids 1, 3 and 4 and the offer files it keeps or removes. It also
 * runs UpdateBadgeJobService jobs by hand with constructed JobParameters and waits until the
 * shadow reports the job finished. It then reads the notification posted under id -4. First-launch
 * time, last reminder time, new-product counts and launch state are set before a run to pick which
 * reminder, delay or notification follows.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.product.data.PreferenceStore;
import app.product.data.ProductRepository;
import app.support.FileUtils;
import app.support.JobHelper;
import app.support.MiscPreferences;
import app.support.ThemePreferences;
import app.theme.ThemePackManager;
import com.teltario.themeapp.testing.Coroutines;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.PackZip;

/**
 * Boot and app-update rescheduling (RescheduleJobReceiver) and the reminder job of
 * UpdateBadgeJobService.
 */
@RunWith(RobolectricTestRunner.class)
public class RescheduleJobTest {
    private Application app;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
    }

    /** Delivers the system broadcast to this receiver alone (others also listen to these actions). */
    private void receive(String action) {
        // Calls onReceive directly and then runs the main looper, so work the receiver posts there
        // finishes before the assertions.
        new RescheduleJobReceiver().onReceive(app, new Intent(action));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesReminderAndSlideshow() {
        // With this setting at 2, the test expects job 3 to be scheduled for the next midnight and
        // job 4 to be absent.
        Settings.Secure.putInt(app.getContentResolver(), "asus_wallpaper_option_setting", 2);
        receive(Intent.ACTION_BOOT_COMPLETED);

        // Never launched: the first call records the first launch, so the reminder waits three days.
        assertEquals(3 * DateUtils.DAY_IN_MILLIS, scheduler.getPendingJob(1).getMinLatencyMillis());
        // Job 3 must wait until the next 00:00:00. A one-minute tolerance covers the receiver and
        // this line computing the delay at slightly different moments.
        assertEquals(JobHelper.millisUntilTimeOfDay(0, 0, 0), scheduler.getPendingJob(3).getMinLatencyMillis(),
                DateUtils.MINUTE_IN_MILLIS);
        assertNull(scheduler.getPendingJob(4));
    }

    @Test
    public void reminderDelayCountsFromFirstLaunchUntilAppLaunched() {
        // First launch one day ago: three days minus one leaves two days, which the next assertion
        // expects within a minute.
        new MiscPreferences(app).setFirstLaunchTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        receive(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(2 * DateUtils.DAY_IN_MILLIS, scheduler.getPendingJob(1).getMinLatencyMillis(),
                DateUtils.MINUTE_IN_MILLIS);

        // Once the activity has been launched, the reminder is scheduled with no delay.
        ThemePreferences.setThemeAppActivityLaunched(app);
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(0, scheduler.getPendingJob(1).getMinLatencyMillis());
    }

    @Test
    public void offersAreRecheckedAfterUpdateOnly() throws Exception {
        final String pkg = "com.teltario.themes.th00000000042";
        final File download = new File(app.getCacheDir(), "pack.zip");
        // Builds a pack archive and installs it with an expiry 30 days ahead, so it is not yet
        // expired when checked.
        Files.write(download.toPath(), PackZip.of(pkg, "th00000000042", "Old"));
        ThemePackManager.installPack(app, Uri.fromFile(download), new DownloadInfo(pkg, "th00000000042",
                Product.ProductType.Theme, "Old", System.currentTimeMillis() + 30 * DateUtils.DAY_IN_MILLIS, "",
                new ArrayList<>(), "http://localhost/pack.zip"));
        try (ContentFixture fixture = new ContentFixture()) {
            // Loads the catalog from the fixture; the fixture closes right after, so later checks
            // see the online list without it.
            Coroutines.call((scope, cont) -> ProductRepository.instance.refreshAll(app, false, cont));
        }

        receive(Intent.ACTION_BOOT_COMPLETED);
        // A boot broadcast alone leaves the offer file in place.
        assertNotNull(FileUtils.INSTANCE.getExistingThemeFile(app, pkg));
        // After an update the offer is checked against the online list, which no longer has it.
        receive(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(FileUtils.INSTANCE.getExistingThemeFile(app, pkg));
    }

    /** Runs the reminder job as JobScheduler would and waits until it finishes. */
    private Notification runReminder() throws Exception {
        // Job id 1 is the reminder job, matching the pending job id checked in the tests.
        return runJob(1);
    }

    private Notification runJob(int id) throws Exception {
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clears earlier notifications, so a notification returned under -4 can only come from
        // this run.
        manager.cancelAll();
        final UpdateBadgeJobService service = Robolectric.setupService(UpdateBadgeJobService.class);
        // onStartJob must return true, meaning the work continues asynchronously; the job id
        // passed third is the only value the tests vary.
        assertTrue(service.onStartJob(new JobParameters(null, null, id, null, new Bundle(), null, 0,
                false, false, false, null, null, null)));
        Screens.until(() -> Shadows.shadowOf(service).getIsJobFinished());
        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
        // Returns null when this run posted no reminder.
        return Shadows.shadowOf(manager).getNotification(-4);
    }

    @Test
    public void reminderJobNotifiesPerTypeInterval() throws Exception {
        // The job skips its catalog check while the app is in the foreground.
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        try (ContentFixture fixture = new ContentFixture()) {
            // No new products on the first load: the featured reminder (type 6), then not again within 14 days.
            assertEquals(app.getString(R.string.asus_theme_chooser_reminder_for_inactivity_title), title(runReminder()));
            // A second run right away falls within the 14-day window, so nothing is posted.
            assertNull(runReminder());

            // New products: the new-content reminder (type 11) after 7 days.
            new PreferenceStore(app).setNewProductCount(Product.ProductType.Theme, 3);
            // The last reminder is dated 8 days back, past the 7-day interval, so the new-content
            // reminder is due.
            new MiscPreferences(app).setReminderNotificationShownTime(System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
            assertEquals(app.getString(R.string.asus_theme_chooser_new_content_title), title(runReminder()));
        }
    }

    @Test
    public void reminderJobWithoutNewThemesSchedulesTheNextReminder() throws Exception {
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        // Clears all jobs first, so a pending job 1 found later can only come from this run.
        scheduler.cancelAll();
        try (ContentFixture fixture = new ContentFixture()) {
            runReminder();
        }
        // After a short delay the next reminder is scheduled, so reminders go on.
        Screens.until(() -> scheduler.getPendingJob(1) != null);
        assertNotNull(scheduler.getPendingJob(1));
        // The scheduled job runs UpdateBadgeJobService again, so the reminder cycle keeps going.
        assertEquals(UpdateBadgeJobService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());
    }

    private static String title(Notification notification) {
        // Null-safe, so tests can compare the title of a notification that was never posted.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void badgeJobSchedulesTheNightlyReminder() throws Exception {
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        try (ContentFixture fixture = new ContentFixture()) {
            // Job 0 posts no reminder notification; its effect is the job it schedules.
            assertNull(runJob(0));
        }
        // After a short delay the reminder is scheduled for a random time between 23:00 and 23:59:59.
        Screens.until(() -> scheduler.getPendingJob(1) != null);
        final long latency = scheduler.getPendingJob(1).getMinLatencyMillis();
        // A random time between 23:00 and 23:59:59 is always less than a day away but never zero,
        // so the latency must fall in (0, one day].
        assertTrue(latency > 0 && latency <= DateUtils.DAY_IN_MILLIS);
    }

    @Test
    public void badgeJobSchedulesTheReminderAfterTheServiceIsDestroyed() throws Exception {
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        // Only create runs here, so the controller can destroy the service after the job finishes.
        final ServiceController<UpdateBadgeJobService> controller = Robolectric.buildService(UpdateBadgeJobService.class).create();
        try (ContentFixture fixture = new ContentFixture()) {
            controller.get().onStartJob(new JobParameters(null, null, 0, null, new Bundle(), null, 0,
                    false, false, false, null, null, null));
            Screens.until(() -> Shadows.shadowOf(controller.get()).getIsJobFinished());
        }
        // The system unbinds and destroys a job service as soon as its job is finished.
        controller.destroy();
        // The test expects job 1 to be scheduled even though the service was destroyed before the
        // delay ran out.
        Screens.until(() -> scheduler.getPendingJob(1) != null);
        assertNotNull(scheduler.getPendingJob(1));
    }
}
