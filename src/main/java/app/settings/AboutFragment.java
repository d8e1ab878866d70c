/*
 * Builds the About settings page from a preference XML, shows the app version as a summary, and
 * routes clicks on its legal entries. A click whose title matches the use notice, privacy policy
 * or digital terms page asks the hosting SettingsActivity to show that page. Any other clicked
 * entry hides this screen and opens the EULA dialog instead. The screen stays hidden until
 * onPageShown makes it visible again, and onResume logs the About screen view only while it is
 * visible.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.teltario.themeapp.R;
import com.teltario.themeapp.SettingsActivity;

import analytics.tracking.EventTracker;
import app.store.fragment.ThemeDialogFragment;
import app.support.ApkUtils;

public class AboutFragment extends BaseSettingsFragment implements Preference.OnPreferenceClickListener {

    /**
     * Root preference screen, captured in addLinks and null until onCreate has run; its visibility
     * tracks whether the EULA dialog has taken over the page.
     */
    private PreferenceScreen screen;

    @Override
    public int getTitleRes() {
        return PageType.ABOUT.getTitleRes();
    }

    @Override
    public int getPreferencesXml() {
        return R.xml.about_preferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addLinks();
    }

    private void addLinks() {
        // Called from onCreate after the base class has added the preference XML, so the keyed
        // preferences below already exist and can be found.
        screen = getPreferenceScreen();

        Preference version = findPreference(getString(R.string.key_use_version));
        String versionName = ApkUtils.getVersionName(getActivity());
        version.setSummary(versionName);

        // The four legal entries share this fragment as their click listener; onPreferenceClick
        // tells them apart by displayed title, not by key.
        findPreference(getString(R.string.key_use_license)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_use_terms_of_use_notice)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_use_privacy_policy)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_use_digital_terms)).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (getActivity() instanceof SettingsActivity) {
            // Routing compares the clicked entry's title with the page's title string, so entry
            // titles in the XML must equal these PageType titles for a page to open.
            if (TextUtils.equals(preference.getTitle(), getString(PageType.USE_NOTICE.getTitleRes()))) {
                ((SettingsActivity) getActivity()).showPage(PageType.USE_NOTICE);
                EventTracker.logScreenView(this, "Use Notice Page");

            } else if (TextUtils.equals(preference.getTitle(), getString(PageType.PRIVACY_POLICY.getTitleRes()))) {
                ((SettingsActivity) getActivity()).showPage(PageType.PRIVACY_POLICY);
                EventTracker.logScreenView(this, "Privacy Policy Page");

            } else if (TextUtils.equals(preference.getTitle(), getString(PageType.DIGITAL_TERMS.getTitleRes()))) {
                ((SettingsActivity) getActivity()).showPage(PageType.DIGITAL_TERMS);
                EventTracker.logScreenView(this, "Digital Terms Page");
            } else {
                // Entries whose title matches no page, such as the license entry, end up here;
                // hiding the screen keeps onResume from logging the About view while the dialog is
                // up.
                screen.setVisible(false);

                ThemeDialogFragment.DialogType eula = ThemeDialogFragment.DialogType.EULA;
                ThemeDialogFragment.newInstance(eula, null, 0, null).show(getActivity().getSupportFragmentManager(), eula.name());
                EventTracker.logScreenView(this, "EULA Page");

                // Returning false reports this click as not handled, unlike the page branches,
                // which fall through to true.
                return false;
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (screen != null && screen.isVisible()) {
            EventTracker.logScreenView(this, "About Page");
        }
    }

    public void onPageShown() {
        if (screen != null) {
            screen.setVisible(true);
            EventTracker.logScreenView(this, "About Page");
        }
    }
}
