package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ActiveThirdPartyThemeChangeReceiver extends BroadcastReceiver {

    private void updateTheme(Context context, String packageName, boolean isDeleted) {
        // Throws SecurityException unless the caller or this app holds the theme manager
        // permission, and this check runs before the empty-name check.
        context.enforceCallingOrSelfPermission("com.teltario.permission.THEME_MANAGER", null);

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Serializes updates on this receiver instance so the clear-then-apply pair is not
        // interleaved with another apply.
        synchronized (this) {
            if (isDeleted) {
                ThemeManager.getInstance(null).clearActiveTheme();
                ThemeDefaults.getInstance(null).applyTheme(packageName);
            } else {
                ThemeManager.getInstance(null).applyTheme(packageName, 2, true);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry a "package:" URI, so the scheme-specific part is the package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();

        // 1. get active third-party theme package name
        String storePkgName = ThemeManager.getInstance(null).getActiveThemePackage();

        if (TextUtils.isEmpty(storePkgName)) {
            return;
        }

        // 2. check who carry the intent
        if (!TextUtils.equals(packageName, storePkgName)) {
            return;
        }

        // 3. handle broadcast
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            updateTheme(context, "com.teltario.res.defaulttheme", true);
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
            updateTheme(context, packageName, false);
        }
    }
}
