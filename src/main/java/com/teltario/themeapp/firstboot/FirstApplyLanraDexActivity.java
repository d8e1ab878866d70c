/*
 * Shows a cover screen during first boot and applies the built-in theme once the device reports it
 * is provisioned. onCreate resolves the night mode and a theme name for tracking, sets the layout,
 * starts the inherited loadTheme and restores whether the theme was already applied. It then
 * registers ProvisionObserver on the DEVICE_PROVISIONED global setting. The observer applies the
 * theme through ApplyBuiltInThemeReceiver's shared ThemeSettings and calls registerApplyReceiver.
 * When onWallpaperApplied fires, the activity returns to the launcher and calls finishAffinity.
 */
package com.teltario.themeapp.firstboot;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import app.lanradex.LanraDexActivity;

import app.support.AppLog;
import app.support.ThemeIntents;

import com.teltario.themeapp.R;

import app.system.SystemTheme;

import analytics.tracking.EventTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FirstApplyLanraDexActivity extends LanraDexActivity {

    @Override
    protected ImageView getBackgroundView() {
        return findViewById(R.id.screen_cover_background);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * observer callbacks arrive on that thread.
     */
    private final ProvisionObserver provisionObserver = new ProvisionObserver(new Handler());

    private int nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Night mode follows the same rule as the receiver: the rog_ui_mode setting, or -1, unless
        // a night_mode extra overrides it.
        int tempNightMode = ApplyBuiltInThemeReceiver.themeSettingsHelper.getUiMode(this);
        nightMode = tempNightMode;
        Intent intent = getIntent();
        if (intent != null) {
            nightMode = intent.getIntExtra("night_mode", tempNightMode);
        }

        // The resolved name only feeds the tracking and log below. The apply in ProvisionObserver
        // passes packageName unchanged.
        String themePackageName = packageName;
        if (themePackageName == null || themePackageName.length() <= 0) {
            themePackageName = null;
        }
        if (themePackageName == null) {
            themePackageName = ApplyBuiltInThemeReceiver.themeSettingsHelper.getInitialThemePackage(this);
            if (themePackageName == null || themePackageName.length() <= 0) {
                themePackageName = null;
            }
            if (themePackageName == null) {
                themePackageName = SystemTheme.getDefaultThemePackage();
            }
        }

        boolean isOri = !(packageName != null && packageName.length() > 0);
        EventTracker.INSTANCE.logInitTheme(themePackageName, isOri);

        AppLog.debug(AppLog.LogTag.FirstBoot, "First apply screen cover of " + themePackageName
                + (nightMode >= 0 ? "(" + nightMode + ")" : "") + " is started.");

        // The layout must be set before loadTheme, because getBackgroundView looks up
        // screen_cover_background in it and would get null earlier.
        setContentView(R.layout.asus_screen_cover_activity);

        loadTheme();

        // themeApplied is restored before the observer is registered, because registration calls
        // onChange at once and reads this flag. A recreated activity therefore does not apply the
        // theme a second time.
        themeApplied = false;
        if (savedInstanceState != null) {
            themeApplied = savedInstanceState.getBoolean("already_apply_theme", false);
        }

        registerProvisionObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterProvisionObserver();
    }

    private void registerProvisionObserver() {
        getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                false, provisionObserver);
        // Calling onChange directly covers a device that is already provisioned, which would
        // otherwise never trigger a change notification.
        provisionObserver.onChange(false, null);
    }

    private void unregisterProvisionObserver() {
        try {
            getContentResolver().unregisterContentObserver(provisionObserver);
        } catch (Exception e) {
            AppLog.error(AppLog.LogTag.FirstBoot, e.getMessage());
        }
    }

    /**
     * This flag is saved in onSaveInstanceState. The observer's own applied flag is not saved and
     * starts fresh with each activity instance.
     */
    private boolean themeApplied;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("already_apply_theme", themeApplied);
    }

    @Override
    protected void onWallpaperApplied() {
        ThemeIntents.goBackToLauncher(this);
        finishAffinity();
    }

    private final class ProvisionObserver extends ContentObserver {

        private final AtomicBoolean applied = new AtomicBoolean(false);

        public ProvisionObserver(Handler handler) {
            super(handler);
        }

        // Counts as provisioned when the setting cannot be read.
        private boolean isDeviceProvisioned() {
            boolean provisioned = true;
            try {
                provisioned = 1 == Settings.Global.getInt(getContentResolver(),
                        Settings.Global.DEVICE_PROVISIONED);
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.FirstBoot, e.getMessage());
            }
            return provisioned;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The check and the set of applied happen under one lock, so a change notification
            // racing the direct call cannot apply twice. After that, later notifications do
            // nothing.
            synchronized (applied) {
                if(!applied.get() && isDeviceProvisioned()) {
                    applied.set(true);
                    AppLog.debug(AppLog.LogTag.FirstBoot, "Device setup is done.");
                    if(!themeApplied) {
                        themeApplied = true;
                        ApplyBuiltInThemeReceiver.themeSettingsHelper.applyTheme(FirstApplyLanraDexActivity.this, packageName, nightMode);
                    }
                    // This runs whether or not this instance applied the theme, so a recreated
                    // activity still registers.
                    registerApplyReceiver(1*1000, 20*1000);
                }
            }
        }
    }

    public static final LanraDexCompanion companion = new LanraDexCompanion();

    public static final class LanraDexCompanion {
        private LanraDexCompanion() {}
    }
}
