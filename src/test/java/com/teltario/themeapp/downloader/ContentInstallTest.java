/*
 * Runs the download-complete path of theme pack installation. setUp binds the real
 * ContentInstallService binder for in-process binding and collects the local success and failure
 * broadcasts. download() enqueues through Downloader, writes the zip the platform would have
 * fetched, sets the request's status and sends DOWNLOAD_COMPLETE, then waits for the next result
 * broadcast. The tests check the installed file, its downloaded_list row, the cleared download
 * record and the posted notification, that packs installed earlier are listed after a fresh start,
 * and the error codes for a zip with the wrong package and for a failed download.
 */
package com.teltario.themeapp.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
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
import org.robolectric.shadows.ShadowDownloadManager;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.download.DownloadStore;
import app.product.MyProductsTest;
import app.support.FileUtils;
import app.theme.ThemePack;
import app.theme.ThemePackManager;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.testing.Coroutines;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.PackZip;

/**
 * Install side: DOWNLOAD_COMPLETE reaches ContentDownloadReceiver, which queues the id on
 * ContentInstallService; the bound in-process binder copies the download into the private pack
 * file through ThemePackManager.installPack.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentInstallTest {
    /**
     * The package that the download is requested for; its zip must declare this same package to
     * install.
     */
    private static final String PKG = "com.teltario.themes.th00000000001";
    private static final String URL = "http://localhost/Rel/App/packs/" + PKG + ".zip";

    private Application app;
    /**
     * Result broadcasts in arrival order, so tests can check both count and sequence.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.awaitStartupSync();
        // The platform's download ids start at 1 (0 means "no install running" to the service).
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(URL)));
        // Registering the service's binder means that when the receiver binds
        // ContentInstallService, the install runs in this process on the same instance.
        final ContentInstallService service = Robolectric.setupService(ContentInstallService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ContentInstallService.class), service.onBind(null));
        final IntentFilter filter = new IntentFilter("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
        filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        // Registered on the app's local BroadcastHelper, where the install service reports its
        // result.
        BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
    }

    /** Enqueues through Downloader, lets the "system" finish the download, then broadcasts completion. */
    private long download(int status, byte[] zip) throws Exception {
        final DownloadInfo info = new DownloadInfo(PKG, "th00000000001", Product.ProductType.Theme, "Aurora",
                0L, "", new ArrayList<>(), URL);
        // Coroutines.call runs the suspending download to completion; afterwards info holds the
        // download id assigned by Downloader.
        Coroutines.call((scope, cont) -> Downloader.INSTANCE.download(app, info, false, cont));
        final long id = info.getId();
        final ShadowDownloadManager manager = Shadows.shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow keeps each enqueued request, so the test can set what the finished download
        // looks like.
        final DownloadManager.Request request = manager.getRequest(id);
        // The test stands in for the system download: it writes the zip under a per-id name,
        // points the request at it, and sets the final status.
        final File file = new File(app.getCacheDir(), "dl" + id + ".zip");
        Files.write(file.toPath(), zip);
        request.setDestinationUri(Uri.fromFile(file));
        Shadows.shadowOf(request).setStatus(status);
        // Recording the count first lets the wait detect exactly one new result.
        final int before = results.size();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The install runs in the background and ends with a local result broadcast.
        Screens.until(() -> results.size() != before);
        return id;
    }

    private Cursor row() {
        // Finds the downloaded_list row for PKG through the public provider URI.
        return app.getContentResolver().query(Uri.parse("content://com.teltario.themeapp.contentprovider/downloaded_list"),
                null, "package_name=?", new String[]{PKG}, null);
    }

    @Test
    public void downloadCompleteInstallsPack() throws Exception {
        final long id = download(DownloadManager.STATUS_SUCCESSFUL, PackZip.of(PKG, "th00000000001", "Aurora"));

        final File pack = FileUtils.INSTANCE.getExistingThemeFile(app, PKG);
        assertNotNull(pack);
        try (Cursor c = row()) {
            assertTrue(c.moveToFirst());
            // The size column holds the installed file's length as text.
            assertEquals(String.valueOf(pack.length()), c.getString(c.getColumnIndexOrThrow("size")));
        }
        assertEquals(1, results.size());
        assertEquals("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED", results.get(0).getAction());
        assertEquals(URL, results.get(0).getStringExtra("downloadUrl"));
        // A successful install removes the download's stored record.
        assertNull(new DownloadStore(app).findById(id));
        assertFalse(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        // Installed, but unsigned: the archive signature check keeps it from being applied.
        assertFalse(ThemePackManager.isAvailable(app, PKG));
    }

    @Test
    public void installAfterFreshStartListsEveryInstalledPack() throws Exception {
        // Installed earlier; the pack lists are not loaded yet, as after a fresh start.
        MyProductsTest.installPack(app, "com.teltario.themes.th00000000002", 1, "Nebula");
        download(DownloadManager.STATUS_SUCCESSFUL, PackZip.of(PKG, "th00000000001", "Aurora"));

        final List<String> listed = new ArrayList<>();
        for (ThemePack pack : ThemePackManager.listPacks(app, Product.ProductType.Theme)) {
            listed.add(pack.getName());
        }
        listed.sort(null);
        // Sorting removes any dependence on listing order; both the earlier pack and the new one
        // must appear.
        assertEquals(List.of("Aurora", "Nebula"), listed);
    }

    @Test
    public void wrongPackageOrFailedDownloadIsRejected() throws Exception {
        // The zip declares a different package, so no file or row is created for PKG and the first
        // failure result carries -5002.
        download(DownloadManager.STATUS_SUCCESSFUL, PackZip.of("com.teltario.themes.th00000000009", "th00000000009", "Other"));
        assertNull(FileUtils.INSTANCE.getExistingThemeFile(app, PKG));
        try (Cursor c = row()) {
            assertEquals(0, c.getCount());
        }
        // A failed status with an empty file gives the second failure result, with error code
        // 1006.
        download(DownloadManager.STATUS_FAILED, new byte[0]);

        assertEquals(2, results.size());
        assertEquals("com.teltario.themeapp.CONTENT_INSTALL_FAILED", results.get(0).getAction());
        assertEquals(-5002, results.get(0).getIntExtra("errorCode", 0));
        assertEquals("com.teltario.themeapp.CONTENT_INSTALL_FAILED", results.get(1).getAction());
        assertEquals(1006, results.get(1).getIntExtra("errorCode", 0));
    }
}
