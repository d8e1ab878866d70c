/*
 * Runs the wallpaper channel job (job id 2) against a content fixture that serves two wallpapers
 * in the subscribed channel "ch1". runJob builds the job parameters by reflection and waits for
 * the job to finish. nextDownloadIntent picks the download service's start out of the started
 * services, so the service can then be run by hand. The tests cover silent downloads and a failed
 * download, locale-change notifications, the confirm notification and its buttons, and the
 * scheduling rules for job 2.
 */
package com.teltario.themeapp.belnerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.support.FileUtils;
import app.support.MiscPreferences;
import com.teltario.themeapp.belnerex.local.Wallpaper;
import com.teltario.themeapp.belnerex.online.DownloadWallpapersService;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Screens;
import notification.NotificationHelper;

/** Wallpaper channel receiver, job 2 and the silent download of subscribed wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class BelneRexJobTest {
    /**
     * Serves the channel list and the pack files for each test, and is closed after each one.
     */
    private ContentFixture fixture;
    private Application app;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        // Writes the channel list with DAWN and DUSK in "ch1"; subscribing to "ch1" gives the job
        // two wallpapers to fetch.
        BelneRexProviderTest.writeChannels(fixture);
        app = RuntimeEnvironment.getApplication();
        new BelneRexStore(app).subscribe("ch1");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * The assert after until makes a condition that never came true fail the test instead of
     * passing unnoticed.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        Screens.until(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * The silent flag is stored as the string "true" or "false", the same form the scheduler puts
     * in the job's extras.
     */
    private void runJob(boolean silent) throws Exception {
        final PersistableBundle extras = new PersistableBundle();
        extras.putString("is_silent_download", String.valueOf(silent));
        // JobParameters has no public constructor, so it is built by reflection with job id 2 and
        // the extras; the parameter list must match this platform's constructor exactly.
        final JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, 2), ClassParameter.from(PersistableBundle.class, extras),
                ClassParameter.from(android.os.Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
        final BelneRexJobService job = Robolectric.buildService(BelneRexJobService.class).create().get();
        // true from onStartJob means the work carries on in the background, so the wait is for the
        // job to report that it finished.
        assertTrue(job.onStartJob(params));
        await(() -> Shadows.shadowOf(job).getIsJobFinished());
    }

    /** The next start of the download service; other services the app starts are skipped. */
    private Intent nextDownloadIntent() throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it found.
        final Intent[] found = new Intent[1];
        await(() -> {
            // Takes started services off the queue until a download service start appears; starts
            // for other services are dropped, and starts after the match stay queued.
            for (Intent i; found[0] == null && (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                if (DownloadWallpapersService.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Notification confirmNotification() {
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The confirm notification is looked up by id -7; null means it is not showing.
        return Shadows.shadowOf(manager).getNotification(-7);
    }

    @Test
    public void silentJobDownloadsSubscribedWallpapers() throws Exception {
        runJob(true);
        Robolectric.buildService(DownloadWallpapersService.class, nextDownloadIntent()).create().startCommand(0, 1);
        final BelneRexStore store = new BelneRexStore(app);
        // Two downloaded wallpapers are DAWN and DUSK, and the flag must also be off so the run
        // has fully ended.
        await(() -> store.getDownloadedWallpapers().size() == 2 && !DownloadWallpapersService.isDownloading());
        assertArrayEquals(new byte[]{1, 2, 3},
                Files.readAllBytes(FileUtils.getBelneRexZip(app, BelneRexProviderTest.DAWN).toPath()));
        assertTrue(store.getLastUpdate() > 0);
    }

    @Test
    public void failedDownloadKeepsOnlyFinishedWallpapers() throws Exception {
        // Removing DUSK's pack from the fixture makes its download fail while DAWN's succeeds.
        new File(fixture.root, "Rel/App/packs/" + BelneRexProviderTest.DUSK + ".zip").delete();
        runJob(true);
        Robolectric.buildService(DownloadWallpapersService.class, nextDownloadIntent()).create().startCommand(0, 1);
        await(() -> !DownloadWallpapersService.isDownloading());
        assertEquals(Set.of(BelneRexProviderTest.DAWN), new BelneRexStore(app).getDownloadedWallpapers().keySet());
        final File dusk = FileUtils.getBelneRexZip(app, BelneRexProviderTest.DUSK);
        // Only DAWN's zip is left in the folder, so the failed DUSK download leaves no partial
        // file behind.
        assertEquals(List.of(BelneRexProviderTest.DAWN + ".zip"), Arrays.asList(dusk.getParentFile().list()));
    }

    @Test
    public void localeChangeNotifiesOnlyWithDownloadedWallpapers() throws Exception {
        final BelneRexStore store = new BelneRexStore(app);
        // The sleep and idle give the receiver time to act; with nothing downloaded the last
        // update must stay 0.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, store.getLastUpdate());
        // With one wallpaper stored, the same broadcast now moves the last update timestamp.
        store.addWallpaper(new Wallpaper(BelneRexProviderTest.DAWN, 1, ""));
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        await(() -> store.getLastUpdate() > 0);
    }

    @Test
    public void checkJobNotifiesAndNotificationButtonsAct() throws Exception {
        runJob(false);
        Notification notification = confirmNotification();
        assertNotNull(notification);

        // "Download" starts one download at a time and dismisses the notification.
        notification.actions[0].actionIntent.send();
        final Intent download = nextDownloadIntent();
        // The intent sent by the Download action asks for at most one download at a time.
        assertEquals(1, download.getIntExtra("max_concurrent", 0));
        assertNull(confirmNotification());

        // "Skip" remembers this catalog version, so the next check stays silent.
        new NotificationHelper(app).showDownloadConfirm(2, 5L);
        confirmNotification().actions[1].actionIntent.send();
        // "v7" is the version in the channel list written by writeChannels.
        await(() -> "v7".equals(new MiscPreferences(app).getAutoUpdateSkipVersion()));
        assertNull(confirmNotification());
        // The catalog still reports "v7", which now matches the skipped version, so a new check
        // posts nothing.
        runJob(false);
        assertNull(confirmNotification());
    }

    @Test
    public void scheduleChannelJobRules() {
        final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The setup broadcast schedules job 2 with no delay and with silent download off.
        app.sendBroadcast(new Intent(BelneRexReceiver.ACTION_SETUP_AUTO_UPDATE));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = scheduler.getPendingJob(2);
        assertEquals(0, job.getMinLatencyMillis());
        assertEquals("false", job.getExtras().getString("is_silent_download"));

        // Not forced and not the first launch: the rest of the two-day window from the last check.
        final MiscPreferences prefs = new MiscPreferences(app);
        prefs.setBelneRexFirstLaunch(false);
        // The last check was 30 hours ago, so 48 - 30 = 18 hours remain; the lower bound allows a
        // minute for the time spent between the two clock reads.
        prefs.setAutoUpdateCheckTime(System.currentTimeMillis() - 30 * 3600_000L);
        BelneRexJobService.scheduleChannelJob(app, false, true, false);
        final long latency = scheduler.getPendingJob(2).getMinLatencyMillis();
        assertTrue(latency > 18 * 3600_000L - 60_000L && latency <= 18 * 3600_000L);

        // Auto-update off and no notification wanted: the job is cancelled.
        BelneRexJobService.scheduleChannelJob(app, false, false, true);
        // Cancelling removes job 2, the same id scheduled above, so no pending job remains.
        assertNull(scheduler.getPendingJob(2));
    }
}
