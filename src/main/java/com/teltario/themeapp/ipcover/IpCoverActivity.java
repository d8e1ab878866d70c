/*
 * Shows a full-screen cover for one theme package and guides the user through applying it. launch
 * starts the activity in a new task with the package_name extra. onCreate finishes at once when
 * packageName is empty; otherwise it builds an ImageView as the background and calls loadTheme.
 * When onThemeLoaded fires, the activity shows a forced confirmation dialog or the apply dialog.
 * After a recreation with the theme already applied, it shows the applying dialog and calls
 * startApplyWait instead. onWallpaperApplied closes the applying dialog, returns to the launcher,
 * shows a toast and a notification, and calls finishAffinity.
 */
package com.teltario.themeapp.ipcover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import analytics.tracking.EventTracker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cta.CtaManager;
import app.dialog2.ApplyDialogFragment;
import app.dialog2.ApplyingDialogFragment;
import app.lanradex.LanraDexActivity;
import app.store.fragment.ThemeDialogFragment;
import app.support.AppLog;
import app.support.ThemeIntents;
import app.theme.ThemePack;

import com.teltario.themeapp.R;

import notification.NotificationHelper;

import store.ConfirmDialogFragment;

public class IpCoverActivity extends LanraDexActivity implements ThemeDialogFragment.DialogListener {

    private ImageView coverImage;

    /**
     * Holds an apply dialog that could not be shown yet. onResume shows it once and clears it.
     */
    private ApplyDialogFragment pendingFragment = null;
    private boolean themeApplied = false;

    /** Opens the cover page for a case theme, as the cover notification does. */
    public static void launch(Context context, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        context.startActivity(new Intent(context, IpCoverActivity.class)
                .putExtra("package_name", packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected ImageView getBackgroundView() {
        return coverImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!CtaManager.canUseNetwork(this)) {
            CtaManager.notifyCallbacks(this);
        }

        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }

        if (savedInstanceState != null) {
            themeApplied = savedInstanceState.getBoolean("already_apply_theme", false);
        }

        AppLog.debug(AppLog.LogTag.IpCover, "Show IP cover " + packageName + " " + themeApplied);

        // The ImageView is created before loadTheme because getBackgroundView returns it.
        coverImage = new ImageView(this);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(coverImage);

        loadTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventTracker.logScreenView(this, "IP cover Page");

        final FragmentManager fm = getSupportFragmentManager();
        // Showing is skipped when a dialog with the same tag already exists, so the apply dialog
        // is never shown twice.
        if (pendingFragment != null && !pendingFragment.isAdded()
                && fm.findFragmentByTag(ApplyDialogFragment.TAG) == null) {
            pendingFragment.show(fm, ApplyDialogFragment.TAG);
            pendingFragment = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("already_apply_theme", themeApplied);
    }

    @Override
    protected void onWallpaperApplied() {
        dismissDialogFragment();

        ThemeIntents.goBackToLauncher(this);

        Toast.makeText(this, R.string.ip_cover_apply_completed, Toast.LENGTH_LONG).show();

        new NotificationHelper(this).showNotificationOfType(16);

        finishAffinity();
    }

    @Override
    protected void onThemeLoaded(ThemePack theme) {
        if (themeApplied) {
            showCompletionDialog();
            return;
        }

        if (ConfirmDialogFragment.needsConfirmation(this)) {
            new ConfirmDialogFragment().setForced(true).showIn(getSupportFragmentManager());
        } else {
            // The flag is set before the dialog shows. If the activity is recreated later, the
            // saved flag leads to the completion branch instead of a second apply dialog.
            themeApplied = true;
            final ApplyDialogFragment fragment = ApplyDialogFragment.newInstance(theme.getSku(),
                    theme.getPackageName(), theme.getName());
            final FragmentManager fm = getSupportFragmentManager();
            if (fm == null) {
                pendingFragment = fragment;
            } else {
                fragment.show(fm, ApplyDialogFragment.TAG);
                // executePendingTransactions commits the show now, so the tag lookup reflects it.
                // If the fragment is still not found, it is kept for onResume.
                fm.executePendingTransactions();
                pendingFragment = fm.findFragmentByTag(ApplyDialogFragment.TAG) == null ? fragment : null;
            }
        }
    }

    public void showCompletionDialog() {
        new ApplyingDialogFragment().show(getSupportFragmentManager(),
                ApplyingDialogFragment.TAG);
        startApplyWait();
    }

    /**
     * Hosts the verify-fail dialog that ThemeApplier shows for a pack failing its check.
     */
    @Override
    public void onDialogDismissed() {
    }

    private void dismissDialogFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment application = fm == null ? null : fm.findFragmentByTag(ApplyingDialogFragment.TAG);
        // The instanceof check also covers a null result when no applying dialog is present.
        if (application instanceof ApplyingDialogFragment) {
            ((ApplyingDialogFragment) application).dismiss();
        }
    }
}
