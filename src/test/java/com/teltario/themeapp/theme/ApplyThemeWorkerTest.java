package com.teltario.themeapp.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.FileOutputStream;
import java.time.Duration;

import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.firstboot.ApplyBuiltInThemeReceiver;
import com.teltario.themeapp.firstboot.FirstApplyLanraDexActivity;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.support.ApplyThemeTest;
import com.teltario.themeservice.ThemeService;
import app.support.FileUtils;
import app.theme.ThemeApplyState;
import app.theme.ThemePackManager;
import com.teltario.themeapp.testing.ThemeServiceHost;

/** Background and first-boot apply through WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeWorkerTest {
    private Application app;
    private ThemeService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // WorkManager starts from the manifest's startup provider, as on a device. The sandbox keeps
        // statics between tests, so the previous test's instance is dropped first.
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.teltario.themeapp.androidx-startup");
        service = ThemeServiceHost.register(app, true);
    }

    @After
    public void tearDown() {
        // Clearing the delegate again after each test keeps this class's WorkManager from being
        // reused by later tests in the same sandbox.
        WorkManagerImpl.setDelegate(null);
    }

    /** Waits for the worker thread until the service has had n calls (at most 2 s). */
    private void settle(int n) throws InterruptedException {
        // Up to 100 rounds of 20 ms give about 2 s. The loop stops early once n calls have arrived
        // and never fails on its own; the caller's assert decides.
        for (int i = 0; i < 100 && service.applied.size() < n; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deletingAppliedPackRestoresDefaultThroughWorker() throws Exception {
        // The store screen registers the apply-default receiver.
        try (ContentFixture fixture = new ContentFixture()) {
            ActivityController<ThemeAppActivity> store = Robolectric.buildActivity(ThemeAppActivity.class).setup();
            String pkg = "com.teltario.themes.th00000000009";
            // An empty zip file is enough for the pack to count as present, so marking it applied
            // and deleting it follows the real path.
            new FileOutputStream(FileUtils.INSTANCE.getThemeZipFile(app, pkg)).close();
            new ThemeApplyState(app).setAllPackage(pkg);

            ThemePackManager.deletePack(app, pkg);
            settle(1);
            // The screen is destroyed inside the block, after the apply has settled and before the
            // server stops.
            store.destroy();
        }
        assertFalse(service.applied.isEmpty());
        assertEquals("com.teltario.res.defaulttheme",
                ApplyThemeTest.themeChange(app).getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
    }

    @Test
    public void firstBootTakesExtraBeforeSettingAndSkipsUnavailablePack() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "initial_theme_package_name", "com.teltario.res.defaulttheme");
        // The extra names a pack that is not installed. Even though the setting names the default
        // theme, no apply happens, so the extra is taken ahead of the setting.
        new ApplyBuiltInThemeReceiver().onReceive(app, new Intent().putExtra("package_name", "com.teltario.themes.th00000000009"));
        settle(1);
        assertTrue(service.applied.isEmpty());

        // Without the extra, the receiver falls back to the setting and one apply reaches the
        // service.
        new ApplyBuiltInThemeReceiver().onReceive(app, new Intent());
        settle(1);
        assertEquals(1, service.applied.size());
    }

    @Test
    public void firstBootCoverWaitsForProvisioning() throws Exception {
        // While the device counts as unprovisioned, the cover activity does not apply the theme.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        ActivityController<FirstApplyLanraDexActivity> cover = Robolectric.buildActivity(FirstApplyLanraDexActivity.class,
                new Intent().putExtra("package_name", "com.teltario.res.defaulttheme")).setup();
        settle(1);
        assertTrue(service.applied.isEmpty());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // Notifying the setting's URI lets the activity see the provisioning change, and the apply
        // follows.
        app.getContentResolver().notifyChange(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), null);
        settle(1);
        assertEquals(1, service.applied.size());
        app.sendBroadcast(new Intent("asus.intent.action_APPLY_ICON_END"));
        // The icon-end broadcast, plus 2 s of looper time, lets the cover finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(cover.get().isFinishing());
    }
}
