/*
 * Runs the store and the theme cover screen on a device whose SKU property reads CN, with a theme
 * archive registered for the cover's package. The test first checks that the store activity
 * finishes at start. It then checks that the cover shows the forced consent before any apply
 * dialog and that declining finishes it without storing consent. Agreeing stores the consent in
 * shared preferences, so a later cover goes straight to the apply dialog. Consent carries over
 * between the three cover activities in the one test, so their order matters.
 */
package app.cta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import app.dialog2.ApplyDialogFragment;
import app.support.FileUtils;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ipcover.IpCoverActivity;
import store.ConfirmDialogFragment;
import com.teltario.themeapp.testing.Screens;

/** The network consent on China-carrier devices, where the store closes and the cover screen asks first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the carrier is read once when the app starts, so it is set first
public class ConsentTest {
    /**
     * Package the cover screen is opened for; setUp registers an archive under this name.
     */
    private static final String IP = "com.teltario.themes.bumper.ipAB12";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must run before getApplication below: with the lazy application, the app is created only
        // on that call and reads the carrier then.
        ShadowSystemProperties.override("ro.vendor.build.asus.sku", "CN");
        app = RuntimeEnvironment.getApplication();
        File pack = FileUtils.INSTANCE.getThemeZipFile(app, IP);
        // An empty file on disk is enough, because the shadow package manager answers for this
        // path with the PackageInfo built below, which names IP, instead of parsing the archive.
        new FileOutputStream(pack).close();
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = IP;
        parsed.applicationInfo = new ApplicationInfo();
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(pack.getAbsolutePath(), parsed);
    }

    private DialogFragment waitFor(FragmentActivity activity, String tag) throws InterruptedException {
        // Blocks until a fragment with the tag is attached; Screens.until decides how long it
        // waits.
        Screens.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the checks that follow see
        // finish or recreate already applied.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private IpCoverActivity openCover() {
        // The package_name extra tells the cover which pack it is for; each call builds and sets
        // up a fresh activity.
        return Robolectric.buildActivity(IpCoverActivity.class, new Intent().putExtra("package_name", IP)).setup().get();
    }

    @Test
    public void coverAsksConsentFirstAndStoreCloses() throws Exception {
        assertTrue(Robolectric.buildActivity(ThemeAppActivity.class).setup().get().isFinishing());

        // Declining the forced consent closes the cover screen without offering the theme.
        IpCoverActivity declined = openCover();
        DialogFragment ask = waitFor(declined, ConfirmDialogFragment.TAG);
        assertNotNull(ask);
        assertNull(declined.getSupportFragmentManager().findFragmentByTag(ApplyDialogFragment.TAG));
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
        // Declining leaves the permission unset, which is why the next cover asks again.
        assertFalse(CtaManager.isNetworkPermitted(app));

        // Agreeing stores the consent; from then on the cover offers its theme at once.
        IpCoverActivity agreed = openCover();
        press(waitFor(agreed, ConfirmDialogFragment.TAG), DialogInterface.BUTTON_POSITIVE);
        assertTrue(CtaManager.isNetworkPermitted(app));
        assertTrue(app.getSharedPreferences("preferences_cta", 0).getBoolean("preference_cta_allow_network_permission", false));
        IpCoverActivity again = openCover();
        assertNotNull(waitFor(again, ApplyDialogFragment.TAG));
        assertNull(again.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG));
    }
}
