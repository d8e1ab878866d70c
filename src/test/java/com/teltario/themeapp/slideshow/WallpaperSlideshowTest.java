/*
 * Checks how the wallpaper slideshow follows the secure wallpaper-option setting, by reading which
 * of jobs 3 and 4 is pending and with what latency. option writes that setting. receive sends a
 * broadcast to the service's receiver and idles the main looper, so the receiver's scheduling has
 * already happened when the asserts run. One test feeds the content resolver a fake local
 * wallpaper list and picture stream, so a daily pick runs end to end. Another test shows that a
 * job whose id does not match the current option refuses to start.
 */
package com.teltario.themeapp.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;

import app.support.JobHelper;
import app.support.ThemePreferences;
import com.teltario.themeapp.testing.Screens;

/**
 * The slideshow jobs follow the Settings.Secure wallpaper option: 2 rotates daily (job 3),
 * 3 follows the living time slots (job 4), anything else runs neither.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSlideshowTest {
    private Application app;
    private ContentResolver resolver;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        scheduler = app.getSystemService(JobScheduler.class);
    }

    private void option(int value) {
        // The service reads this key, so changing it only takes effect at the next
        // scheduleForCurrentOption call, received broadcast or job start.
        Settings.Secure.putInt(resolver, "asus_wallpaper_option_setting", value);
    }

    private void receive(String action) {
        // The explicit class delivers the intent to the receiver whatever its filter is. The idle
        // runs onReceive and any work it posts before the caller checks the scheduler.
        app.sendBroadcast(new Intent(action).setClass(app, WallpaperSlideshowJobService.WallpaperSlideshowReceiver.class));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currentOptionSchedulesItsJob() {
        option(2);
        WallpaperSlideshowJobService.scheduleForCurrentOption(app, true);
        // Option 2 puts job 3 at the next midnight. The one-minute tolerance covers the time
        // between scheduling and this computation.
        assertEquals(JobHelper.millisUntilTimeOfDay(0, 0, 0), scheduler.getPendingJob(3).getMinLatencyMillis(),
                DateUtils.MINUTE_IN_MILLIS);

        // Option 3 replaces the rotation with the next stored living time slot, if any.
        option(3);
        WallpaperSlideshowJobService.scheduleForCurrentOption(app, false);
        // Switching to option 3 cancels job 3. With no stored slot, no job 4 is scheduled either.
        assertNull(scheduler.getPendingJob(3));
        assertNull(scheduler.getPendingJob(4));
        final Calendar slot = Calendar.getInstance();
        slot.set(Calendar.HOUR_OF_DAY, 7);
        slot.set(Calendar.MINUTE, 5);
        // A slot at 07:05 today is stored, and job 4's latency then matches the time until 07:05
        // as JobHelper computes it.
        ThemePreferences.setLivingWallpaperNextChangingTime(app, slot);
        WallpaperSlideshowJobService.scheduleForCurrentOption(app, false);
        assertEquals(JobHelper.millisUntilTimeOfDay(7, 5, 0), scheduler.getPendingJob(4).getMinLatencyMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    @Test
    public void receiverFollowsOptionChangesAndAutoUpdate() {
        option(2);
        // Rotation needs auto-update, which is off without the store setting.
        receive("asus_lockscreen_wallpaper_option_setting");
        // The receiver leaves job 3 unscheduled while the auto-update setting is absent.
        assertNull(scheduler.getPendingJob(3));

        Settings.Secure.putInt(resolver, "asus_wallpaper_store_auto_update_option", 1);
        receive("asus_lockscreen_wallpaper_option_setting");
        // Through the receiver the rotation is due at once (latency 0), unlike the midnight delay
        // from scheduleForCurrentOption.
        assertEquals(0, scheduler.getPendingJob(3).getMinLatencyMillis());

        option(3);
        receive(Intent.ACTION_TIMEZONE_CHANGED);
        // A time-zone change under option 3 gives job 4 a 5000 ms delay (5 s), not the stored slot
        // time.
        assertEquals(5000, scheduler.getPendingJob(4).getMinLatencyMillis());

        option(0);
        receive(Intent.ACTION_TIME_CHANGED);
        // Any option other than 2 or 3 cancels both jobs on a time change.
        assertNull(scheduler.getPendingJob(3));
        assertNull(scheduler.getPendingJob(4));
    }

    /** A daily pick takes the lock screen's local wallpaper, sets it, remembers it and schedules the next day. */
    @Test
    public void dailyPickSetsLocalWallpaperAndSchedulesNext() throws Exception {
        option(2);
        Settings.Secure.putInt(resolver, "asus_wallpaper_store_auto_update_option", 1);
        // The lock screen app's local list: one picture, opened by its position.
        Shadows.shadowOf(resolver).setCursor(Uri.parse("content://com.teltario.lockscreen2.slideshow.local/local_list"), new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "[{\"type\":0,\"path\":\"/sdcard/dawn.png\"}]";
            }
        });
        // Each open gets a fresh one-byte stream and bumps the counter, so the count shows how
        // many screens were set from the picture.
        final AtomicInteger opened = new AtomicInteger();
        Shadows.shadowOf(resolver).registerInputStreamSupplier(
                Uri.parse("content://com.teltario.lockscreen2.slideshow.open.local/open_local_list_wallpaper/0"), () -> {
                    opened.incrementAndGet();
                    return new ByteArrayInputStream(new byte[]{1});
                });
        final WallpaperSlideshowJobService service = Robolectric.setupService(WallpaperSlideshowJobService.class);
        // Id 3 is the daily job. The extras are null, so the job must not depend on any.
        service.onStartJob(new JobParameters(null, null, 3, null, new Bundle(), null, 0,
                false, false, false, null, null, null));
        // Screens.until polls for up to about 10 s; the assert that follows fails if the job never
        // finished.
        Screens.until(() -> Shadows.shadowOf(service).getIsJobFinished());

        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
        // lock screen, then home screen
        assertEquals(2, opened.get());
        // One entry shows that the pick was remembered once, even though the picture was opened
        // twice.
        assertEquals(1, ThemePreferences.getDailyWallpaperHistory(app).size());
        // Finishing the pick schedules the next day's job 3 again.
        assertNotNull(scheduler.getPendingJob(3));
    }

    @Test
    public void jobOfAnotherOptionDoesNotRun() {
        option(3);
        final WallpaperSlideshowJobService service = Robolectric.setupService(WallpaperSlideshowJobService.class);
        // The option is 3 but the job is 3, so onStartJob returns false: no work is started and no
        // jobFinished call is expected.
        assertFalse(service.onStartJob(new JobParameters(null, null, 3, null, new Bundle(), null, 0,
                false, false, false, null, null, null)));
    }
}
