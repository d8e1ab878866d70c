/*
 * Broadcast receiver that applies the system's default theme package by enqueuing
 * ApplyThemeWorker. It falls back to a fixed package name when SystemTheme reports none. Its
 * Companion builds the intent filter for the custom apply-default action, which ThemeAppActivity
 * uses when it registers this receiver.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltario.themeapp.theme.ApplyThemeWorker;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.support.AppLog;

import app.system.SystemTheme;

public final class ApplyDefaultThemeReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info(AppLog.LogTag.Apply, "Apply default theme receiver receives " + (intent != null ? intent.getAction() : null));
        String defaultPackageName = SystemTheme.getDefaultPackage();
        // An empty package name is treated like a missing one, so both lead to the fixed fallback
        // below.
        if (defaultPackageName.length() <= 0) {
            defaultPackageName = null;
        }
        if (defaultPackageName == null) {
            defaultPackageName = "com.teltario.res.defaulttheme";
        }
        AppLog.info(AppLog.LogTag.Apply, "Apply default theme " + defaultPackageName);
        // Default-argument bridge: mask 12 keeps the defaults of the last two parameters.
        ApplyThemeWorker.Companion.enqueueApply$default(ApplyThemeWorker.Companion, context, defaultPackageName, 0, false, 12, null);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The filter matches only the single custom action, so the registered receiver reacts to
         * nothing else.
         */
        public final IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.teltario.themeapp.APPLY_DEFAULT_THEME");
            return filter;
        }
    }
}
