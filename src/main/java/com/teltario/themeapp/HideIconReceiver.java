/*
 * Broadcast receiver that shows or hides two components together, the launcher alias activity and
 * the ThemeTileService, by setting their component enabled state. Both become visible only when
 * the device is not a China carrier build and is identified as a ROG device; otherwise both are
 * disabled. setComponentVisible reads the current state first, writes only when it must change,
 * and logs any failure instead of throwing. The Companion's isAppIconHidden reads the alias state
 * back.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltario.themeapp.tile.ThemeTileService;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.support.AppLog;
import app.support.DeviceInfo;

public final class HideIconReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion(null);

    /**
     * A null context makes this a no-op, and the label only appears in log messages.
     */
    private final void setComponentVisible(Context context, ComponentName componentName, boolean visible, String label) {
        if (context != null) {
            Object result;
            try {
                int componentEnabledSetting = context.getPackageManager().getComponentEnabledSetting(componentName);
                Integer appliedState = null;
                Integer newState;
                // 2 is COMPONENT_ENABLED_STATE_DISABLED, 1 is COMPONENT_ENABLED_STATE_ENABLED.
                if (componentEnabledSetting == 2) {
                    if (visible) {
                        AppLog.debug(AppLog.LogTag.Icon, "Show " + label + '.');
                        newState = 1;
                    } else {
                        AppLog.debug(AppLog.LogTag.Icon, label + " is already hidden.");
                        newState = null;
                    }
                } else if (!visible) {
                    AppLog.debug(AppLog.LogTag.Icon, "Hide " + label + '.');
                    newState = 2;
                } else {
                    AppLog.debug(AppLog.LogTag.Icon, label + " is already showed.");
                    newState = null;
                }
                if (newState != null) {
                    // Flag 1 is DONT_KILL_APP.
                    context.getPackageManager().setComponentEnabledSetting(componentName, newState.intValue(), 1);
                    appliedState = newState;
                }
                // result holds the applied state or null, and only a caught Throwable turns it
                // into a Result.Failure.
                result = appliedState;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            // Failures are only logged, so an error on the icon component does not stop onReceive
            // from trying the tile component next.
            Throwable exceptionOrNull = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (exceptionOrNull != null) {
                AppLog.warn(AppLog.LogTag.Icon, "Fail to " + (visible ? "enable" : "disable") + ' ' + label + ". " + exceptionOrNull.getMessage());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean visible;
        AppLog.debug(AppLog.LogTag.Icon, "HideIconReceiver receives " + (intent != null ? intent.getAction() : null) + '.');
        if (context != null) {
            // Both components share the one visibility value, so the icon and the tile are never
            // left in different requested states.
            if (!DeviceInfo.isChinaCarrier() && DeviceInfo.INSTANCE.isRogDevice(context)) {
                visible = true;
            } else {
                visible = false;
            }
            setComponentVisible(context, new ComponentName(context, "com.teltario.themeapp.ThemeAppActivityAlias"), visible, "App icon");
            setComponentVisible(context, new ComponentName(context, ThemeTileService.class), visible, "App tile");
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final boolean isAppIconHidden(Context context) {
            Integer num;
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                num = null;
                if (packageManager != null) {
                    num = Integer.valueOf(packageManager.getComponentEnabledSetting(new ComponentName(context, "com.teltario.themeapp.ThemeAppActivityAlias")));
                }
            } else {
                num = null;
            }
            // A null context or PackageManager counts as hidden, as does state 2; the default
            // state 0 or the enabled state 1 returns false.
            return num == null || 2 == num.intValue();
        }
    }
}
