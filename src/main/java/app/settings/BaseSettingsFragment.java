/*
 * Common base for the preference pages. A subclass names its preference XML and title resource;
 * the base adds that XML in onCreate, paints the list root with the theme background colour and
 * applies insets, then sets the activity title on each resume.
 */
package app.settings;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import app.theme.ThemeUtils;
import res.drawable.InsetsHelper;

abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    protected abstract int getTitleRes();

    protected abstract int getPreferencesXml();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here rather than in onCreatePreferences, so subclasses can look up their
        // preferences right after super.onCreate returns.
        addPreferencesFromResource(getPreferencesXml());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            root.setBackground(new ColorDrawable(ThemeUtils.backgroundColor(getActivity())));
            InsetsHelper.applyInsets(this, root);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    private void updateTitle() {
        Activity activity = getActivity();
        // A title resource of 0 leaves the current activity title unchanged.
        if (activity != null && getTitleRes() != 0) {
            activity.setTitle(getTitleRes());
        }
    }
}
