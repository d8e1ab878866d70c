/*
 * Wraps the system DownloadManager in a process-wide singleton that init creates and getInstance
 * returns, null until then. startDownload enqueues on a background task and stores each item as
 * JSON in a downloading preference keyed by URL, which every later lookup reads. Listeners attach
 * per URL through a content observer on the download's local URI, and observer work is posted to
 * one handler so progress, results and listener changes run in order. Failures an observer sees
 * are archived in a retry preference or notified. Completed ids go to ContentInstallService's
 * install queue, from the receiver or after a cleanup pass.
 */
package com.teltario.themeapp.downloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.support.AppLog;
import app.support.AppLog.LogTag;
import app.support.FileUtils;
import app.support.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import permission.PermissionManager;
import notification.NotificationHelper;

/**
 * <p>Single service provider communicating with a downloading system.</p>
 */
public class ContentDownloader {

    /**
     * Non-null only while a cleanup pass runs. The receiver checks it to hand completed ids to
     * that pass instead of queuing them itself. onPostExecute resets it so startCleanup can run
     * again.
     */
    private CleanupTask cleanupTask;
    /**
     * Created in the constructor with no looper argument, so its messages run on the looper of the
     * thread that called init.
     */
    private MessageHandler handler;
    /**
     * One observer per download URL. addListener adds entries and unregisterObserver drops them.
     */
    private HashMap<String, DownloadObserver> observers;
    @SuppressLint("StaticFieldLeak")
    private static ContentDownloader instance = null;
    /**
     * Item of the DownloadTask now in flight. It is set in that task's constructor and cleared
     * when the task finishes or is cancelled. startDownload compares URLs against it to skip a
     * duplicate start.
     */
    private DownloadInfo activeDownload;
    /**
     * Holds the application context taken in init, so it does not tie the downloader to any
     * activity passed in.
     */
    private Context context;

    public static ContentDownloader getInstance() {
        return instance;
    }

    private ContentDownloader(Context context) {

        this.context =  context;
        this.handler = new MessageHandler();
        this.observers = new HashMap<>();
    }

    public static ContentDownloader init(Context context) {
        instance = new ContentDownloader(context.getApplicationContext());
        return instance;
    }

    /**
     * Both callbacks run on the handler's thread. In onProgress, reason carries the
     * DownloadManager status. In onResult, it is the failure reason column, or 1000 on success.
     */
    public interface DownloadListener {
        void onResult(boolean successful, int reason);

        void onProgress(int currentBytes, int totalBytes, int reason);
    }

    /**
     * Watches one download's local URI and fans its DownloadManager state out to the listeners of
     * that URL. After construction the listener list changes only inside handler messages, so
     * those changes are ordered with the iteration in dispatchStatus.
     */
    private class DownloadObserver extends ContentObserver {
        private long downloadId;
        private String downloadUrl;
        private ArrayList<DownloadListener> listeners;
        private DownloadListener pendingListener;
        /**
         * Position captured by removeListenerAt on the caller's thread and consumed by the DETACH
         * message. -1 means there is nothing to remove.
         */
        private int listenerIndex = -1;
        /**
         * Last status read in onChange. dispatchStatus reuses it and re-queries only for sizes,
         * title and reason.
         */
        private int status;
        /**
         * Makes finishDownload's cleanup and broadcast happen once, even if several callbacks find
         * the row gone.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);

        DownloadObserver(long downloadId, String downloadUrl, DownloadListener listener) {
            // A null handler makes onChange arrive on a binder thread, which is why onChange posts
            // its work to the MessageHandler.
            super(null);
            this.downloadId = downloadId;
            this.downloadUrl = downloadUrl;
            listeners = new ArrayList<>();
            listeners.add(listener);
        }

        /**
         * Runs when the DownloadManager row has vanished. It drops the observer, then removes the
         * system download and the stored entry through cancelDownload, then broadcasts the status
         * change with the URL.
         */
        private void finishDownload() {
            if (!finished.getAndSet(true)) {
                unregisterObserver(downloadUrl);
                cancelDownload(downloadId);
                Intent intent = new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
                intent.putExtra("downloadUrl", downloadUrl);
                BroadcastHelper.getInstance(context).sendBroadcast(intent);
            }
        }

        /**
         * If the queued listener is already in the list, it is not added twice and stays in the
         * pending slot.
         */
        private void attachPendingListener() {
            if (null != pendingListener && !listeners.contains(pendingListener)) {
                listeners.add(pendingListener);
                pendingListener = null;
            }
        }

        /**
         * Handles both progress and final messages. A missing row means the download was removed,
         * so it finishes instead of reporting.
         */
        private void dispatchStatus() {
            Cursor cursor = queryById(downloadId);
            if (null == cursor) {
                finishDownload();
                return;
            }

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    // Sizes come from this fresh cursor while the status is the one onChange
                    // stored. For example, 2048 of 8192 bytes while running calls onProgress(2048,
                    // 8192, STATUS_RUNNING).
                    int currentSize = getBytesSoFar(cursor);
                    int totalSize = getTotalSize(cursor);
                    cursor.close();

                    for (DownloadListener listener : listeners) {
                        listener.onProgress(currentSize, totalSize, status);
                    }
                    break;
                // Success only notifies listeners. The install handoff happens in the receiver or
                // in a cleanup pass.
                case DownloadManager.STATUS_SUCCESSFUL:
                    cursor.close();
                    for (DownloadListener listener : listeners) {
                        listener.onResult(true, 1000);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    String title = getTitle(cursor);
                    int reason = getReason(cursor);
                    cursor.close();
                    // Failure stops observation and drops both the stored entry and the system
                    // row. The removed item is archived under the same URL in the retry preference
                    // unless an archive entry already exists.
                    unregisterObserver(downloadUrl);
                    DownloadInfo item = removeDownload(downloadUrl);
                    boolean hasArchived = ContentPreferences
                            .getRetryPref(context).contains(downloadUrl);
                    if (!hasArchived && null != item) {
                        ContentPreferences.getRetryPref(context).edit()
                                .putString(downloadUrl, item.toJson())
                                .apply();
                    }

                    // Attached listeners get the failure reason. With none attached, the URL's
                    // install flag is cleared and an error notification is built from the archived
                    // entry, passing whether that flag had been set.
                    if (listeners.size() > 0) {
                        for (DownloadListener listener : listeners) {
                            listener.onResult(false, reason);
                        }
                    } else {
                        boolean hasInstalled = ContentPreferences
                                .getInstallPref(context).contains(downloadUrl);
                        if (hasInstalled) {
                            ContentPreferences.getInstallPref(context).edit()
                                    .remove(downloadUrl).apply();
                        }

                        String json = ContentPreferences.getRetryPref(context).getString(
                                downloadUrl, null);
                        // An absent or empty archive entry produces no notification.
                        DownloadInfo themeItem = TextUtils.isEmpty(json) ? null :
                                DownloadInfo.Companion.fromJson(json);
                        if (null != themeItem) {
                            new NotificationHelper(context).showErrorNotification(title,
                                    themeItem.getPackageName(), themeItem.getType(), hasInstalled, reason);
                        }
                    }
                    break;
                default:
                    cursor.close();
                    break;
            }
        }

        /**
         * The bounds check skips a listener that was never found (indexOf gave -1) as well as an
         * index that earlier removals made stale.
         */
        private void detachListener() {
            if (listenerIndex > -1 && listenerIndex < listeners.size()) {
                listeners.remove(listenerIndex);
                listenerIndex = -1;
            }
        }

        /**
         * Stores the listener in the single pending slot and posts ATTACH, so the list itself is
         * changed on the handler thread.
         */
        void setPendingListener(DownloadListener listener) {
            pendingListener = listener;
            handler.obtainMessage(MessageHandler.ATTACH, this).sendToTarget();
        }

        /**
         * Resolves the position now and removes it later in DETACH. A listener not in the list
         * gives -1, which detachListener ignores.
         */
        void removeListenerAt(DownloadListener listener) {
            if (null != listener) {
                listenerIndex = listeners.indexOf(listener);
                handler.obtainMessage(MessageHandler.DETACH, this).sendToTarget();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = queryById(downloadId);
            if (null == cursor) {
                finishDownload();
                return;
            }
            status = getStatus(cursor);
            cursor.close();

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    if (!handler.hasMessages(MessageHandler.UPDATE_PROGRESS, this)) {
                        handler.sendMessageDelayed(handler.obtainMessage(
                                MessageHandler.UPDATE_PROGRESS, this), 500);
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                case DownloadManager.STATUS_FAILED:
                    if (!handler.hasMessages(MessageHandler.DISPATCH_STATUS, this)) {
                        handler.removeMessages(MessageHandler.UPDATE_PROGRESS, this);
                        handler.obtainMessage(MessageHandler.DISPATCH_STATUS, this).sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs observer work on one thread. Every message carries its DownloadObserver as obj, and a
     * message without one is ignored.
     */
    private class MessageHandler extends Handler {
        //事件
        final static int ATTACH = 0;
        final static int DETACH = 1;
        final static int UPDATE_PROGRESS = 2;
        final static int DISPATCH_STATUS = 3;
        private DownloadObserver pendingObserver = null;

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null || !(msg.obj instanceof DownloadObserver)) {
                return;
            }

            DownloadObserver observer = (DownloadObserver) msg.obj;
            pendingObserver = observer;
            switch (msg.what) {
                case ATTACH:
                    observer.attachPendingListener();
                    break;
                case DETACH:
                    observer.detachListener();
                    break;
                case UPDATE_PROGRESS:
                case DISPATCH_STATUS:
                    observer.dispatchStatus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty or unknown URLs are ignored. Otherwise the observer stops receiving changes and leaves
     * the map, so a later addListener registers a fresh one.
     */
    private void unregisterObserver(String url) {
        if (!TextUtils.isEmpty(url) && observers.containsKey(url)) {
            DownloadObserver previous = observers.get(url);
            context.getContentResolver().unregisterContentObserver(previous);
            observers.remove(url);
        }
    }

    /**
     * Returns the new DownloadManager id, or -1 when the title or URL is empty or enqueue throws.
     * The notification stays visible while the download runs, and the download is kept out of the
     * system downloads list.
     */
    private long enqueueDownload(String title, String url) {
        long downloadId = -1;
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(false);
            request.setTitle(title);
            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            try {
                downloadId = downloadManager.enqueue(request);
            } catch (IllegalArgumentException | NullPointerException e) {
                // These two exceptions show an error toast.
                ToastUtils.show(context, R.string.asus_theme_chooser_error_downloadmanager_dead);
            } catch (Throwable t) {
                // Any other failure leaves the download unqueued.
            }
        }
        return downloadId;
    }

    /**
     * Removes failed downloads from the download manager and the cache, and hands the
     * completed ones to {@link ContentInstallService}.
     */
    private class CleanupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Ids of completed downloads. Both doInBackground and the receiver add to it while the
         * task runs, and addDownloadId locks so the two writers do not overlap.
         */
        private ArrayList<Long> downloadIds = new ArrayList<>();

        public void addDownloadId(long id) {
            synchronized (this) {
                downloadIds.add(id);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, DownloadInfo> cachedItems = getAllDownloads();
            SharedPreferences.Editor editor = ContentPreferences.getDownloadingPref(context).edit();
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            for (Map.Entry<String, DownloadInfo> entry : cachedItems.entrySet()) {
                String url = entry.getKey();

                DownloadInfo item = entry.getValue();
                if (null == item) {
                    continue;
                }

                // An id of -1 gives a null cursor here, so such entries are forgotten too.
                Cursor cursor = queryById(item.getId());
                if (null != cursor) {
                    // 理应只有1个记录或不记录，遍历是为了以防万一
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long id = getId(cursor);
                        int status = ContentDownloader.this.getStatus(cursor);

                        if (status == DownloadManager.STATUS_FAILED) {
                            dm.remove(id);
                            editor.remove(url);
                        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            addDownloadId(id);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else {
                    editor.remove(url);
                }
            }
            editor.apply();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cleared first so that a cleanup requested from here on starts a new task.
            cleanupTask = null;

            if (downloadIds.size() > 0) {
                // Keeps only ids that still belong to a tracked entry, rereading the preference
                // after the scan's removals. For example, collected ids [5, 9] with only 9 still
                // tracked leave [9].
                Map<String, ?> allItems = ContentPreferences
                        .getDownloadingPref(context).getAll();
                Set<Long> cachedIds = new HashSet<>();
                for (Object o : allItems.values()) {
                    if (o instanceof String) {
                        DownloadInfo item = DownloadInfo.Companion.fromJson((String) o);
                        if (item != null) {
                            long downloadId = item.getId();
                            cachedIds.add(downloadId);
                        }
                    }
                }

                //能找到的ID
                for (Iterator<Long> iterator = downloadIds.iterator(); iterator.hasNext(); ) {
                    long id = iterator.next();
                    if (!cachedIds.contains(id)) {
                        iterator.remove();
                    }
                }
                // Copies the filtered list into an array; filling from the end still puts each id
                // at its list index.
                long[] ids = new long[downloadIds.size()];
                for (int i = downloadIds.size() - 1; i >= 0; i--) {
                    ids[i] = downloadIds.get(i);
                }

                // The install service is bound, not started: each id joins its install queue.
                try {
                    for (long id : ids) {
                        ContentInstallService.Companion.enqueueInstall(context, id);
                    }
                } catch (Exception e) {
                    // An exception from one enqueue skips the remaining ids; it is only logged.
                    AppLog.errorWithThrowable(LogTag.OnlineDataDownload, e.getMessage(), e);
                }
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Handles download-complete, notification and package-replaced broadcasts. Every branch except
     * the cancel one uses the singleton, so init must have run.
     */
    public static class ContentDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // While a cleanup runs, the id joins that task's list, so the install handoff
                // happens after its filtering. Otherwise the URL's observer is dropped and the id
                // goes straight to the install queue.
                ContentDownloader downloader = getInstance();
                if (null != downloader.cleanupTask) {
                    downloader.cleanupTask.addDownloadId(downloadId);
                } else {
                    downloader.unregisterObserver(downloader.findUrlByDownloadId(downloadId));
                    try {
                        ContentInstallService.Companion.enqueueInstall(context, downloadId);
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(LogTag.OnlineDataDownload, e.getMessage(), e);
                    }
                }
            } else if (TextUtils.equals(action, "com.teltario.themeapp.NOTIFICATION_DELETED") ||
                    TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // Completed downloads still tracked are handed to the install queue again.
                getInstance().startCleanup();
            } else if (TextUtils.equals(action, DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                // Only the first clicked id decides which of the two boolean extras is set. With
                // no tracked URL for it, the main activity opens without either.
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                if (null == ids || ids.length == 0) {
                    return;
                }

                Intent mainIntent = new Intent(context, ThemeAppActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String url = ContentDownloader.getInstance().findUrlByDownloadId(ids[0]);
                if (!TextUtils.isEmpty(url)) {
                    // A URL containing that substring sets switchToMyTheme; any other URL sets
                    // switchToMyWallpaper.
                    mainIntent.putExtra(url.contains("com.teltario.themes.th") ? "switchToMyTheme" : "switchToMyWallpaper", true);
                }
                context.startActivity(mainIntent);
            } else if (TextUtils.equals(action, "com.teltario.themeapp.CANCEL_NOTIFICATION")) {
                // A missing extra reads as 0 and is still sanitized and cancelled.
                int notificationId = intent.getIntExtra("notificationId", 0);
                int notificationIdToInt = NotificationHelper.sanitizeId(notificationId);
                new NotificationHelper(context).cancelNotification(notificationIdToInt);
            }
        }
    }

    /**
     * -1 marks an unknown id and returns null without querying. A returned cursor is already on
     * its first row, and the caller must close it.
     */
    public Cursor queryById(long downloadId) {
        return downloadId == -1 ? null : queryDownloads(downloadId, -1);
    }

    /**
     * Reads the stored id for the URL. When the system has no row for it, cancelDownload clears
     * the stale entry, and it does nothing for id -1.
     */
    public Cursor queryByUrl(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            DownloadInfo item = DownloadInfo.Companion.fromJson(
                    ContentPreferences.getDownloadingPref(context).getString(downloadUrl, null));

            long downloadId = item == null ? -1 : item.getId();
            Cursor cursor = queryById(downloadId);
            if (null == cursor) {
                cancelDownload(downloadId);
            }
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Enqueues one DownloadInfo. onPreExecute decides on the main thread whether to start,
     * doInBackground enqueues, and onPostExecute records the result.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Long> {

        private DownloadInfo item;
        private String itemUrl;
        private String downloadUrl;
        private boolean canStart = false;
        private boolean showInstall;

        DownloadTask(DownloadInfo downloadItem, boolean showInstall) {
            this.item = downloadItem;
            activeDownload = downloadItem;
            this.showInstall = showInstall;
            // The item's name becomes the request title, and its URL is the key it is stored
            // under.
            this.itemUrl = downloadItem == null ? null : downloadItem.getName();
            this.downloadUrl = downloadItem == null ? null : downloadItem.getUrl();
        }

        @Override
        protected Long doInBackground(Void... params) {
            ContentDownloader downloader = getInstance();
            if ((null != downloader) && canStart) {
                return downloader.enqueueDownload(itemUrl, downloadUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long downloadId) {
            // Cleared whether or not the enqueue worked, so the same URL can be started again.
            activeDownload = null;

            // Null means the start was refused and -1 means enqueue failed. Neither stores
            // anything or broadcasts.
            if ((null != downloadId) && (-1 != downloadId)) {
                item.setId(downloadId);
                if (showInstall) {
                    // Marks the URL as one whose install the user asked to see.
                    ContentPreferences.getInstallPref(context).edit()
                            .putBoolean(downloadUrl, true).apply();
                }

                // Storing the JSON with its new id under the URL is what lets isDownloading, the
                // queries and addListener see this download.
                ContentPreferences.getDownloadingPref(context).edit()
                        .putString(downloadUrl, item.toJson())
                        .apply();

                Intent intent = new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
                intent.putExtra("downloadUrl", downloadUrl);
                BroadcastHelper.getInstance(context).sendBroadcast(intent);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            activeDownload = null;
        }

        @Override
        protected void onPreExecute() {
            ContentDownloader downloader = getInstance();
            // Refuses to start without a name and URL, without the singleton, or when the URL is
            // already tracked. Missing storage permission also refuses, and asks for the
            // permission with request code 4.
            canStart = !TextUtils.isEmpty(itemUrl)
                    && !TextUtils.isEmpty(downloadUrl) && downloader != null
                    && !downloader.isDownloading(downloadUrl);

            // Check storage permission
            if (canStart) {
                if (!PermissionManager.getInstance(context).hasPermission()) {
                    canStart = false;
                    PermissionManager.getInstance(context).requestPermission(
                            4,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    public boolean isDownloading(String downloadUrl) {
        // True whenever the URL has an entry, whatever state the system download is in.
        SharedPreferences preferences = ContentPreferences.getDownloadingPref(context);
        return preferences.contains(downloadUrl);
    }

    /**
     * The reason argument is applied as a status filter, and -1 skips either filter. An empty
     * result is closed and returned as null, so a non-null cursor always has a current first row.
     */
    private Cursor queryDownloads(long downloadId, int reason) {
        DownloadManager.Query query = new DownloadManager.Query();
        if (downloadId != -1) {
            query.setFilterById(downloadId);
        }
        if (reason != -1) {
            query.setFilterByStatus(reason);
        }
        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Scans the stored entries and returns the first URL whose id matches. Entries that are not
     * strings or parse to null are skipped, and null means no match.
     */
    private String findUrlByDownloadId(long downloadId) {
        Map<String, ?> allItems = ContentPreferences.getDownloadingPref(context).getAll();
        if (allItems != null) {
            Set<String> keys = allItems.keySet();
            for (String key : keys) {
                Object o = allItems.get(key);
                if (o instanceof String) {
                    DownloadInfo item = DownloadInfo.Companion.fromJson((String) o);
                    if (item != null) {
                        long id = item.getId();
                        if (id == downloadId) return key;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Narrows the long reading to int, so the -1 for a null cursor or absent column carries over.
     */
    private int getInt(Cursor cursor, String targetColumn) {
        long result = getLong(cursor, targetColumn);
        return (int) result;
    }

    /**
     * Reads the cursor's current row. -1 stands for a null cursor or a column the cursor lacks.
     */
    private long getLong(Cursor cursor, String targetColumn) {
        if (null == cursor) {
            return -1;
        }
        int column = cursor.getColumnIndex(targetColumn);
        return (column < 0) ? -1 : cursor.getLong(column);
    }

    /**
     * Null for a null cursor or a column the cursor lacks.
     */
    private String getString(Cursor cursor, String targetColumn) {
        if (null == cursor) {
            return null;
        }
        int column = cursor.getColumnIndex(targetColumn);
        return (column < 0) ? null : cursor.getString(column);
    }

    public long getId(Cursor cursor) {
        return getLong(cursor, DownloadManager.COLUMN_ID);
    }

    public int getReason(Cursor cursor) {
        return getInt(cursor, DownloadManager.COLUMN_REASON);
    }

    public int getStatus(Cursor cursor) {
        return getInt(cursor, DownloadManager.COLUMN_STATUS);
    }

    public String getTitle(Cursor cursor) {
        return getString(cursor, DownloadManager.COLUMN_TITLE);
    }

    public int getTotalSize(Cursor cursor) {
        return getInt(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
    }

    public String getUri(Cursor cursor) {
        return getString(cursor, DownloadManager.COLUMN_URI);
    }

    public int getBytesSoFar(Cursor cursor) {
        return getInt(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
    }

    public String getLocalUri(Cursor cursor) {
        return getString(cursor, DownloadManager.COLUMN_LOCAL_URI);
    }

    /**
     * Starts a scan only when none is running. Calls made during a scan are ignored, and the
     * receiver feeds ids into that scan instead.
     */
    public void startCleanup() {
        if (null == cleanupTask) {
            cleanupTask = new CleanupTask();
            cleanupTask.execute();
        }
    }

    /**
     * The first listener for a URL needs a tracked id with a live DownloadManager row and a local
     * URI. If any is missing, nothing is registered and the listener is not kept. Later listeners
     * are queued on the existing observer.
     */
    public void addListener(String url, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        DownloadObserver observer;
        if (!observers.containsKey(url)) {
            DownloadInfo item = DownloadInfo.Companion.fromJson(
                    ContentPreferences.getDownloadingPref(context).getString(url, null));
            long downloadId = item == null ? -1 : item.getId();

            Cursor cursor = queryById(downloadId);
            if (null == cursor) {
                return;
            }
            String localUri = getLocalUri(cursor);
            cursor.close();
            if (TextUtils.isEmpty(localUri)) {
                return;
            }

            observer = new DownloadObserver(downloadId, url, listener);
            // notifyForDescendants is false, so only changes to that exact URI trigger onChange.
            context.getContentResolver().registerContentObserver(
                    Uri.parse(localUri), false, observer);
        } else {
            observer = observers.get(url);
            observer.setPendingListener(listener);
        }
        // For an existing observer this put leaves the map unchanged.
        observers.put(url, observer);
    }

    /**
     * Entries whose JSON parses to null are kept with a null value, and non-string values are
     * skipped.
     */
    public HashMap<String, DownloadInfo> getAllDownloads() {
        Map<String, ?> allItems = ContentPreferences.getDownloadingPref(context).getAll();
        HashMap<String, DownloadInfo> all = new HashMap<>();
        for (String key : allItems.keySet()) {
            Object o = allItems.get(key);
            if (o instanceof String) {
                DownloadInfo item = DownloadInfo.Companion.fromJson((String) o);
                all.put(key, item);
            }
        }

        return all;
    }

    /**
     * Returns the tracked and the archived downloads of the given kind. Archived entries that
     * are still tracked are removed first.
     */
    public static ArrayList<DownloadInfo> getDownloadsOfKind(Application application,
                                                             Product.ProductType kind) {
        // A null application yields null, not an empty list.
        if (null == application) {
            return null;
        }

        ContentDownloader contentDownloader = getInstance();
        ArrayList<DownloadInfo> list = new ArrayList<>();

        Map<String, DownloadInfo> downloadItems = contentDownloader.getAllDownloads();
        // URLs that are tracked again lose their archived copy. apply updates the in-memory
        // preferences at once, so the getAll below no longer sees those keys.
        if (!downloadItems.isEmpty()) {
            SharedPreferences.Editor editor = ContentPreferences
                    .getRetryPref(application).edit();
            for (String key : downloadItems.keySet()) {
                editor.remove(key);
            }
            editor.apply();
        }

        Map<String, ?> all = ContentPreferences.getRetryPref(application).getAll();
        //如果系统没有相关内容将其删除，然后返回全部相关下载项
        for (Map.Entry entry : downloadItems.entrySet()) {
            DownloadInfo item = (DownloadInfo) entry.getValue();
            // Tracked items of this kind whose system row is gone are cancelled and left out. The
            // rest are returned unchanged.
            if (item != null && (kind == item.getType())) {
                long downloadId = item.getId();
                Cursor cursor = contentDownloader.queryById(downloadId);
                if (null == cursor) {
                    contentDownloader.cancelDownload(downloadId);
                } else {
                    list.add(item);
                }
                FileUtils.closeQuietly(cursor);
            }
        }

        for (Object o : all.values()) {
            if (o instanceof String) {
                DownloadInfo item = DownloadInfo.Companion.fromJson((String) o);
                if (item != null && (kind == item.getType())) {
                    // Archived entries come back marked failed: 16 matches
                    // DownloadManager.STATUS_FAILED, and id -1 makes queryById return null for
                    // them.
                    item.setStatus(16);
                    item.setId(-1);
                    list.add(item);
                }
            }
        }

        return list;
    }

    public void removeListener(String url, DownloadListener listener) {
        if (!TextUtils.isEmpty(url) && observers.containsKey(url)) {
            observers.get(url).removeListenerAt(listener);
        }
    }

    /**
     * Drops the URL's stored entry and its system download, and returns the item that was stored
     * (null if absent or unparsable).
     */
    public DownloadInfo removeDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        SharedPreferences preferences = ContentPreferences.getDownloadingPref(context);
        DownloadInfo item = DownloadInfo.Companion.fromJson(preferences.getString(url, null));
        long downloadId = item == null ? -1 : item.getId();
        preferences.edit().remove(url).apply();

        if (-1 != downloadId) {
            DownloadManager dm =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.remove(downloadId);
        }

        return item;
    }

    /**
     * Removes the system download first, then the entry that held this id. It returns that entry's
     * URL, or null. Id -1 does nothing.
     */
    public String cancelDownload(long downloadId) {
        if (-1 == downloadId) {
            return null;
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(downloadId);

        String url = findUrlByDownloadId(downloadId);
        if (!TextUtils.isEmpty(url)) {
            SharedPreferences preferences = ContentPreferences.getDownloadingPref(context);
            preferences.edit().remove(url).apply();
        }
        return url;
    }

    public void startDownload(DownloadInfo item, boolean showInstall) {
        // A repeat call for the URL already in flight is ignored. Any other call starts a task on
        // the thread-pool executor, where onPreExecute still rejects URLs that are already
        // tracked.
        if (null == activeDownload || !activeDownload.getUrl().equals(item.getUrl())) {
            DownloadTask task = new DownloadTask(item, showInstall);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only the retry archive is cleared. Tracked entries and their system downloads remain.
     */
    public void clearAll() {

        if (null != context) {
            ContentPreferences.getRetryPref(context).edit().clear().apply();
        }
    }

    public DownloadInfo loadItem(String downloadUrl) {
        DownloadInfo item = null;
        // Returns null for an absent or empty entry.
        String json = ContentPreferences.getDownloadingPref(context).getString(downloadUrl, null);
        if( !TextUtils.isEmpty(json) ){
            item = DownloadInfo.Companion.fromJson(json);
        }
        return item;
    }
}
