/*
 * Builds the about preference list from XML and fills the version entry's summary with this
 * package's versionName. Clicking the license entry opens an EULA dialog. That entry stays
 * disabled while the dialog is up and is re-enabled when the host activity reports the dismissal
 * through onDialogDismissed, so repeated taps cannot stack a second dialog.
 */
package com.teltario.themeapp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.teltario.themeapp.util.ThemeDialogFragment;

public class AboutPreferenceFragment extends PreferenceFragment {
    private static final String APP_VERSION = "app_version";
    private static final String APP_LICENSE = "use_license";

    private Preference mVersionPref;
    private Preference mEulaPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);

        initUI();
    }

    private void initUI() {
        mVersionPref = findPreference(APP_VERSION);
        // Looking up the app's own package is not expected to fail; if it does, the stack trace is
        // printed and the version summary is left unchanged.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
            mVersionPref.setSummary(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mEulaPref = findPreference(APP_LICENSE);
        mEulaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mEulaPref.setEnabled(false);
                ThemeDialogFragment.newDialog(
                        ThemeDialogFragment.DIALOG_TYPE.EULA, null, null)
                        .show(getFragmentManager(), ThemeDialogFragment.DIALOG_TYPE.EULA.name());
                // Returning false leaves the click unhandled, so the preference's default click
                // handling still runs after the dialog is shown.
                return false;
            }
        });
    }

    public void onDialogDismissed() {
        if (mEulaPref != null) {
            mEulaPref.setEnabled(true);
        }
    }
}
