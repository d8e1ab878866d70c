/*
 * Hosts either a local theme list or one theme's detail page in a single fragment container,
 * choosing by whether a theme id or package is remembered. The selection lives in themeId and
 * themePackage, survives recreation through the saved-instance bundle, and is cleared when the
 * list is shown, so Back first returns from detail to list and then leaves. Until network use is
 * permitted, a non-cancelable setup dialog gates the first page; once permitted, every resume
 * rebuilds the current page. A theme change reported by ThemeManager recreates the activity, and
 * the listener and broadcast receiver registered in onCreate are removed in onDestroy.
 */
package com.teltario.themeapp.lite;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeBroadcastReceiver;
import com.teltario.themeapp.theme.ThemeManager;
import com.teltario.themeapp.theme.ThemePalette;
import com.teltario.themeapp.theme.ThemeUtils;
import com.teltario.themeapp.ui.detailpage.ThemeDetailFragment;

import dialog.ThemeDialogs;

import app.catalog.Product.ProductType;
import app.cta.CtaDialogFragment;
import app.cta.CtaManager;
import app.support.UiHelper;
import app.themes.ui.LocalThemesFragment;

public class LiteThemeActivity extends FragmentActivity implements ThemeDialogs.OnThemeListRequest {
    /**
     * Either value being non-empty counts as a selection; both null means the list page is the
     * current page.
     */
    private String themeId = null, themePackage = null;
    private ThemePalette palette;

    /**
     * Set once in onCreate from the network permission; the positive setup button does not change
     * it, so in that case the page comes from the click, not from onResume.
     */
    private boolean refreshOnResume;

    /**
     * recreate() reruns onCreate, which rereads the palette and theme style; the selection is
     * carried over through onSaveInstanceState.
     */
    private ThemeManager.ThemeChangeListener themeChangeListener = new ThemeManager.ThemeChangeListener() {
        @Override
        public void onThemeChanged(ThemePalette palette) {
            recreate();
        }
    };

    private BroadcastReceiver themeBroadcastReceiver = new ThemeBroadcastReceiver();

    private class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button continues; any other button value closes the activity.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Record setup completion
                    CtaManager.allowNetwork(LiteThemeActivity.this);

                    // Show current page
                    showCurrentPage();
                    break;

                default:
                    // Exit app
                    finish();
                    break;
            }
        }
    }

    private void showCurrentPage() {
        if (hasThemeSelection()) {
            showThemeDetail(themeId, themePackage);
        } else {
            showThemeList();
        }
    }

    private boolean hasThemeSelection() {
        // Example: themeId null with themePackage "x" still counts as a selection and opens the
        // detail page.
        return !TextUtils.isEmpty(themeId) || !TextUtils.isEmpty(themePackage);
    }

    public void showThemeDetail(String theme, String package_name) {
        themeId = theme;
        themePackage = package_name;

        // replace swaps out whatever fragment is in the container, so repeated calls from onResume
        // do not stack pages.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                ThemeDetailFragment.Companion.newInstance(themeId, themePackage,
                        ProductType.Theme, ThemeDetailFragment.ProductSource.Me, null)).commit();

        UiHelper.useDefaultStatusBar(this);
    }

    public void showThemeList() {
        // Clearing the selection here is what lets the next Back press fall through to the default
        // handling instead of reopening the list.
        themeId = null;
        themePackage = null;

        UiHelper.prepareStatusBar(this);
        UiHelper.setupWindow(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new LocalThemesFragment()).commit();

        UiHelper.applyStatusBar(this);
        // A zero background color means the palette has none, so the status bar falls back to the
        // default.
        if (palette.hasBackground()) {
            UiHelper.setStatusBarColor(this, palette.getBackgroundColor());
        } else {
            UiHelper.useDefaultStatusBar(this);
        }
    }

    @Override
    public void onThemeListRequested() {
        showThemeList();
    }

    @Override
    public void onBackPressed() {
        if (hasThemeSelection()) {
            showThemeList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Palette and theme style are applied before super.onCreate and setContentView so inflated
        // views and the window pick them up.
        palette = ThemeUtils.getPalette(this);
        setTheme(ThemeUtils.getThemeStyle(this));

        getTheme().applyStyle(R.style.NoActionBarStyle, true);

        if (palette.hasBackground()) {
            getWindow().getDecorView().setBackgroundColor(palette.getBackgroundColor());
        }
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start with no selection, which leads to the list page.
        if (savedInstanceState != null) {
            themeId = savedInstanceState.getString("themeId");
            themePackage = savedInstanceState.getString("themePackage");
        }

        setContentView(R.layout.asus_lite_activity_layout);

        ThemeManager.getInstance(this).addListener(themeChangeListener);
        BroadcastHelper.getInstance(this).registerReceiver(themeBroadcastReceiver, ThemeBroadcastReceiver.getIntentFilter());

        refreshOnResume = CtaManager.isNetworkPermitted(this);
        if (!refreshOnResume) {
            // After recreation the fragment manager may already hold the dialog under this tag; it
            // gets a fresh click listener instead of a second dialog being shown.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CtaDialogFragment.TAG);
            if (fragment instanceof CtaDialogFragment) {
                ((CtaDialogFragment) fragment).setClickListener(new ConfirmClickListener());
            } else {
                // Setup not complete yet. Show setup dialog.
                CtaDialogFragment setupDialogFragment = CtaDialogFragment.newInstance();
                // Not cancelable, so the user must press a button, which either permits network
                // use or finishes the activity.
                setupDialogFragment.setCancelable(false);
                setupDialogFragment.setClickListener(new ConfirmClickListener());
                setupDialogFragment.show(getSupportFragmentManager(), CtaDialogFragment.TAG);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("themeId", themeId);
        outState.putString("themePackage", themePackage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance(this).removeListener(themeChangeListener);
        BroadcastHelper.getInstance(this).unregisterReceiver(themeBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When permitted, each resume replaces the container fragment with the current page.
        if (refreshOnResume)
            showCurrentPage();
    }
}
