/*
 * Exercises the limited-time offer lifecycle of a pack: a pack built by PackZip is installed with
 * an expiry, and then pending job 1 is pulled from the scheduler and run by hand through
 * RestoreLimitedTimeOfferJobService. Each stage then replaces job 1, so the test reads it again
 * after every run. A receiver registered in setUp records every package named by the
 * remove-package broadcast, so the tests can assert which packs were reported gone. Other tests
 * cover the boot-time reschedule against a catalog served by ContentFixture, and check that a
 * plain limit-free list grants nothing.
 */
package com.teltario.themeapp.limitedtimeoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.product.data.ProductRepository;
import app.support.FileUtils;
import app.theme.ThemeApplyState;
import app.theme.ThemePackManager;
import billing.LimitFreeData;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.testing.Coroutines;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.PackZip;

/**
 * A pack installed with a limited-time offer gets a persisted two-stage restore job: a warning
 * one week before expiry, then the expiry, which deletes the pack.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitedTimeOfferTest {
    /**
     * install derives the SKU from the last 11 characters, so this package gets "th00000000001",
     * which equals ContentFixture.FREE_THEME and therefore appears in the online catalog.
     */
    private static final String PKG = "com.teltario.themes.th00000000001";

    private Application app;
    private JobScheduler scheduler;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty in every test and
     * collects names in the order the broadcasts arrive.
     */
    private final List<String> removed = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
        BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "packageName" extra is kept, so equality checks on the list compare
                // package names and their count.
                removed.add(intent.getStringExtra("packageName"));
            }
        }, new IntentFilter("com.teltario.themeapp.REMOVE_PACKAGE"));
    }

    private void install(String pkg, long exp) throws Exception {
        final File download = new File(app.getCacheDir(), pkg + ".zip");
        // The SKU is "th" plus the package's 11-digit tail, so a package ending in ...0009 gets
        // "th00000000009", which no catalog entry lists.
        Files.write(download.toPath(), PackZip.of(pkg, "th" + pkg.substring(pkg.length() - 11), "Aurora"));
        // The expiry passed as exp is what makes installPack schedule the restore job that the
        // tests then read back as job 1.
        final DownloadInfo info = new DownloadInfo(pkg, "sku", Product.ProductType.Theme, "Aurora", exp, "",
                new ArrayList<>(), "http://localhost/" + pkg + ".zip");
        assertNotNull(ThemePackManager.installPack(app, Uri.fromFile(download), info));
    }

    /** Runs the pending restore job the way JobScheduler would. */
    private void runJob(JobInfo job) {
        final RestoreLimitedTimeOfferJobService service = Robolectric.setupService(RestoreLimitedTimeOfferJobService.class);
        // The parameters reuse the stored job's id and extras, so the service sees exactly the
        // stage data the scheduler holds, such as exp_date on the warning stage.
        final JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(), null, 0,
                false, false, false, null, null, null);
        // A true result means the work continues asynchronously; idling the main looper lets it
        // complete, and only then is jobFinished expected.
        assertTrue(service.onStartJob(params));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
    }

    private Notification offerNotification() {
        // Returns null when no notification with this id is posted, or once it has been cancelled.
        return Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-10);
    }

    @Test
    public void offerWarnsThenExpiresPack() throws Exception {
        // With 10 days left, the warning stage falls one week before expiry, which is 3 days from
        // now. The one-minute tolerance absorbs the time spent between computing exp and
        // scheduling the job.
        final long exp = System.currentTimeMillis() + 10 * DateUtils.DAY_IN_MILLIS;
        install(PKG, exp);

        final JobInfo warn = scheduler.getPendingJob(1);
        assertNotNull(warn);
        assertTrue(warn.isPersisted());
        assertEquals(exp, warn.getExtras().getLong("exp_date"));
        assertEquals(3 * DateUtils.DAY_IN_MILLIS, warn.getMinLatencyMillis(), DateUtils.MINUTE_IN_MILLIS);

        runJob(warn);
        assertEquals(LimitedTimeOfferStore.AboutToExpire, LimitedTimeOfferStore.getOfferState(app, PKG));
        final JobInfo expire = scheduler.getPendingJob(1);
        // Only the warning stage carries exp_date. Its absence marks job 1 as the expire stage.
        assertFalse(expire.getExtras().containsKey("exp_date"));
        // The warning ran at once instead of after 3 days, so the expiry is still about 10 days
        // away from the real clock.
        assertEquals(10 * DateUtils.DAY_IN_MILLIS, expire.getMinLatencyMillis(), DateUtils.MINUTE_IN_MILLIS);

        runJob(expire);
        assertEquals(LimitedTimeOfferStore.Expired, LimitedTimeOfferStore.getOfferState(app, PKG));
        // Expiry deletes the pack file and reports the removal exactly once. With the pack not
        // applied, no offer notification is left.
        assertNull(FileUtils.INSTANCE.getExistingThemeFile(app, PKG));
        assertEquals(List.of(PKG), removed);
        assertNull(offerNotification());
    }

    @Test
    public void appliedPackIsNotifiedAndRestoredToDefault() throws Exception {
        // Only one day is left, which is under a week, so the warning stage gets zero latency.
        install(PKG, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        // Marking the pack as applied is what makes both stages post the offer notification
        // checked below.
        new ThemeApplyState(app).setAllPackage(PKG);

        // Less than a week left: the warning runs at once.
        final JobInfo warn = scheduler.getPendingJob(1);
        assertEquals(0, warn.getMinLatencyMillis());
        runJob(warn);
        assertEquals(app.getString(R.string.limited_time_offer_notification_about_to_expire_title),
                offerNotification().extras.getString(Notification.EXTRA_TITLE));
        // Its skip button cancels it through ContentDownloadReceiver.
        offerNotification().actions[1].actionIntent.send();
        // The pending intent is delivered through the main looper, so it must be idled before the
        // cancellation can be seen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(offerNotification());

        // After the warning, job 1 holds the expire stage.
        runJob(scheduler.getPendingJob(1));
        assertEquals(app.getString(R.string.limited_time_offer_notification_expired_title),
                offerNotification().extras.getString(Notification.EXTRA_TITLE));
        // The expired pack no longer counts as offered, and its file is gone as well.
        assertTrue(LimitedTimeOfferStore.getOfferedPackages(app).isEmpty());
        assertNull(FileUtils.INSTANCE.getExistingThemeFile(app, PKG));
    }

    @Test
    public void rescheduleFollowsOnlineListAndExpiresUnlistedPack() throws Exception {
        final String unlisted = "com.teltario.themes.th00000000009";
        // With 30 days left, an untouched schedule would put the warning 23 days out. The
        // reschedule below must therefore be what makes the expire stage due at once.
        final long exp = System.currentTimeMillis() + 30 * DateUtils.DAY_IN_MILLIS;
        install(PKG, exp);
        install(unlisted, exp);
        try (ContentFixture fixture = new ContentFixture()) {
            // The catalog is loaded while the fixture's server runs. The boot reschedule after the
            // block uses the catalog already held by the repository.
            Coroutines.call((scope, cont) -> ProductRepository.instance.refreshAll(app, false, cont));
        }
        assertFalse(ProductRepository.getFeatured(Product.ProductType.Theme).isEmpty());

        // An explicit component delivers the boot broadcast straight to the receiver, and idling
        // runs its work before the checks.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, RescheduleRestoreReceiver.class));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The listed pack takes the online expiry, which the catalog leaves at 0: already past,
        // so the expire stage is due at once, with no warning stage.
        final JobInfo expire = scheduler.getPendingJob(1);
        assertEquals(0, expire.getMinLatencyMillis());
        assertFalse(expire.getExtras().containsKey("exp_date"));
        assertNotNull(FileUtils.INSTANCE.getExistingThemeFile(app, PKG));
        // The unlisted pack is expired during the reschedule itself, so it is both deleted and
        // reported, while the listed pack's file stays until its job runs.
        assertNull(FileUtils.INSTANCE.getExistingThemeFile(app, unlisted));
        assertEquals(List.of(unlisted), removed);
    }

    @Test
    public void unverifiedLimitFreeListGrantsNothing() throws Exception {
        final String email = "user@example.com";
        // The account's name is the key the limit-free list uses below, so the list does name this
        // user.
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        try (ContentFixture fixture = new ContentFixture()) {
            // A plain, unsigned list naming the paid theme for this account.
            fixture.write("Rel/App/ThemeData/ThemeApp/limit_free_data",
                    ("{\"" + email + "\":[\"" + ContentFixture.PAID_THEME + "\"]}").getBytes(StandardCharsets.UTF_8));
            final LimitFreeData data = (LimitFreeData) Coroutines.call((scope, cont) -> ProductRepository.instance.loadLimitFreeList(app, false, cont));
            assertNotNull(data);
            // The list is parsed and returned, yet it yields no product for the account, so the
            // paid theme does not become free.
            assertTrue(data.getProductIds(email).isEmpty());
            assertEquals(Boolean.FALSE, Coroutines.call((scope, cont) -> ProductRepository.instance.isLimitFree(app, ContentFixture.PAID_THEME, cont)));
        }
    }
}
