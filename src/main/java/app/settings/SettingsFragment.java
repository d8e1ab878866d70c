/*
 * Main settings page built from a preference XML. One entry opens the system notification settings
 * for this app, another asks the hosting SettingsActivity to show the About page, and each resume
 * logs a Settings screen view.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.Preference;

import com.teltario.themeapp.R;
import com.teltario.themeapp.SettingsActivity;

import analytics.tracking.EventTracker;

/**
 * 設定頁面
 */
public class SettingsFragment extends BaseSettingsFragment {

    @Override
    public int getTitleRes() {
        return PageType.SETTINGS.getTitleRes();
    }

    @Override
    public int getPreferencesXml() {
        return R.xml.settings_preferences_oreo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lookups are null-checked, so an XML without the entry just leaves it with no
        // handler.
        Preference showNotification = findPreference(getString(R.string.key_show_notification));
        if (showNotification != null) {
            showNotification.setOnPreferenceClickListener(preference -> openNotificationSettings(preference));
        }

        // 關於
        Preference about = findPreference(getString(R.string.key_show_about));
        if (about != null) {
            about.setOnPreferenceClickListener(preference -> openAboutPage(preference));
        }
    }

    private boolean openNotificationSettings(Preference preference) {
        if (getActivity() != null) {
            // Passes this app's package name so the system notification settings open on this
            // app's page.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            startActivity(intent);
        }

        // Returning true marks the click handled even when no activity is attached and nothing
        // opens.
        return true;
    }

    /**
     * Only a SettingsActivity host can switch pages; under any other host the click is consumed
     * with no effect.
     */
    private boolean openAboutPage(Preference preference) {
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).showPage(PageType.ABOUT);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.logScreenView(this, "Settings");
    }

}
