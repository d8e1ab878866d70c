/*
 * Applies a built-in theme when its broadcast arrives, taking the theme package and night mode
 * from intent extras first and from global settings otherwise. onReceive resolves both values,
 * reports the choice to EventTracker and logs it. It then passes them to the shared ThemeSettings
 * instance, whose applyTheme enqueues an ApplyThemeWorker job. FirstApplyLanraDexActivity uses the
 * same static instance.
 */
package com.teltario.themeapp.firstboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.teltario.themeapp.theme.ApplyThemeWorker;

import analytics.tracking.EventTracker;

import app.support.AppLog;

import app.system.SystemTheme;

public final class ApplyBuiltInThemeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Concatenating with an empty string turns a missing intent or action into the text
        // "null", so the log line below always has a printable action.
        String action = "" + (intent == null ? null : intent.getAction());

        String extraPackageName = intent != null ? intent.getStringExtra("package_name") : null;
        String themePackageName = extraPackageName;
        // An empty extra counts as absent. The package then comes from the
        // initial_theme_package_name global setting, or, if that is empty too, from SystemTheme's
        // default. For example, no extra and no setting gives the default package.
        if (themePackageName == null || themePackageName.length() <= 0) {
            themePackageName = null;
        }
        if (themePackageName == null) {
            themePackageName = themeSettingsHelper.getInitialThemePackage(context);
            if (themePackageName == null || themePackageName.length() <= 0) {
                themePackageName = null;
            }
            if (themePackageName == null) {
                themePackageName = SystemTheme.getDefaultThemePackage();
            }
        }

        // isOri is true when the extra was missing or empty, which is exactly when a fallback
        // supplied the package.
        boolean isOri = !(extraPackageName != null && extraPackageName.length() > 0);
        EventTracker.INSTANCE.logInitTheme(themePackageName, isOri);

        // A value of -1 from getUiMode means no mode. A night_mode extra overrides the setting,
        // and the log leaves the mode out when it is negative.
        int nightMode = themeSettingsHelper.getUiMode(context);
        if (intent != null) {
            nightMode = intent.getIntExtra("night_mode", nightMode);
        }
        AppLog.info(AppLog.LogTag.FirstBoot, "ApplyBuiltInThemeReceiver : " + action + ' ' + themePackageName
                + (nightMode >= 0 ? "; night mode = " + nightMode : "")
                + "; isFirstBoot = " + themeSettingsHelper.isSetupIncomplete(context)
        );

        themeSettingsHelper.applyTheme(context, themePackageName, nightMode);
    }

    public static final ThemeSettings themeSettingsHelper = new ThemeSettings();

    public static final class ThemeSettings {

        private ThemeSettings() {}

        /**
         * A missing user_setup_complete value counts as 0, so it reports incomplete. A null
         * context or resolver reports false.
         */
        private boolean isSetupIncomplete(Context context) {
            return context != null && context.getContentResolver() != null
                    && Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) == 0;
        }

        public String getInitialThemePackage(Context context) {
            return context != null && context.getContentResolver() != null
                    ? Settings.Global.getString(context.getContentResolver(), "initial_theme_package_name")
                    : null;
        }

        public int getUiMode(Context context) {
            return context != null && context.getContentResolver() != null
                    ? Settings.Global.getInt(context.getContentResolver(), "rog_ui_mode", -1)
                    : -1;
        }

        public void applyTheme(Context context, String packageName, int uiMode) {
            AppLog.info(AppLog.LogTag.FirstBoot, "Send apply Intent");
            try {
                // An empty name becomes null and is only logged. Any exception thrown in this
                // block is logged here rather than reaching the receiver.
                String pkg = packageName.length() > 0 ? packageName : null;
                if (pkg != null) {
                    AppLog.info(AppLog.LogTag.FirstBoot, "Apply theme " + pkg);
                    ApplyThemeWorker.Companion.enqueueApply(context, pkg, uiMode, true);
                } else {
                    AppLog.info(AppLog.LogTag.FirstBoot, "Don't apply theme");
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.FirstBoot, e.getMessage(), e);
            }
        }
    }
}
