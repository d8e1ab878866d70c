/*
 * Exercises the module dialog that applies only the checked parts of a theme, and the
 * restore-default dialog. The helpers show a dialog fragment, idle the main looper so its
 * AlertDialog exists, and click its buttons. After each click, settle runs the rest of the apply.
 * A partial apply must reach the apps through the theme-change broadcast and per-part state. The
 * restore dialog must run a full apply through the service.
 */
package app.wallpaper.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;

import java.util.HashSet;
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

import app.product.RestoreDefaultDialogFragment;
import app.support.ApplyThemeTest;
import com.teltario.themeservice.ThemeService;
import app.theme.ThemeApplyState;
import app.theme.ThemeInstaller.ApplyOption;
import app.theme.ThemeItem;
import com.teltario.themeapp.testing.ThemeServiceHost;

/** Partial (mixed) apply from the module dialog, and restore to the default theme. */
@RunWith(RobolectricTestRunner.class)
public class MixedApplyTest {
    static final String DEFAULT = "com.teltario.res.defaulttheme";
    private Application app;
    private ContentFixture fixture;
    private ThemeService service;
    private ActivityController<ThemeAppActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fixture = new ContentFixture();
        service = ThemeServiceHost.register(app, true);
        controller = Robolectric.buildActivity(ThemeAppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        fixture.close();
    }

    /**
     * The looper is idled so the fragment's dialog is created before it is read; the cast assumes
     * the fragment builds an AlertDialog.
     */
    private AlertDialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Offers the given options as the dialog's rows, in the order passed, all for the default
     * theme.
     */
    private AlertDialog showMixed(ApplyOption... options) {
        return show(ApplyThemeDialogFragment.Companion.newInstance(DEFAULT, "Default", List.of(options)));
    }

    /**
     * Idles after the click so the work the click handler posts runs before the test goes on.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliesOnlyCheckedParts() throws Exception {
        AlertDialog dialog = showMixed(ApplyOption.Icon, ApplyOption.SystemColor, ApplyOption.Sound);
        ListView list = dialog.findViewById(R.id.mixed_item_list);
        // Row 2 is Sound, and clicking it unchecks it. The assertions that follow expect Icon and
        // SystemColor to be applied without Sound: scope bits 4 and 128, the launcher and settings
        // modules, and no Sound entry in the state.
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ApplyThemeTest.settle();

        Intent sent = ApplyThemeTest.themeChange(app);
        assertEquals(DEFAULT, sent.getStringExtra("com.teltario.themeapp.extra.PACKAGE_NAME"));
        assertEquals(4 | 128, sent.getIntExtra("com.teltario.themeapp.extra.APPLY_SCOPE", 0));
        assertEquals(new HashSet<>(List.of("com.teltario.launcher", "com.android.settings")),
                new HashSet<>(sent.getStringArrayListExtra("com.teltario.themeapp.extra.MODULES")));
        // A partial apply stores a package for each part and leaves the whole-theme package unset.
        ThemeApplyState state = new ThemeApplyState(app);
        assertNull(state.getAllPackage());
        assertEquals(DEFAULT, state.getPackageMap().get(ThemeItem.Icon));
        assertFalse(state.getPackageMap().containsKey(ThemeItem.Sound));
        // A partial apply goes to the apps only, not to the theme service.
        assertTrue(service.applied.isEmpty());
    }

    @Test
    public void uncheckingEverythingDisablesApply() {
        AlertDialog dialog = showMixed(ApplyOption.Icon);
        ListView list = dialog.findViewById(R.id.mixed_item_list);
        // The only row gets unchecked, so the apply button must be disabled.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void lockscreenPartAsksBeforeStoppingSlideshowAndDeclineCancels() throws Exception {
        // With this secure setting at 2, the lockscreen part asks before the apply. Declining with
        // the negative button must cancel everything, so no theme change is sent.
        Settings.Secure.putInt(app.getContentResolver(), "asus_wallpaper_option_setting", 2);
        click(showMixed(ApplyOption.LockscreenWallpaper, ApplyOption.Icon), DialogInterface.BUTTON_POSITIVE);
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SlideshowTurnOffDialogFragment");
        assertNotNull(ask);
        click((AlertDialog) ask.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        ApplyThemeTest.settle();
        assertNull(ApplyThemeTest.themeChange(app));
    }

    @Test
    public void restoreDefaultDialogAppliesDefaultTheme() throws Exception {
        // The state starts with another package's icon; confirming the restore must run one full
        // apply through the service and record the default package for all parts.
        new ThemeApplyState(app).setPackage(ThemeItem.Icon, "com.teltario.themes.th00000000001");
        click(show(new RestoreDefaultDialogFragment()), DialogInterface.BUTTON_POSITIVE);
        ApplyThemeTest.settle();
        assertEquals(1, service.applied.size());
        assertEquals(DEFAULT, new ThemeApplyState(app).getAllPackage());
    }
}
