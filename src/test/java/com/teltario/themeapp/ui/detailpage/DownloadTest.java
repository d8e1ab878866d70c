/*
 * Drives the detail page's download buttons against Robolectric's DownloadManager shadow. setUp
 * builds a fresh catalog and launches the activity, so each test opens its own page. url() gives
 * the address the app is expected to request, and stored() asks DownloadStore whether that address
 * is recorded as downloading. The tests cover five cases: a visible download and its status
 * broadcast, an update of an installed pack marked as an upgrade, cancelling, a failure reported
 * by notification once no page is open, and falling back to a market link when a product has no
 * download URL.
 */
package com.teltario.themeapp.ui.detailpage;

import static com.teltario.themeapp.ui.detailpage.DetailPageHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.DownloadStore;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.ui.detailpage.ButtonDashboard.ButtonState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import notification.AppInstallHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Starting (and cancelling) a download from the detail page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private ContentFixture fixture;
    private ThemeAppActivity activity;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        writeCatalog(fixture);
        activity = launch(fixture, new Intent(Intent.ACTION_MAIN));
        // The shadow's request list is how the tests see what the app enqueued or removed.
        downloads = Shadows.shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private String url(String sku) {
        // The catalog stores download_url as the relative path packs/<package>.zip, and the app
        // resolves it under the server base URL plus Rel/App/.
        return fixture.server.getBaseUrl() + "Rel/App/packs/" + pkg(sku) + ".zip";
    }

    private boolean stored(String sku) {
        // A new DownloadStore is built on each call, so the check reads whatever the app has
        // recorded at that moment.
        return new DownloadStore(activity).isDownloading(url(sku));
    }

    @Test
    public void freeButtonStartsVisibleDownload() throws Exception {
        final List<Intent> status = new ArrayList<>();
        // The receiver is registered before the click, so the first status intent is not missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status.add(intent);
            }
        }, new IntentFilter("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED"));
        final ThemeDetailFragment page = openStore(activity, ContentFixture.FREE_THEME);
        click(page, R.id.button_dashboard_free);
        // The test waits on the status broadcast rather than on the request list, so the
        // assertions run after the app has both enqueued and announced the download.
        await(() -> !status.isEmpty());

        assertEquals(1, downloads.getRequestCount());
        final ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(0));
        assertEquals(url(ContentFixture.FREE_THEME), request.getUri().toString());
        assertEquals("Aurora", request.getTitle().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, request.getNotificationVisibility());
        assertEquals(url(ContentFixture.FREE_THEME), status.get(0).getStringExtra("downloadUrl"));
        assertEquals(ButtonState.Downloading, dashboard(page).getState());
        // A download with no pack installed is not recorded as an upgrade.
        assertFalse(new AppInstallHelper(activity).isUpgrade(url(ContentFixture.FREE_THEME)));
    }

    @Test
    public void updateOfInstalledPackIsMarkedAsUpgrade() throws Exception {
        // The pack is written at archive version 0 and Nebula's catalog version is 2, so the paid
        // theme shows Update rather than Buy.
        install(activity, ContentFixture.PAID_THEME);
        final ThemeDetailFragment page = openStore(activity, ContentFixture.PAID_THEME);
        assertEquals(ButtonState.Update, dashboard(page).getState());
        click(page, R.id.button_dashboard_update);
        await(() -> stored(ContentFixture.PAID_THEME));
        assertEquals(ButtonState.Downloading, dashboard(page).getState());
        assertTrue(new AppInstallHelper(activity).isUpgrade(url(ContentFixture.PAID_THEME)));
    }

    @Test
    public void cancelRemovesDownloadAndRestoresButton() throws Exception {
        final ThemeDetailFragment page = openStore(activity, ContentFixture.FREE_THEME);
        click(page, R.id.button_dashboard_free);
        // Cancel is clicked only after DownloadStore records the URL, so it acts on a started
        // download.
        await(() -> stored(ContentFixture.FREE_THEME));
        click(page, R.id.button_dashboard_cancel);
        await(() -> dashboard(page).getState() == ButtonState.Free);
        // Cancelling removes both the request from the download manager and the record from
        // DownloadStore.
        assertEquals(0, downloads.getRequestCount());
        assertFalse(stored(ContentFixture.FREE_THEME));
        assertEquals(ButtonState.Free, dashboard(page).getState());
    }

    @Test
    public void failedDownloadAfterLeavingPageShowsErrorNotification() throws Exception {
        click(openStore(activity, ContentFixture.FREE_THEME), R.id.button_dashboard_free);
        await(() -> stored(ContentFixture.FREE_THEME));
        // The system starts writing the file; the page opened again follows the download by it.
        final Uri file = Uri.fromFile(new File(activity.getCacheDir(), "download.zip"));
        // The sequence leaves the first page, reopens it so the new page attaches to the running
        // download, then leaves again so no page is open when the failure arrives.
        final DownloadManager.Request request = downloads.getRequest(0);
        request.setDestinationUri(file);
        activity.getFragmentController().handleBack();
        settle();
        openStore(activity, ContentFixture.FREE_THEME);
        activity.getFragmentController().handleBack();
        settle();

        // With no page left listening, the download fails.
        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        // notifyChange on the destination URI signals observers of that file, and they read the
        // failed status set just above.
        activity.getContentResolver().notifyChange(file, null);
        final String error = activity.getString(R.string.asus_theme_chooser_error_title, "Aurora");
        final ShadowNotificationManager notifications =
                Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications are matched by their text extra, the error title formatted with the
        // product name, because the test has no notification id to look up.
        final BooleanSupplier shown = () -> notifications.getAllNotifications().stream()
                .anyMatch(n -> error.equals(n.extras.getString(Notification.EXTRA_TEXT)));
        await(shown);
        assertTrue(shown.getAsBoolean());
        // A failed download is also dropped from DownloadStore.
        assertFalse(stored(ContentFixture.FREE_THEME));
    }

    @Test
    public void withoutDownloadUrlOpensStorePage() throws Exception {
        // Orbit has no download_url, so the free button starts the market details page for its
        // package and enqueues nothing.
        click(openStore(activity, NO_URL_THEME), R.id.button_dashboard_free);
        final Intent market = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + pkg(NO_URL_THEME), market.getDataString());
        assertEquals(0, downloads.getRequestCount());
    }
}
