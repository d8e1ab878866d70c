/*
 * Reacts to the BUMPER_DETECTED broadcast by updating the IP cover theme and its notifications.
 * onReceive passes the state and the vendor and theme ids to handleBumperDetected. That method
 * clears earlier cover notifications and builds the theme name with ThemePacks.buildBumperIpName.
 * A state of 1 sets the cover theme when it is installed, and notifies only if it was not applied
 * before; any other state goes to showErrorNotification.
 */
package com.teltario.themeapp.ipcover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.support.AppLog;

import app.theme.ThemePacks;
import app.theme.ThemeStatus;

import com.teltario.themeapp.R;

import app.system.SystemTheme;

import notification.NotificationHelper;

public class IpCoverReceiver extends BroadcastReceiver {
    private void handleBumperDetected(Context context, int bumperState, String vendorId, String themeId) {
        NotificationHelper notificationHelper = new NotificationHelper(context);

        // These four notifications are cancelled on every detection, success or error, before any
        // new one is shown.
        notificationHelper.cancelNotification(-12);
        notificationHelper.cancelNotification(-11);
        notificationHelper.cancelNotification(-13);
        notificationHelper.cancelNotification(-14);

        String ipName = ThemePacks.buildBumperIpName(vendorId, themeId);

        if (1 == bumperState) {
            if (!SystemTheme.isThemeInstalled(ipName)) {
                AppLog.info(AppLog.LogTag.IpCover, "Detected the IP cover "+vendorId+"-"+themeId+" but theme doesn't exist.");
            } else if (new ThemeStatus(context).wasApplied(ipName)) {
                SystemTheme.setIpCoverTheme(context, ipName);
                AppLog.info(AppLog.LogTag.IpCover, "Detected the IP cover "+vendorId+"-"+themeId+" but theme was applied.");
            } else {
                SystemTheme.setIpCoverTheme(context, ipName);
                notificationHelper.showIpCoverDetected(R.string.ip_cover_detected_notification2, ipName);
                AppLog.info(AppLog.LogTag.IpCover, "Detected the IP cover "+vendorId+"-"+themeId);
            }
        } else {
            AppLog.info(AppLog.LogTag.IpCover, "Detected the IP cover "+vendorId+"-"+themeId+" with error "+bumperState);
            showErrorNotification(context, bumperState);
        }
    }

    private void showErrorNotification(Context context, int state) {
        // Only -2 to -5 post an error notification. Any other state, including the -1 used when
        // bumper_state is missing, is only logged by the caller.
        switch (state) {
            case -4:
                new NotificationHelper(context).showIpCoverError(R.string.ip_cover_server_error);
                break;
            case -3:
                new NotificationHelper(context).showIpCoverError(R.string.ip_cover_no_network);
                break;
            case -2:
                new NotificationHelper(context).showIpCoverError(R.string.ip_cover_over_authorization);
                break;
            case -5:
                new NotificationHelper(context).showIpCoverError(R.string.ip_cover_cancellation);
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            AppLog.error(AppLog.LogTag.IpCover, "Receive null intent.");
            return;
        }

        String action = intent.getAction();
        AppLog.debug(AppLog.LogTag.IpCover, "Receives " + action);
        if (TextUtils.equals("com.teltario.themeapp.BUMPER_DETECTED", action)) {
            // Missing vendor_id or theme_id extras arrive as null and are passed on unchanged.
            handleBumperDetected(context, intent.getIntExtra("bumper_state", -1), intent.getStringExtra("vendor_id"), intent.getStringExtra("theme_id"));
        }
    }
}
