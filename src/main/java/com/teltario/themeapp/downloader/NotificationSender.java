/*
 * Builds and posts the app's download and install notifications, one kind per NOTIFICATION_STATUS
 * value. sendNotification fills in a missing package name from the theme list by URL, asks
 * getContentIntent for the tap action, picks title, text, icons and a notification id per status,
 * then posts through NotificationManager. Statuses that share one notification use the fixed
 * negative ids, while per-download ones get a positive id that getNonRepeatingId keeps per URL in
 * a preferences file, so a later notification for the same URL replaces the earlier one. Posting
 * any status other than running also clears the running notification.
 */
package com.teltario.themeapp.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ThemeListManager;

import java.util.HashSet;
import java.util.Set;

public class NotificationSender {

    public static final boolean NOTIFICATION_DOWNLOAD_STATUS_ENABLED = true;

    /**
     * Fixed ids are negative so they never collide with the per-URL ids from getNonRepeatingId,
     * which start at 1, or are 0 for an empty URL.
     */
    public static final int NOTIFICATION_ID_RUNNING = -1;
    public static final int NOTIFICATION_ID_UPDATE = -2;
    public static final int NOTIFICATION_ID_NEW_VERSION_AVAILABLE = -3;

    public static final int NOTIFICATION_STATUS_RUNNING = 0;
    public static final int NOTIFICATION_STATUS_NEWLY_INSTALLED = 1;
    public static final int NOTIFICATION_STATUS_UPDATED = 2;
    public static final int NOTIFICATION_STATUS_DOWNLOAD_FAILED = 3;
    public static final int NOTIFICATION_STATUS_INSTALL_FAILED = 4;
    public static final int NOTIFICATION_STATUS_NEW_VERSION_AVAILABLE = 5;

    /**
     * Created on first use; it keeps the context passed on that first call and ignores any context
     * given later.
     */
    private static NotificationSender sInstance;
    private Context mContext;

    public static NotificationSender getInstance(Context context) {
        if (sInstance == null)
            sInstance = new NotificationSender(context);
        return sInstance;
    }

    private NotificationSender(Context context) {
        mContext = context;
    }

    public void sendNotification(String title, String url, String packageName, int status,
            int errorCode, boolean isUpdate, String themePackDownloadedPath) {

        // get package name from themelist
        if (TextUtils.isEmpty(packageName)) {
            // Only the URL lookup is tried; if the list is not loaded or has no entry with that
            // download URL, packageName stays empty, which makes a newly-installed notification
            // return early and leaves failure notifications without a tap action.
            ThemeList list = ThemeListManager.getInstance().getThemeList();
            if (list != null) {
                ThemeNetData data = list.getDataByUrl(url);
                if (data != null) {
                    packageName = data.getPkgName();
                }
            }
        }

        String contentTitle;
        String contentText;

        int smallIconId = R.drawable.asus_ic_notification_single_update;
        int nonRepeatingId;
        boolean autoCancel = true;
        boolean ongoing = false;

        Bitmap largeIcon = null;
        PendingIntent deleteIntent = null;

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext);

        // determine Content Intent
        PendingIntent contentIntent = getContentIntent(packageName, status, errorCode, isUpdate);

        // Newly Install
        if (status == NOTIFICATION_STATUS_NEWLY_INSTALLED) {
            if (TextUtils.isEmpty(packageName))
                return;

            // get title and large icon from pm
            PackageManager pm = mContext.getPackageManager();
            // Reads the downloaded archive directly; pointing sourceDir and publicSourceDir at
            // that same path is what lets loadIcon and loadLabel below find the archive's
            // resources.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(themePackDownloadedPath, 0);
            if (packageInfo == null)
                return;
            packageInfo.applicationInfo.sourceDir = themePackDownloadedPath;
            packageInfo.applicationInfo.publicSourceDir = themePackDownloadedPath;
            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);

            // title
            contentTitle = title;
            if (TextUtils.isEmpty(contentTitle))
                contentTitle = packageInfo.applicationInfo.loadLabel(pm).toString();

            // large icon
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            largeIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(largeIcon);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);

            // textLine
            contentText = mContext.getString(R.string.asus_theme_chooser_download_installation_complete);

            // Avoid repeating
            nonRepeatingId = getNonRepeatingId(url);
        }

        // Updated
        else if (status == NOTIFICATION_STATUS_UPDATED) {
            // Titles accumulate in the notification preferences across calls, and because this
            // branch always posts under NOTIFICATION_ID_UPDATE, each update replaces the previous
            // notification with the grown list. The set from getStringSet is copied into a new
            // HashSet before adding, since SharedPreferences requires that the returned instance
            // not be modified, and a title already present is not counted twice.
            Set<String> unremovedUpdates = ContentPreferences.getNotificationPref(mContext)
                    .getStringSet(ContentPreferences.KEY_NOTIFICATION_UNREMOVED_UPDATES, null);
            Set<String> numUpdates = new HashSet<>();
            if (unremovedUpdates != null && !unremovedUpdates.isEmpty())
                numUpdates.addAll(unremovedUpdates);
            if (!numUpdates.contains(title))
                numUpdates.add(title);
            ContentPreferences.getNotificationPref(mContext).edit()
                    .putStringSet(ContentPreferences.KEY_NOTIFICATION_UNREMOVED_UPDATES, numUpdates).apply();

            // With stored titles A and B and a new title C, num is 3 and the text becomes A, then
            // B through the comma format, then C through the last format; HashSet iteration order
            // decides which title lands in which position.
            int num = numUpdates.size();

            // multiple updates
            if (num > 1) {
                // text line
                int index = 0;
                contentText = "";
                for (String appName : numUpdates) {
                    if (index == 0)
                        contentText = appName;
                    else if (index == num - 1)
                        contentText = contentText + String.format(mContext.getString(R.string.asus_theme_chooser_download_multiple_updated_last), appName);
                    else
                        contentText = contentText + String.format(mContext.getString(R.string.asus_theme_chooser_download_multiple_updated_comma), appName);
                    ++index;
                }
                // title
                contentTitle = String.format(mContext.getString(R.string.asus_theme_chooser_download_multiple_updated), num);
                // small icon
                smallIconId = R.drawable.asus_ic_notification_multiple_update;
            }
            // single update
            else {
                contentText = title;
                contentTitle = mContext.getString(R.string.asus_theme_chooser_download_single_updated);
            }

            // avoid repeating
            nonRepeatingId = NOTIFICATION_ID_UPDATE;

            // set delete Intent
            Intent intent = new Intent("com.teltario.themeapp.NOTIFICATION_DELETED");
            // The delete intent is sent explicitly to ContentDownloader.ContentDownloadReceiver
            // when the update notification is dismissed; FLAG_UPDATE_CURRENT keeps reusing the
            // single PendingIntent for request code 0.
            intent.setClass(mContext, ContentDownloader.ContentDownloadReceiver.class);
            deleteIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Running
        else if (status == NOTIFICATION_STATUS_RUNNING) {
            // Only one running notification can exist because its id is fixed; it is ongoing and
            // not auto-cancelled, so it cannot be swiped away and stays until a later status
            // cancels it.
            if (TextUtils.isEmpty(title))
                return;

            contentTitle = title;
            contentText = mContext.getString(R.string.asus_theme_chooser_download_installation_running);
            smallIconId = android.R.drawable.stat_sys_download;
            nonRepeatingId = NOTIFICATION_ID_RUNNING;

            autoCancel = false;
            ongoing = true;
        }

        // Download Failed
        else if (status == NOTIFICATION_STATUS_DOWNLOAD_FAILED) {
            if (TextUtils.isEmpty(title))
                return;

            contentTitle = title;
            contentText = String.format(mContext.getString(R.string.asus_theme_chooser_error_title), title);
            smallIconId = android.R.drawable.stat_notify_error;
            // Failures use the URL's own id, so a failure replaces any earlier per-URL
            // notification for the same download.
            nonRepeatingId = getNonRepeatingId(url);
        }

        // Install Failed
        else if (status == NOTIFICATION_STATUS_INSTALL_FAILED) {
            if (TextUtils.isEmpty(title))
                return;

            contentTitle = title;
            contentText = mContext.getString(R.string.asus_theme_chooser_download_installation_failed);
            smallIconId = android.R.drawable.stat_notify_error;
            nonRepeatingId = getNonRepeatingId(url);
        }

        // new version available
        else if (status == NOTIFICATION_STATUS_NEW_VERSION_AVAILABLE) {
            contentTitle = mContext.getString(R.string.app_name);
            contentText = mContext.getString(R.string.asus_theme_chooser_new_version_available);
            largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.asus_icon_app_theme);
            nonRepeatingId = NOTIFICATION_ID_NEW_VERSION_AVAILABLE;
        }

        else
            return;

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(smallIconId);
        builder.setColor(mContext.getResources().getColor(R.color.asus_theme_chooser_notification_bg));
        builder.setAutoCancel(autoCancel);
        builder.setOngoing(ongoing);
        if (largeIcon != null)
            builder.setLargeIcon(largeIcon);
        if (deleteIntent != null)
            builder.setDeleteIntent(deleteIntent);
        if (contentIntent != null)
            builder.setContentIntent(contentIntent);
        // Cancelling the running notification on every other status clears the in-progress entry
        // once a download reaches any outcome.
        if (status != NOTIFICATION_STATUS_RUNNING)
            notificationManager.cancel(NOTIFICATION_ID_RUNNING);

        notificationManager.notify(nonRepeatingId, builder.build());
    }

    public void removeNonRepeatingNotification(String url) {
        // An empty URL is ignored here; a URL never seen before still gets an id allocated and
        // stored by getNonRepeatingId before the cancel.
        if (!TextUtils.isEmpty(url)) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(getNonRepeatingId(url));
        }
    }

    /**
     * Ids are handed out in order of first use: with two URLs already stored, a third gets 3 and
     * keeps it on later calls. An empty URL maps to 0 and is never stored.
     */
    private int getNonRepeatingId(String url) {
        int id = 0;
        if (!TextUtils.isEmpty(url)) {
            SharedPreferences pref = ContentPreferences.getNotificationIdPref(mContext);
            if (pref.contains(url))
                id = pref.getInt(url, 0);
            else {
                id = pref.getAll().size() + 1;
                pref.edit().putInt(url, id).apply();
            }
        }
        return id;
    }

    private PendingIntent getContentIntent(String packageName, int status, int errorCode, boolean isUpdate) {
        PendingIntent contentIntent = null;
        Intent intent = new Intent();
        // The new-version notification opens the app's store listing; every other status opens
        // ThemeAppActivity, with SINGLE_TOP and CLEAR_TOP bringing an existing instance forward
        // instead of stacking a new one.
        if (status == NOTIFICATION_STATUS_NEW_VERSION_AVAILABLE) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.teltario.themeapp"));
        } else {
            intent.setClass(mContext, ThemeAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Updated
            if (status == NOTIFICATION_STATUS_UPDATED || status == NOTIFICATION_STATUS_RUNNING) {
                intent.putExtra("switchToMyTheme", true);
                intent.putExtra("removePersistedNotif", true);
            }
            // includes every other status
            else {
                // Newly-installed and failure notifications point at one theme, so without a
                // package name no tap action is created and null is returned.
                if (TextUtils.isEmpty(packageName))
                    return contentIntent;

                // newly installed
                if (status == NOTIFICATION_STATUS_NEWLY_INSTALLED) {
                    intent.putExtra("enterMyThemeItem", true);
                    intent.putExtra("themePackContentType", 1);
                }

                // errors
                else if (status == NOTIFICATION_STATUS_DOWNLOAD_FAILED || status == NOTIFICATION_STATUS_INSTALL_FAILED) {
                    // isUpdate selects the same enterMyThemeItem extras as a new install rather
                    // than enterAllThemeItem; both paths add the error code.
                    if (isUpdate) {
                        intent.putExtra("enterMyThemeItem", true);
                        intent.putExtra("themePackContentType", 1);
                    } else
                        intent.putExtra("enterAllThemeItem", true);
                    intent.putExtra("errorCode", errorCode);
                }

                // no content intent for other statuses
                else
                    return contentIntent;

                intent.putExtra("packageName", packageName);
            }
        }

        // The current time as request code makes each PendingIntent distinct, since intent
        // matching ignores extras; with a fixed code a later notification could reuse an earlier
        // intent with its old extras.
        contentIntent = PendingIntent.getActivity(mContext,
                (int) System.currentTimeMillis(), intent, 0);
        return contentIntent;
    }
}
