/*
 * Reacts to package broadcasts that concern the recorded active third-party theme package. A full
 * removal of that package queues the built-in default theme, and a replacement queues the same
 * package again so its updated resources are applied. onReceive filters the broadcast and passes a
 * package name to updateTheme, which checks the caller's permission before queuing the apply work.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.theme.ThemeApplyState;

import com.teltario.themeapp.theme.ApplyThemeWorker;

public class ActiveThirdPartyThemeChangeReceiver extends BroadcastReceiver {

    private void updateTheme(Context context, String packageName, boolean isDeleted) {
        // Throws SecurityException unless the sender or this process holds the theme-manager
        // permission, so nothing is queued for an unauthorised broadcast.
        context.enforceCallingOrSelfPermission("com.teltario.permission.THEME_MANAGER", null);

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Serializes updates on this receiver instance.
        synchronized (this) {
            // Both cases apply a whole theme, which also replaces the recorded active theme.
            ApplyThemeWorker.Companion.enqueueApply(context, packageName, -1, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry a "package:" data URI, so the scheme-specific part is the bare
        // package name.
        String packageName = intent.getData().getSchemeSpecificPart();

        // 1. get active third-party theme package name
        String storePkgName = new ThemeApplyState(context).getAllPackage();

        // With no recorded active theme, no package change can affect the current theme.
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
