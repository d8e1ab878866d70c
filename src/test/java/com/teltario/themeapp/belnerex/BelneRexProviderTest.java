/*
 * Checks the wallpaper channel content provider through the app's ContentResolver. writeChannels
 * puts a gzipped channel list and pack files into a content fixture (and is also used by the job
 * tests); download reproduces what the download service leaves, a store entry plus a zip file. The
 * provider is created under its authority so queries on BASE paths reach it, and its caller
 * package is set on the shadow to cover the per-caller grant and hide behaviour. Queries are read
 * column by column.
 */
package com.teltario.themeapp.belnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.support.FileUtils;
import asus.theme.WallpaperLoader;
import com.teltario.themeapp.belnerex.local.Wallpaper;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Screens;

/** The wallpaper channel provider other apps query (com.teltario.themeapp.provider). */
@RunWith(RobolectricTestRunner.class)
public class BelneRexProviderTest {
    /**
     * DAWN and DUSK are shared with BelneRexJobTest, which downloads them through the same
     * fixture.
     */
    static final String DAWN = "tw00000000011";
    static final String DUSK = "tw00000000012";
    /**
     * Each query path is appended to this base address.
     */
    private static final String BASE = "content://com.teltario.themeapp.provider/belnerex/";

    private ContentFixture fixture;
    private Application app;
    private ContentResolver resolver;
    private BelneRexContentProvider provider;

    /**
     * Serves a channel list with two wallpapers in channel "ch1" (recommended) and an empty channel "ch2"; any
     * further SKUs are wallpapers of the list in no channel.
     */
    static void writeChannels(ContentFixture fixture, String... moreSkus) throws IOException {
        // Each extra SKU also serves as its own display name.
        final StringBuilder more = new StringBuilder();
        for (String sku : moreSkus) {
            more.append(",").append(wallpaper(sku, sku));
        }
        // The list has version "v7" and default channel "ch1" with DAWN and DUSK; "ch2" lists only
        // "x", which has no data entry, and is not among all_channels.
        final String json = "{\"version\":\"v7\",\"onsale_regions\":[\"TW\"],\"data\":[" + wallpaper(DAWN, "Dawn") + ","
                + wallpaper(DUSK, "Dusk") + more + "],\"channels\":[{\"id\":\"ch1\",\"channel_name\":\"Nature\",\"is_default\":true,"
                + "\"sku_list\":[\"" + DAWN + "\",\"" + DUSK + "\"]},{\"id\":\"ch2\",\"channel_name\":\"City\",\"sku_list\":[\"x\"]}]}";
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are read only after the try
        // block ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        fixture.write("Rel/App/ThemeData/ThemeWallpaper/channel_list.json.gz", bytes.toByteArray());
        // DAWN's pack has 3 bytes and DUSK's has 2; extra SKUs get no pack file.
        fixture.write("Rel/App/packs/" + DAWN + ".zip", new byte[]{1, 2, 3});
        fixture.write("Rel/App/packs/" + DUSK + ".zip", new byte[]{4, 5});
    }

    private static String wallpaper(String sku, String name) {
        // Every entry has version_code 1, size 3 and a download_url that matches a fixture path of
        // the form packs/<sku>.zip.
        return "{\"sku_id\":\"" + sku + "\",\"package_name\":\"com.teltario.themes." + sku + "\",\"name\":\"" + name
                + "\",\"desc\":\"" + name + " text\",\"author\":\"Studio\",\"price\":false,\"published\":true,"
                + "\"version_code\":1,\"size\":3,\"download_url\":\"packs/" + sku + ".zip\"}";
    }

    @Before
    public void setUp() throws IOException {
        fixture = new ContentFixture();
        writeChannels(fixture);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Created under the provider authority, so resolver queries on BASE reach this instance
        // and the calling package set on its shadow applies to them.
        provider = Robolectric.buildContentProvider(BelneRexContentProvider.class).create("com.teltario.themeapp.provider").get();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * The args go in as selection arguments; a missing column throws, and the cursor is always
     * closed.
     */
    private List<String> column(String path, String column, String... args) {
        final List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse(BASE + path), null, null, args, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** A downloaded wallpaper as the download service leaves it: a zip file and a store entry. */
    private void download(String sku) throws IOException {
        // The provider serves a wallpaper only when both the store entry and its zip file exist.
        new BelneRexStore(app).addWallpaper(new Wallpaper(sku, 1, "packs/" + sku + ".zip"));
        java.nio.file.Files.write(FileUtils.getBelneRexZip(app, sku).toPath(), new byte[]{1});
    }

    @Test
    public void servesChannelsAndDownloadedWallpapers() throws IOException {
        // Until a change is signalled, the last update timestamp is 0.
        assertEquals(List.of("0"), column("last_update", "timestamp"));
        assertEquals(List.of("Nature"), column("all_channels", "name"));
        assertEquals(List.of(), column("subscribed_channels", "id"));
        new BelneRexStore(app).subscribe("ch1");
        assertEquals(List.of("ch1"), column("subscribed_channels", "id"));

        download(DAWN);
        assertEquals(List.of("Dawn"), column("downloaded_wallpapers", "title"));
        assertEquals(DAWN, new WallpaperLoader(app).queryWallpapers().get(0).getSku());
        new BelneRexStore(app).shuffleWallpapers();
        // with a caller, the wallpaper's zip is granted to it through the app's FileProvider
        Shadows.shadowOf(provider).setCallingPackage("com.example.one");
        // DAWN is the only downloaded wallpaper, so it is the next shuffled one.
        assertEquals(List.of(DAWN), column("next_shuffled_wallpaper", "sku_id"));

        // The grant takes the SKU as the first selection argument and answers 1 only for a
        // downloaded wallpaper; an unknown SKU or no argument answers 0.
        assertEquals(List.of("1"), column("grant_wallpaper_file_permission", "result", DAWN));
        assertEquals(List.of("0"), column("grant_wallpaper_file_permission", "result", "tw99999999999"));
        assertEquals(List.of("0"), column("grant_wallpaper_file_permission", "result"));
        new BelneRexStore(app).notifyChanged();
        assertFalse("0".equals(column("last_update", "timestamp").get(0)));
    }

    /** Each shuffle sets the order the next wallpapers are served in, so shuffles give more than one order. */
    @Test
    public void shufflesChangeTheOrderOfNextWallpapers() throws Exception {
        final String noon = "tw00000000013";
        final String night = "tw00000000014";
        // Rewrites the list with two more wallpapers, so four wallpapers can be downloaded and
        // shuffled.
        writeChannels(fixture, noon, night);
        final List<String> skus = List.of(DAWN, DUSK, noon, night);
        for (String sku : skus) {
            download(sku);
        }
        final Set<List<String>> orders = new HashSet<>();
        long shuffledAt = 0;
        for (int round = 0; round < 12; round++) {
            // the shuffle is seeded with the clock, so each one gets a later millisecond
            final long previous = shuffledAt;
            // Waits until the clock has passed the millisecond of the previous shuffle, so each
            // shuffle gets a different seed.
            Screens.until(() -> System.currentTimeMillis() > previous);
            new BelneRexStore(app).shuffleWallpapers();
            shuffledAt = System.currentTimeMillis();
            final List<String> picks = new ArrayList<>();
            // Four queries for four wallpapers make one full cycle, and the set check shows each
            // one appears.
            for (int i = 0; i < skus.size(); i++) {
                picks.addAll(column("next_shuffled_wallpaper", "sku_id"));
            }
            assertEquals(Set.copyOf(skus), Set.copyOf(picks));
            // the cycle of picks, written from DAWN on
            Collections.rotate(picks, -picks.indexOf(DAWN));
            orders.add(picks);
        }
        // four wallpapers have six cyclic orders: twelve shuffles all giving one has odds of (1/6)^11
        assertTrue(orders.toString(), orders.size() > 1);
    }

    @Test
    public void deleteHidesWallpapersOnlyForTheCallingPackage() throws IOException {
        download(DAWN);
        download(DUSK);
        Shadows.shadowOf(provider).setCallingPackage("com.example.one");
        // A delete without a SKU, or on a path other than downloaded_wallpapers, answers -1; DAWN
        // with an extra empty argument removes one row.
        assertEquals(-1, resolver.delete(Uri.parse(BASE + "downloaded_wallpapers"), null, null));
        assertEquals(-1, resolver.delete(Uri.parse(BASE + "all_channels"), null, new String[]{DAWN}));
        assertEquals(1, resolver.delete(Uri.parse(BASE + "downloaded_wallpapers"), null, new String[]{DAWN, ""}));
        // The hidden wallpaper now shows up as deleted for this caller and no longer shows up
        // among its downloads.
        assertEquals(List.of(DAWN), column("deleted_wallpapers", "sku_id"));
        assertEquals(List.of(DUSK), column("downloaded_wallpapers", "sku_id"));

        Shadows.shadowOf(provider).setCallingPackage("com.example.two");
        // A different caller sees nothing hidden and still gets both wallpapers.
        assertEquals(List.of(), column("deleted_wallpapers", "sku_id"));
        assertEquals(2, column("downloaded_wallpapers", "sku_id").size());
    }

    @Test
    public void missingFilesAndUnknownPathsAreNotServed() throws IOException {
        download(DAWN);
        // Only the zip is removed; the store entry stays, yet the wallpaper is no longer served.
        assertTrue(FileUtils.getBelneRexZip(app, DAWN).delete());
        assertEquals(List.of(), column("downloaded_wallpapers", "sku_id"));
        assertEquals(List.of(), column("next_shuffled_wallpaper", "sku_id"));
        // An unknown path throws UnsupportedOperationException, which reaches the test through the
        // resolver.
        try {
            column("unknown", "id");
            fail();
        } catch (UnsupportedOperationException expected) {
            // the provider names no such path
        }
    }
}
