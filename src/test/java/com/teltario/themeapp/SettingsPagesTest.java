/*
 * Drives the settings screens through their real entry point and follows the navigation between
 * pages. openSettings builds the activity from the intent the app itself fired, current reads
 * whatever fragment fills the content frame, and click presses a preference by its key resource.
 * Each test opens the settings, walks Settings to About to a web page and back, and checks titles,
 * loaded URLs, dialogs and outgoing intents. The last test checks the older framework-fragment
 * About page against the same version and licence behaviour.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AboutFragment;
import app.settings.PolicyFragment;
import app.settings.SettingsFragment;
import app.support.ThemeIntents;

/** Settings, about and the legal web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * Calling the ThemeIntents entry point and reusing the intent it started means the activity
     * gets the same extras a real launch would, and setup runs it through create, start and
     * resume.
     */
    private static SettingsActivity openSettings() {
        ThemeIntents.INSTANCE.openThemeSettings(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    /**
     * Clicks commit fragment transactions asynchronously, so the main looper is drained first;
     * without it the lookup would still return the page from before the click.
     */
    private static Fragment current(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_content_frame);
    }

    /**
     * The page must be a PreferenceFragmentCompat that holds the key, otherwise the cast or the
     * null preference fails the test at once.
     */
    private static void click(Fragment page, int keyRes) {
        Preference preference = ((PreferenceFragmentCompat) page).findPreference(page.getString(keyRes));
        preference.performClick();
    }

    @Test
    public void settingsAboutAndPrivacyPolicy() {
        SettingsActivity activity = openSettings();
        assertTrue(current(activity) instanceof SettingsFragment);

        click(current(activity), R.string.key_show_about);
        Fragment about = current(activity);
        assertTrue(about instanceof AboutFragment);
        // The version preference's summary is expected to carry the build's version name verbatim.
        assertEquals("0.1-SNAPSHOT", ((AboutFragment) about).findPreference(activity.getString(R.string.key_use_version)).getSummary());

        click(about, R.string.key_use_privacy_policy);
        Fragment policy = current(activity);
        assertTrue(policy instanceof PolicyFragment);
        WebView webView = policy.getView().findViewById(R.id.web_view_fragment_webview);
        // Both the expected URL and the expected title are read from the PageType resources, so
        // these checks follow whatever the resources hold.
        assertEquals(activity.getString(app.settings.PageType.PRIVACY_POLICY.getUrlRes()), shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(app.settings.PageType.PRIVACY_POLICY.getTitleRes()), activity.getTitle().toString());

        // Back returns to About, then to Settings with its own title.
        activity.onBackInvoked();
        assertTrue(current(activity) instanceof AboutFragment);
        // A second back leaves About and must also restore the Settings title, which the policy
        // page had replaced.
        activity.onBackInvoked();
        assertTrue(current(activity) instanceof SettingsFragment);
        assertEquals(activity.getString(app.settings.PageType.SETTINGS.getTitleRes()), activity.getTitle().toString());
    }

    /** A mail link on a device without a mail app leaves the page open instead of crashing. */
    @Test
    public void mailLinkWithoutMailAppKeepsPage() {
        SettingsActivity activity = openSettings();
        click(current(activity), R.string.key_show_about);
        click(current(activity), R.string.key_use_privacy_policy);
        WebView webView = current(activity).getView().findViewById(R.id.web_view_fragment_webview);
        // With checkActivities on, starting an intent that no installed activity handles throws,
        // which is how a device without a mail app looks here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client must swallow that failure and still report the link as handled, returning
        // true.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notificationSettingsLicenseAndDigitalTerms() {
        SettingsActivity activity = openSettings();
        click(current(activity), R.string.key_show_notification);
        // The notification preference leaves the app, so the intent is taken from the activity's
        // started-activity queue rather than from the fragment frame.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Settings is still in the frame, because the notification click started another activity
        // instead of replacing the page.
        click(current(activity), R.string.key_show_about);
        // The license opens the EULA dialog over a hidden About page, shown again once it closes.
        AboutFragment about = (AboutFragment) current(activity);
        click(about, R.string.key_use_license);
        // Drains the looper so the dialog fragment's show transaction is committed before it is
        // looked up by its "EULA" tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("EULA"));
        assertFalse(about.getPreferenceScreen().isVisible());
        // Calling onDialogDismissed directly is what brings the About screen back here; the dialog
        // itself is never dismissed.
        activity.onDialogDismissed();
        assertTrue(about.getPreferenceScreen().isVisible());

        // About is still the current fragment, since the EULA is shown as a dialog and not in the
        // content frame.
        click(current(activity), R.string.key_use_digital_terms);
        WebView webView = current(activity).getView().findViewById(R.id.web_view_fragment_webview);
        // The digital terms page loads a fixed address rather than one taken from a PageType
        // resource.
        assertEquals("https://cdn.example/Rel/App/ThemeData/ThemeApp/policy/terms.html", shadowOf(webView).getLastLoadedUrl());
    }

    /** The first generation's About page reads the same resource: the version, and the licence opens the EULA. */
    @Test
    public void oldAboutPageShowsVersionAndLicense() {
        // The older About activity uses the framework FragmentManager and android.preference, not
        // the AndroidX classes used above.
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        AboutPreferenceFragment about = (AboutPreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("0.1-SNAPSHOT", about.findPreference("app_version").getSummary());
        android.preference.Preference license = about.findPreference("use_license");
        // The click listener is invoked directly, so only the listener's own behaviour is
        // exercised.
        license.getOnPreferenceClickListener().onPreferenceClick(license);
        // Framework fragment transactions are flushed with executePendingTransactions instead of
        // idling the looper.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("EULA"));
        // While the EULA dialog is showing, the licence preference is disabled, so it cannot be
        // opened a second time.
        assertFalse(license.isEnabled());
    }
}
