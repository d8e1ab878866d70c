/*
 * Hosts the settings page and the about and policy pages in one content frame, under a collapsing
 * toolbar whose title follows the activity title. showPage replaces the frame's fragment and
 * pushes every page except settings onto the back stack, so settings is the root. Back, from the
 * system or from the toolbar's home button, pops one entry when any exist and otherwise defers to
 * the superclass. A back-stack listener restores the settings title whenever the stack becomes
 * empty.
 */
package com.teltario.themeapp;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.store.fragment.ThemeDialogFragment;

import app.settings.AboutFragment;
import app.settings.PageType;
import app.settings.PolicyFragment;
import app.settings.SettingsFragment;

/**
 * Activity hosting the settings, about and policy pages.
 */
public class SettingsActivity extends ThemedActivity implements ThemeDialogFragment.DialogListener {
    private CollapsingToolbarLayout collapsingToolbar;

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // collapsingToolbar stays null until onCreate assigns it, so a title set earlier only
        // reaches the base activity.
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(this.getString(titleId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(title);
        }
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener2 = () -> {
        this.updateTitle();
    };

    private void updateTitle() {
        // The title is reset only on return to the root; while a pushed page is showing, the title
        // stays as last set.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle(PageType.SETTINGS.getTitleRes());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = this.findViewById(R.id.settings_toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onBackInvoked() {
        FragmentManager manager = this.getSupportFragmentManager();
        // Pages above the root are popped one at a time, and leaving the root itself goes to the
        // superclass.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackInvoked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.asus_theme_chooser_activity_settings);
        this.collapsingToolbar = this.findViewById(R.id.collapsing_toolbar);
        this.setupToolbar();
        // On recreation the fragment manager restores the previous fragments, so the settings page
        // is added only on first creation.
        if (savedInstanceState == null) {
            this.showPage(PageType.SETTINGS);
        }
        // The listener is added on every creation and removed in onDestroy, so each instance holds
        // exactly one registration.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener2);
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener2);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow follows the same path as back, including leaving from the
            // root.
            this.onBackInvoked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPage(PageType type) {
        Fragment fragment;
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        switch (type) {
            case ABOUT:
                fragment = new AboutFragment();
                // About and policy pages go on the back stack, so back returns to the page beneath
                // them.
                transaction.replace(R.id.settings_content_frame, fragment, type.getTag()).addToBackStack(null);
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                // Settings is not put on the back stack, so back from it reaches the superclass
                // through onBackInvoked.
                transaction.replace(R.id.settings_content_frame, fragment, type.getTag());
                break;
            case USE_NOTICE:
            case PRIVACY_POLICY:
            case DIGITAL_TERMS:
                fragment = new PolicyFragment();
                transaction.replace(R.id.settings_content_frame, fragment, type.getTag()).addToBackStack(null);
                break;
        }
        transaction.setTransition(4099).commit();
    }

    @Override
    public void onDialogDismissed() {
        // After a dialog closes, the about page is told it is showing again, but only if the
        // fragment under the ABOUT tag is an AboutFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PageType.ABOUT.getTag());
        if (fragment instanceof AboutFragment) {
            AboutFragment aboutFragment = (AboutFragment) fragment;
            aboutFragment.onPageShown();
        }
    }
}
