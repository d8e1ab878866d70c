/*
 * Robolectric tests that call broadcast receivers' onReceive directly with hand-built intents,
 * then check the intents they send or the state they leave behind. Before each receiver runs,
 * theme choices are seeded through ThemeApplyState. ApplyThemeTest.themeChange reads back the
 * theme-change broadcast a receiver sent. The removal test also starts WorkManager through the
 * androidx startup provider and registers a fake ThemeService, because its fallback apply finishes
 * off the calling thread. The last test switches a system feature on between two receiver calls
 * and checks that the launcher alias and the tile follow it.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.teltario.themeapp.tile.ThemeTileService;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.support.ApplyThemeTest;
import com.teltario.themeservice.ThemeService;
import app.theme.ThemeApplyState;
import app.theme.ThemeItem;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.ThemeServiceHost;

/** Receivers that keep the applied theme in step with other apps, and hide the icon. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingReceiversTest {
    /**
     * The package the applied state is expected to fall back to after a removal; it is also the
     * package written as applied in the clear-data test.
     */
    static final String DEFAULT = "com.teltario.res.defaulttheme";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a URI of the form package:<name>, the same shape the system uses for package
     * broadcasts, so the receiver finds the package in the intent data.
     */
    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, Uri.fromParts("package", pkg, null));
    }

    @Test
    public void clearedAppGetsAppliedThemeAgain() {
        // Every part is applied from one package, so clearing one app's data should make the
        // receiver resend that package to the cleared app alone.
        new ThemeApplyState(app).setAllPackage(DEFAULT);
        new ClearDataReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.teltario.dialer"));
        Intent sent = ApplyThemeTest.themeChange(app);
        // The broadcast is aimed at the cleared app through its package, not sent to everyone.
        assertEquals("com.teltario.dialer", sent.getPackage());
        assertEquals(DEFAULT, sent.getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));

        // This action carries no package URI, and the test expects the theme change to go to the
        // launcher package instead.
        new ClearDataReceiver().onReceive(app, new Intent("com.teltario.themeapp.LAUNCHER_RESTORED"));
        assertEquals("com.teltario.launcher", ApplyThemeTest.themeChange(app).getPackage());
    }

    @Test
    public void restoredAppGetsOnlyAppliedParts() {
        String pkg = "com.teltario.themes.th00000000001";
        // Only two parts are applied from this pack; all other parts stay unset, which is what
        // limits the restored app to these parts.
        new ThemeApplyState(app).setPackage(ThemeItem.Icon, pkg);
        new ThemeApplyState(app).setPackage(ThemeItem.SystemColor, pkg);
        Intent restored = packageIntent("com.teltario.intent.action.APP_RESTORED", "com.teltario.launcher");
        // The broadcast carries a package: uri, which the manifest filter takes.
        assertEquals(ClearDataReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(restored, 0).get(0).activityInfo.name);
        // Called directly, so the manifest filter check above is the only proof the system would
        // route this broadcast here.
        new ClearDataReceiver().onReceive(app, restored);
        Intent sent = ApplyThemeTest.themeChange(app);
        assertEquals(pkg, sent.getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
        // The expected scope is the OR of exactly two flag values, so any extra or missing bit
        // fails; changing which parts are applied changes both this value and the module set
        // below.
        assertEquals(4 | 128, sent.getIntExtra("com.teltario.themeapp.extra.APPLY_SCOPE", 0));
        assertEquals(new HashSet<>(List.of("com.teltario.launcher", "com.android.settings")),
                new HashSet<>(sent.getStringArrayListExtra("com.teltario.themeapp.extra.MODULES")));
    }

    @Test
    public void removedThirdPartyThemeFallsBackToDefaultWithPermission() throws Exception {
        // Drops any WorkManager instance left by an earlier test, so the startup provider below
        // initialises a fresh one against this test's application.
        WorkManagerImpl.setDelegate(null);
        // Runs androidx startup, which initialises WorkManager for the receiver's background work.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.teltario.themeapp.androidx-startup");
        // The fake service records each apply request in service.applied, which the assertions
        // below count.
        ThemeService service = ThemeServiceHost.register(app, true);
        String third = "com.example.thirdpartytheme";
        new ThemeApplyState(app).setAllPackage(third);
        Intent removed = packageIntent(Intent.ACTION_PACKAGE_REMOVED, third);

        try {
            new ActiveThirdPartyThemeChangeReceiver().onReceive(app, removed);
            // Reached only if the receiver returns without throwing, that is, if it did not check
            // the permission.
            fail("THEME_MANAGER is enforced");
        } catch (SecurityException expected) {
        }
        // From here on the permission check passes, so the calls below exercise the package and
        // replace filters.
        Shadows.shadowOf(app).grantPermissions("com.teltario.permission.THEME_MANAGER");
        // Another package's removal, or a removal that is part of a replace, changes nothing.
        new ActiveThirdPartyThemeChangeReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.other"));
        // A copy of the real removal intent that differs only by EXTRA_REPLACING, as the system
        // sends during an update.
        new ActiveThirdPartyThemeChangeReceiver().onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        // The empty check alone cannot prove that no work started, so the sleep gives any wrongly
        // queued apply time to reach the service first.
        Thread.sleep(200);
        assertTrue(service.applied.isEmpty());

        new ActiveThirdPartyThemeChangeReceiver().onReceive(app, removed);
        // The apply arrives asynchronously, so this polls instead of asserting at once.
        Screens.until(() -> !service.applied.isEmpty());
        // Resets WorkManager again, so this test's instance does not reach later tests.
        WorkManagerImpl.setDelegate(null);
        // Exactly one apply shows that the two ignored broadcasts queued nothing that ran late.
        assertEquals(1, service.applied.size());
        assertEquals(DEFAULT, new ThemeApplyState(app).getAllPackage());
    }

    @Test
    public void iconAndTileShowOnlyOnRogDevices() {
        PackageManager pm = app.getPackageManager();
        ComponentName alias = new ComponentName(app, "com.teltario.themeapp.ThemeAppActivityAlias");
        ComponentName tile = new ComponentName(app, ThemeTileService.class);
        // With the system feature absent, a boot broadcast disables both the launcher alias and
        // the tile.
        new HideIconReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(tile));
        assertTrue(HideIconReceiver.companion.isAppIconHidden(app));

        // Turning the feature on and sending a package-replaced broadcast must reverse both
        // settings and the hidden flag.
        Shadows.shadowOf(pm).setSystemFeature("asus.software.zenui.rog", true);
        new HideIconReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(tile));
        assertFalse(HideIconReceiver.companion.isAppIconHidden(app));
    }
}
