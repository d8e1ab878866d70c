/*
 * Sets up a fake legacy shared folder that holds a theme, a wallpaper and a lock sound, plus
 * global sound settings that point at them, then runs the migration service the way the app starts
 * it. Afterwards it checks that the migration is marked done, that the files moved into app
 * storage and were not copied, that the wallpaper was recorded in the downloaded list, and that
 * only the sound setting that pointed into the legacy folder was rewritten.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.catalog.Product.ProductType;
import app.database.DownloadedListContract;
import app.database.DownloadedListDao;
import app.support.FileUtils;
import app.support.MigrationState;
import app.support.ThemeSoundsTest;
import com.teltario.themeapp.testing.Screens;

/** The legacy shared folder and sound settings move into app storage once the service is started. */
@RunWith(RobolectricTestRunner.class)
public class StorageMigrationTest {
    /**
     * The two package names give one product that is expected back as a theme zip and one expected
     * as a Wallpaper row in the downloaded list.
     */
    private static final String THEME = "com.teltario.themes.th00000000001";
    private static final String WALLPAPER = "com.teltario.themes.tw00000000002";

    @Test
    public void legacyProductsAndSoundsMoveIntoAppStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Registers ThemeSoundsTest.Media under the "media" authority, so the sound migration's
        // media-store calls reach a real provider.
        Robolectric.setupContentProvider(ThemeSoundsTest.Media.class, "media");
        File legacy = new File(Environment.getExternalStorageDirectory(), ".AsusTheme");
        File theme = new File(legacy, "themes/" + THEME + ".zip");
        File wallpaper = new File(legacy, "themes/" + WALLPAPER + ".zip");
        File lock = new File(legacy, "sounds/lock.ogg");
        theme.getParentFile().mkdirs();
        lock.getParentFile().mkdirs();
        // The three files have different lengths (3, 2 and 1 bytes), so each can be identified
        // after the move by its size alone.
        Files.write(theme.toPath(), new byte[]{1, 2, 3});
        Files.write(wallpaper.toPath(), new byte[]{4, 5});
        Files.write(lock.toPath(), new byte[]{6});
        // lock_sound points into the legacy folder and must be rewritten; unlock_sound points
        // elsewhere and must be left exactly as it is.
        Settings.Global.putString(resolver, "lock_sound", lock.getAbsolutePath());
        Settings.Global.putString(resolver, "unlock_sound", "/system/media/audio/ui/Unlock.ogg");

        // start only records the service intent under Robolectric, so the service is then built
        // from that intent and its start command is run by hand.
        StorageMigrationService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<StorageMigrationService> service =
                Robolectric.buildService(StorageMigrationService.class, started).create().startCommand(0, 1);
        // Polls until the service stops itself, which is taken as the end of the migration; only
        // then is it destroyed.
        Screens.until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        assertTrue(MigrationState.isMigrationDone(app));
        // The source file is gone, so the theme was moved rather than copied; its 3-byte length
        // shows up at the new location.
        assertFalse(theme.exists());
        assertEquals(3, FileUtils.INSTANCE.getThemeZipFile(app, THEME).length());
        try (Cursor rows = new DownloadedListDao(app).queryByProductType(ProductType.Wallpaper)) {
            assertTrue(rows.moveToFirst());
            assertEquals(WALLPAPER, rows.getString(rows.getColumnIndexOrThrow(DownloadedListContract.PACKAGE_NAME)));
            assertEquals("2", rows.getString(rows.getColumnIndexOrThrow(DownloadedListContract.SIZE)));
        }
        assertFalse(lock.exists());
        // Only the suffix is checked, because the storage root depends on the environment.
        assertTrue(Settings.Global.getString(resolver, "lock_sound").endsWith("Download/ThemeAudio/Lock/lock.ogg"));
        assertEquals("/system/media/audio/ui/Unlock.ogg", Settings.Global.getString(resolver, "unlock_sound"));
    }
}
