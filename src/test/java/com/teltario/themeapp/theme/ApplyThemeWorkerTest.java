package com.teltario.themeapp.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.teltario.themeapp.ApplyDefaultThemeReceiver;
import com.teltario.themeapp.firstboot.ApplyBuiltInThemeReceiver;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.support.ApplyThemeTest;
import app.support.ApplyThemeTest.FakeThemeService;

/** J11: background and first-boot apply through WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeWorkerTest {
    private Application app;
    private FakeThemeService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // WorkManager starts from the manifest's startup provider, as on a device. The sandbox keeps
        // statics between tests, so the previous test's instance is dropped first.
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.teltario.themeapp.androidx-startup");
        service = FakeThemeService.register(app, true);
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 100 && service.applied.isEmpty(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void defaultThemeReceiverAppliesThroughWorker() throws Exception {
        new ApplyDefaultThemeReceiver().onReceive(app, new Intent("com.teltario.themeapp.APPLY_DEFAULT_THEME"));
        settle();
        assertEquals(1, service.applied.size());
        assertEquals("com.teltario.res.defaulttheme",
                ApplyThemeTest.themeChange(app).getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
    }

    @Test
    public void firstBootReceiverPassesNightModeFromExtraOrSetting() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "initial_theme_package_name", "com.teltario.res.defaulttheme");
        Settings.Global.putInt(app.getContentResolver(), "rog_ui_mode", 2);
        new ApplyBuiltInThemeReceiver().onReceive(app, new Intent());
        settle();
        new ApplyBuiltInThemeReceiver().onReceive(app, new Intent()
                .putExtra("package_name", "com.teltario.res.defaulttheme").putExtra("night_mode", 1));
        settle();
        assertEquals(2, service.applied.size());
        // Mode 2 (night) from the setting, then the extra's 1 (day).
        assertArrayEquals(new int[]{0, 2, 0, 0, 0}, service.applied.get(0));
        assertArrayEquals(new int[]{0, 1, 0, 0, 0}, service.applied.get(1));
    }

    @Test
    public void unavailablePackIsNotApplied() throws Exception {
        new ApplyBuiltInThemeReceiver().onReceive(app, new Intent().putExtra("package_name", "com.teltario.themes.th00000000009"));
        settle();
        assertTrue(service.applied.isEmpty());
    }
}
