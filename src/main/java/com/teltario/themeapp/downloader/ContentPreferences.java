/*
 * Gives the downloader components one place to open their SharedPreferences files, each a separate
 * private file chosen by name. Every getter returns null when the context is null, so a caller
 * that may run without a context has to check before reading or editing.
 */
package com.teltario.themeapp.downloader;

import android.content.Context;
import android.content.SharedPreferences;

public class ContentPreferences {

    // Shared Preferences
    private final static String PREFERENCES_NAME_DOWNLOADING = "preferences_content_downloading";
    private final static String PREFERENCES_NAME_DOWNLOAD_RETRY_LIST = "preferences_download_retry_list";
    private final static String PREFERENCES_NAME_NOTIFICATION_UPDATES = "preferences_notification_updates";
    private final static String PREFERENCES_NAME_NOTIFICATION_IDS = "preferences_notification_ids";
    private final static String PREFERENCES_NAME_APK_HINT = "preferences_apk_hint";
    /**
     * Download URLs whose install was asked for; a failed download drops its entry.
     */
    private final static String PREFERENCES_NAME_INSTALL = "preferences_content_install";

    /**
     * Key, in the notification-updates file, of the string set of updated theme titles that
     * NotificationSender grows with each update notification and takes its count from.
     */
    public final static String KEY_NOTIFICATION_UNREMOVED_UPDATES = "notification_unremoved_updates";
    public final static String KEY_APK_HINT_SHOWN = "apk_hint_shown";

    public static SharedPreferences getDownloadingPref(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_DOWNLOADING,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences getRetryPref(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_DOWNLOAD_RETRY_LIST,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences getNotificationPref(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_NOTIFICATION_UPDATES, Context.MODE_PRIVATE);
    }

    /**
     * NotificationSender stores one entry per download URL here, mapping it to its notification
     * id; the number of stored entries decides the next id handed out.
     */
    public static SharedPreferences getNotificationIdPref(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_NOTIFICATION_IDS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getApkHintPref(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_APK_HINT, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getInstallPref(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME_INSTALL, Context.MODE_PRIVATE);
    }
}
