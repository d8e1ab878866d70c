/*
 * Broadcast receiver that clears stored theme data through ThemeInstaller. On a launcher restore
 * it clears the launcher package. On package data cleared or app restored, it clears the package
 * named in the intent. That package name is the scheme-specific part of the intent's data URI.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.support.AppLog;

import app.theme.ThemeInstaller;

public final class ClearDataReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName;
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            packageName = data.getSchemeSpecificPart();
        } else {
            packageName = null;
        }
        AppLog.info(AppLog.LogTag.Apply, "ClearDataReceiver receives " + action + "; package = " + packageName);
        // Without an action nothing is cleared, although the log line above still records the
        // broadcast.
        if (action == null) {
            return;
        }
        if (action.equals("com.teltario.themeapp.LAUNCHER_RESTORED")) {
            new ThemeInstaller(context).clearPackageData("com.teltario.launcher");
        } else if (action.equals("android.intent.action.PACKAGE_DATA_CLEARED") || action.equals("com.teltario.intent.action.APP_RESTORED")) {
            new ThemeInstaller(context).clearPackageData(packageName);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
