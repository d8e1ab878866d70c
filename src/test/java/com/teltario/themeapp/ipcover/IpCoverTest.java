/*
 * Sends bumper-detection intents to IpCoverReceiver and checks the recorded cover theme and the
 * posted notifications. In the first test a pack file exists and the package manager reports it
 * without a signing certificate, so detection records the theme and posts one notification.
 * Opening that notification's intent starts IpCoverActivity, and confirming its apply dialog
 * deletes the pack, shows the delete-theme dialog and applies nothing. The other tests cover
 * detection with no pack, error states that post and then clear a notification, and a cover whose
 * theme is already applied.
 */
package com.teltario.themeapp.ipcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.dialog2.ApplyDialogFragment;
import app.store.fragment.ThemeDialogFragment;
import app.support.ApplyThemeTest;
import com.teltario.themeservice.ThemeService;
import app.support.FileUtils;
import app.system.SystemTheme;
import app.theme.ThemeApplyState;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.ThemeServiceHost;

/** A detected IP cover case offers its theme through a notification and the cover screen. */
@RunWith(RobolectricTestRunner.class)
public class IpCoverTest {
    /**
     * Ends with the vendor_id and theme_id that detect() sends, and the tests expect detection to
     * record exactly this package.
     */
    static final String IP = "com.teltario.themes.bumper.ipAB12";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void detect(int state) {
        // Calls the receiver directly with the state under test; vendor and theme ids are fixed.
        new IpCoverReceiver().onReceive(app, new Intent("com.teltario.themeapp.BUMPER_DETECTED")
                .putExtra("bumper_state", state).putExtra("vendor_id", "AB").putExtra("theme_id", "12"));
    }

    @Test
    public void detectedCoverOffersThemeAndUnsignedPackIsRejected() throws Exception {
        ThemeService service = ThemeServiceHost.register(app, true);
        File pack = FileUtils.INSTANCE.getThemeZipFile(app, IP);
        // A small stub written so the pack file exists; its content is read only through the
        // shadowed archive info below.
        try (FileOutputStream out = new FileOutputStream(pack)) {
            out.write(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        // What the platform's archive parser reads from the pack; it carries no signing certificate.
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = IP;
        parsed.applicationInfo = new ApplicationInfo();
        // Makes the package manager return this parsed info for the pack's path, with no
        // signatures set.
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(pack.getAbsolutePath(), parsed);
        detect(1);
        assertEquals(IP, SystemTheme.getIpCoverTheme(app));
        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());

        // Tapping the notification opens the cover screen, which asks to apply the cover's theme.
        Intent open = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(IP, open.getStringExtra("package_name"));
        IpCoverActivity activity = Robolectric.buildActivity(IpCoverActivity.class, open).setup().get();
        // Runs posted and delayed UI tasks so the activity can show its apply dialog.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Screens.until(() -> activity.getSupportFragmentManager().findFragmentByTag(ApplyDialogFragment.TAG) != null);
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ApplyDialogFragment.TAG);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the background apply work before the outcome is checked.
        ApplyThemeTest.settle();

        // The pack is not signed with the theme certificate: it is deleted and reported, and nothing
        // reaches the theme service.
        assertFalse(pack.exists());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ThemeDialogFragment.DialogType.DELETE_THEME.name()));
        assertTrue(service.applied.isEmpty());
    }

    @Test
    public void detectionWithoutPackOrWithErrorPostsOnlyErrors() {
        // Without a pack file, detection records no cover theme and posts nothing.
        detect(1);
        assertNull(SystemTheme.getIpCoverTheme(app));
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        // State -3 posts one notification; the following -1 leaves none, so that notification is
        // removed.
        detect(-3);
        assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());
        detect(-1);
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void appliedCoverThemeIsRecordedWithoutNotification() throws Exception {
        // An empty pack file is enough here, because the theme is already applied and no apply
        // runs.
        new FileOutputStream(FileUtils.INSTANCE.getThemeZipFile(app, IP)).close();
        // Marking IP as applied makes detection record the cover theme without posting a
        // notification.
        new ThemeApplyState(app).setAllPackage(IP);
        detect(1);
        assertEquals(IP, SystemTheme.getIpCoverTheme(app));
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
