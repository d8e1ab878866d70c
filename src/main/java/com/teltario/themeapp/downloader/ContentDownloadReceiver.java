/*
 * Handles five broadcast actions. A finished download is unregistered from Downloader and queued
 * for installation, a click on a download notification opens the theme or wallpaper page based on
 * the stored URL, and a cancel action removes one notification. A deleted notification or an app
 * update reruns NotificationSetup. The action string is switched on its hash code, and each case
 * confirms the match with equals, so a different string with the same hash does nothing.
 */
package com.teltario.themeapp.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.collections.ArraysKt;

import app.download.DownloadInfo;
import app.download.DownloadStore;

import notification.NotificationHelper;
import notification.NotificationSetup;

import app.support.AppLog;
import app.support.ThemeIntents;

import kotlin.text.StringsKt;

/**
 * Broadcast receiver for theme content downloads and theme notifications.
 */
public final class ContentDownloadReceiver extends BroadcastReceiver {

    public ContentDownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug(AppLog.LogTag.ContentDownload, "ContentDownloadReceiver receives " + (intent != null ? intent.getAction() : null));
        String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            switch (action.hashCode()) {
                case 1248865515:
                    if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                        // A missing id extra gives -1, which is still passed to both calls below.
                        long downloadedId = getDownloadId(intent);
                        Downloader.INSTANCE.unregisterById(context, downloadedId);
                        ContentInstallService.Companion.enqueueInstall(context, downloadedId);
                        return;
                    }
                    return;
                case 413056266:
                    if (action.equals("com.teltario.themeapp.NOTIFICATION_DELETED")) {
                        new NotificationSetup(context).setup();
                        return;
                    }
                    return;
                case 1955752331:
                    // Only this case checks context for null before using it.
                    if (action.equals("com.teltario.themeapp.CANCEL_NOTIFICATION") && context != null) {
                        int originNotificationId = getNotificationId(intent);
                        new NotificationHelper(context).cancelNotification(NotificationHelper.sanitizeId(originNotificationId));
                        return;
                    }
                    return;
                case 1737074039:
                    if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                        new NotificationSetup(context).setup();
                        return;
                    }
                    return;
                case -1828181659:
                    if (action.equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) {
                        // The clicked id array is reduced to a single id by ArraysKt.firstOrNull. If the extra is
                        // missing, the result is null and nothing opens.
                        Long downloadedId = getClickDownloadIds(intent);
                        if (downloadedId != null) {
                            long downloaded = downloadedId;
                            DownloadStore repo = new DownloadStore(context);
                            // findById can give null for an unknown id; the null checks then end
                            // the handler without opening anything.
                            DownloadInfo download = repo.findById(downloaded);
                            CharSequence url = download != null ? download.getUrl() : null;
                            if (url != null) {

                                // Theme packages open the theme page, anything else opens the wallpaper page
                                boolean expect = url.length() > 0;
                                if (expect) {
                                    // Case-sensitive substring test, since ignoreCase is false.
                                    expect = StringsKt.contains(url, "com.teltario.themes.th", false);
                                    if (expect) {
                                        ThemeIntents.INSTANCE.openMyTheme(context);
                                    } else {
                                        ThemeIntents.INSTANCE.openMyWallpaper(context);
                                    }
                                }
                            }

                            return;
                        }
                        return;
                    }
                    // Any other action leaves the switch and does nothing.
                    break;
                default:
                    break;
            }
        }
    }

    private long getDownloadId(Intent intent) {
        return intent.getLongExtra("extra_download_id", -1L);
    }

    private Long getClickDownloadIds(Intent intent) {
        long[] idsArray = intent.getLongArrayExtra("extra_click_download_ids");
        // Only the first id in the array is used, and an empty array also gives null.
        return idsArray != null ? ArraysKt.firstOrNull(idsArray) : null;
    }

    private int getNotificationId(Intent intent) {
        // Gives 0 when the extra is missing.
        return intent.getIntExtra("notificationId", 0);
    }
}
