/*
 * Drives whole-theme applies on a Robolectric main activity and checks each place the apply
 * reaches: the theme service, the broadcasts, the stored apply state and the cover screen. Each
 * test registers a theme service host, builds the activity, calls ThemeApplier and then runs
 * settle so queued and delayed work finishes before anything is asserted. The static settle and
 * themeChange helpers are shared with the other apply tests. The later tests change one condition
 * each (a corrupt pack, car mode, a disabled service, a refused bind) and check which effects
 * still happen.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.lanradex.ApplyLanraDexActivity;
import com.teltario.themeapp.testing.ContentFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import app.theme.ThemeApplyState;
import com.teltario.themeapp.testing.ThemeServiceHost;
import com.teltario.themeservice.ThemeService;

/** Full theme apply through the system theme service. */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {
    /**
     * The package applied in most tests; the stored apply state must also record it as the package
     * for all parts.
     */
    static final String DEFAULT = "com.teltario.res.defaulttheme";

    /** Runs the checker's coroutine, the 1.5 s handler delay and the apply callback. */
    public static void settle() throws InterruptedException {
        // Each of the 20 rounds sleeps 20 ms of real time and then idles 200 ms of looper time, so
        // about 0.4 s of wall time and 4 s of virtual time pass in total; the sleeps give
        // background threads time to post, and the idling runs what they posted along with
        // anything delayed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    public static Intent themeChange(Application app) {
        Intent found = null;
        // Keeps the last matching broadcast rather than the first, so a test that applies twice
        // sees the newest theme change; returns null if none was sent.
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.teltario.themeapp.THEME_CHANGE".equals(i.getAction())) found = i;
        }
        return found;
    }

    private Application app;
    private ThemeService service;
    private ContentFixture fixture;
    private ActivityController<ThemeAppActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fixture = new ContentFixture();
        // Registered before the activity is built; the returned service records each int array it
        // is asked to apply in its applied list.
        service = ThemeServiceHost.register(app, true);
        controller = Robolectric.buildActivity(ThemeAppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        fixture.close();
    }

    @Test
    public void appliesThemeThroughThemeServiceAndCover() throws Exception {
        List<String> applied = new ArrayList<>();
        // Records the packageName extra of every apply-done broadcast, so the test can check that
        // exactly one arrived and which package it named.
        BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applied.add(intent.getStringExtra("packageName"));
            }
        }, new IntentFilter("com.teltario.themeapp.THEME_APPLIED"));

        new ThemeApplier(activity).applyThemeWithOptions(DEFAULT, null, "Default", 0, false, -1, null);
        settle();

        // The theme service got the colors (none in the default theme) in day mode.
        assertEquals(1, service.applied.size());
        // One service call with five ints, where only the second is 1.
        assertArrayEquals(new int[]{0, 1, 0, 0, 0}, service.applied.get(0));
        // The theme change is addressed to the launcher package and names the applied package; the
        // stored state then lists that package for the whole theme.
        Intent change = themeChange(app);
        assertEquals("com.teltario.launcher", change.getPackage());
        assertEquals(DEFAULT, change.getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
        assertEquals(DEFAULT, new ThemeApplyState(app).getAllPackage());
        assertEquals(List.of(DEFAULT), applied);

        // The cover waits for the launcher's apply-end broadcast, then goes home.
        Intent cover = Shadows.shadowOf(activity).getNextStartedActivity();
        // The cover is built from the exact intent that was started, so it gets the same extras
        // and registers for the end broadcast before that broadcast is sent.
        assertEquals(ApplyLanraDexActivity.class.getName(), cover.getComponent().getClassName());
        ActivityController<ApplyLanraDexActivity> coverScreen = Robolectric.buildActivity(ApplyLanraDexActivity.class, cover).setup();
        app.sendBroadcast(new Intent("asus.intent.action_APPLY_ICON_END"));
        // Two seconds of looper time deliver the broadcast and run any delayed step the cover
        // posts; after that the cover must be finishing and must have started the home screen.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(coverScreen.get().isFinishing());
        Intent home = Shadows.shadowOf(coverScreen.get()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void tamperedPackIsDeletedAndReported() throws Exception {
        // The pack file holds plain text instead of a signed archive, so the check before applying
        // must reject it.
        String pkg = "com.teltario.themes.th00000000009";
        File pack = FileUtils.INSTANCE.getThemeZipFile(app, pkg);
        try (FileOutputStream out = new FileOutputStream(pack)) {
            out.write("not a signed pack".getBytes());
        }

        // A rejected pack is deleted and the delete-theme dialog shows; no later step runs: no
        // service call, no cover activity, no theme-change broadcast.
        new ThemeApplier(activity).applyThemeByPackage(pkg, "Tampered", 0);
        settle();

        assertFalse(pack.exists());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ThemeDialogFragment.DialogType.DELETE_THEME.name()));
        assertTrue(service.applied.isEmpty());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNull(themeChange(app));
    }

    @Test
    public void carModeOrDisabledServiceSkipsThemeService() throws Exception {
        // In car mode the apply must not reach the theme service.
        Shadows.shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        new ThemeApplier(activity).applyThemeByPackage(DEFAULT, "Default", 1);
        settle();
        assertTrue(service.applied.isEmpty());

        Shadows.shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        // The second registration passes false, and the service it returns is the one checked; the
        // theme change must still be broadcast.
        ThemeService disabled = ThemeServiceHost.register(app, false);
        new ThemeApplier(activity).applyThemeByPackage(DEFAULT, "Default", 1);
        settle();
        assertTrue(disabled.applied.isEmpty());
        // The rest of the apply still goes out to the apps.
        assertEquals(DEFAULT, themeChange(app).getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
    }

    @Test
    public void refusedBindStillSendsThemeChange() throws Exception {
        // Robolectric refuses binds to this component, so the service never receives colours, yet
        // the theme-change broadcast must still go out.
        Shadows.shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.teltario.themeservice", "com.teltario.themeservice.ThemeService"));
        new ThemeApplier(activity).applyThemeByPackage(DEFAULT, "Default", 1);
        settle();
        assertTrue(service.applied.isEmpty());
        assertEquals(DEFAULT, themeChange(app).getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
    }
}
