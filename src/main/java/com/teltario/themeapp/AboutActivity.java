/*
 * Hosts the about screen: it inflates the layout, locks phone-mode devices to portrait, sets up a
 * back-only toolbar and places an AboutPreferenceFragment in the content frame. As the dialog
 * listener, it forwards each dialog dismissal to that fragment so the fragment can re-enable the
 * preference that opened the dialog.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.teltario.themeapp.util.ThemeDialogFragment;
import com.teltario.themeapp.util.ThemeUtils;
import com.teltario.themeapp.util.menu.ToolbarProcessor;

public class AboutActivity extends Activity implements ThemeDialogFragment.DialogEventListener {

    /**
     * Set in onCreate. onDialogDismissed dereferences it, so a dismissal callback must not arrive
     * before onCreate has run.
     */
    private AboutPreferenceFragment mAboutPreferenceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.asus_theme_chooser_activity_about);

        if (ThemeUtils.isPhoneMode(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.about_activity_toolbar);
        toolbar.setTitle(R.string.asus_theme_chooser_menu_about);
        ToolbarProcessor.initBackOnlyToolbar(toolbar);

        // Display the fragment as the main content.
        mAboutPreferenceFragment = new AboutPreferenceFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mAboutPreferenceFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as the home item and is handled like the system
            // back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDialogDismissed() {
        mAboutPreferenceFragment.onDialogDismissed();
    }
}
