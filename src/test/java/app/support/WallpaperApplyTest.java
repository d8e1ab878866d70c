/*
 * Builds an unsigned wallpaper pack and checks the rejection path of setWallpaper. The pack is a
 * zip holding only a manifest; the certificate check refuses it. The test then checks four
 * effects: the file is deleted, the delete-theme dialog shows, the launcher gets a delete notice
 * for that package, and no picker or crop activity starts.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.store.fragment.ThemeDialogFragment;

/**
 * Set a wallpaper pack. Only packs signed with the theme certificate pass the check before the
 * launcher picker or the crop activity opens, so here the failing check is driven.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperApplyTest {
    private Application app;
    private ContentFixture fixture;
    private ActivityController<ThemeAppActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fixture = new ContentFixture();
        controller = Robolectric.buildActivity(ThemeAppActivity.class).setup();
        activity = controller.get();
        // Clears the activities started during start-up, so the final null check only sees an
        // activity started by setWallpaper.
        Shadows.shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        controller.destroy();
        fixture.close();
    }

    @Test
    public void unsignedWallpaperIsDeletedAndLauncherTold() throws Exception {
        String pkg = "com.teltario.themes.tw00000000003";
        File pack = FileUtils.INSTANCE.getThemeZipFile(app, pkg);
        // A readable archive whose manifest names a wallpaper module, but with no signature, so it
        // fails the certificate check.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("assets/manifest.json"));
            zip.write("{\"theme-module\":[{\"package-name\":\"com.teltario.wallpaper\"}]}".getBytes());
        }

        new ThemeApplier(activity).setWallpaper(0, pkg, "Meadow");
        // Polls until the dialog appears, then settle runs the work still queued, such as the
        // launcher broadcast.
        Screens.until(() -> activity.getSupportFragmentManager().findFragmentByTag(ThemeDialogFragment.DialogType.DELETE_THEME.name()) != null);
        ApplyThemeTest.settle();

        assertFalse(pack.exists());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ThemeDialogFragment.DialogType.DELETE_THEME.name()));
        Intent told = null;
        // Keeps the last wallpaper-update broadcast; it must carry delete as its arg and the
        // pack's package as pkgName.
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.teltario.launcher.UPDATE_DOWNLOAD_WALLPAPER".equals(i.getAction())) told = i;
        }
        assertEquals("delete", told.getStringExtra("arg"));
        assertEquals(pkg, told.getStringExtra("pkgName"));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
