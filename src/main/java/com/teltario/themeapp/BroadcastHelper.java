/*
 * Wraps LocalBroadcastManager in one process-wide instance so that download, install and
 * theme-pack query events travel as in-process broadcasts. getInstance builds that instance once
 * from the application context, and every register, unregister and send call goes through the
 * stored manager. After release, those calls on the old instance do nothing and sendBroadcast
 * returns false; the next getInstance call builds a new instance. All three download events share
 * one intent layout, built by sendDownloadBroadcast.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {
    /**
     * This is null only after release, which is why each public method checks it before use.
     */
    private LocalBroadcastManager broadcastManager;

    private static BroadcastHelper instance;

    private BroadcastHelper(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the long-lived instance from holding on to the
            // caller's Activity or Service.
            instance = new BroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        if (broadcastManager != null) {
            broadcastManager.registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {

        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    public void release() {
        this.broadcastManager = null;
        // Clearing the static field makes the next getInstance call build a fresh manager, while
        // references already held keep this emptied instance.
        instance = null;
    }

    public boolean sendBroadcast(Intent intent) {
        return broadcastManager != null && broadcastManager.sendBroadcast(intent);
    }

    public void notifyDownloadStatusChanged(String downloadUrl, int downloadStatus) {
        sendDownloadBroadcast("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED", downloadUrl, downloadStatus);
    }

    public void notifyInstallFailed(String downloadUrl, int downloadStatus) {
        sendDownloadBroadcast("com.teltario.themeapp.CONTENT_INSTALL_FAILED", downloadUrl, downloadStatus);
    }

    public void notifyInstallSucceeded(String downloadUrl, int downloadStatus) {
        sendDownloadBroadcast("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED", downloadUrl, downloadStatus);
    }

    public void queryThemePacks() {
        Intent broadcastIntent = new Intent("com.teltario.themeapp.QUERY_THEMEPACKS");
        sendBroadcast(broadcastIntent);
    }

    private void sendDownloadBroadcast(String action, String downloadUrl, int downloadStatus) {
        Intent broadcastIntent = new Intent(action);
        broadcastIntent.putExtra("downloadUrl", downloadUrl);
        // For every download action, the status code travels under the "errorCode" extra and the
        // URL under "downloadUrl".
        broadcastIntent.putExtra("errorCode", downloadStatus);
        sendBroadcast(broadcastIntent);
    }
}
