package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.teltario.themeapp.downloader.ContentPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persistent record of the downloads the app has handed to DownloadManager, keyed by url. Entries live
 * in the downloading preferences as DownloadInfo.toJson. Entries whose DownloadManager row has vanished
 * are moved by refresh to the retry preferences, where they stay until they are downloaded again or
 * cleared. A null context gives an empty store that keeps nothing.
 */
public final class DownloadStore {

    private final SharedPreferences downloading;

    private final SharedPreferences missing;

    private final Context context;

    public DownloadStore(Context context) {
        this.context = context;
        this.downloading = ContentPreferences.getDownloadingPref(context);
        this.missing = ContentPreferences.getRetryPref(context);
    }

    private static List<DownloadInfo> readAll(SharedPreferences prefs) {
        final List<DownloadInfo> result = new ArrayList<>();
        if (prefs != null) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                final Object value = entry.getValue();
                final DownloadInfo info = value instanceof String ? DownloadInfo.Companion.fromJson((String) value) : null;
                if (info != null) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public synchronized DownloadInfo findByUrl(String url) {
        return downloading == null || url == null ? null : DownloadInfo.Companion.fromJson(downloading.getString(url, null));
    }

    public DownloadInfo getByUrl(String url) {
        return findByUrl(url);
    }

    public synchronized DownloadInfo findById(long id) {
        for (DownloadInfo info : readAll(downloading)) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    public DownloadInfo getById(long id) {
        return findById(id);
    }

    public synchronized List<DownloadInfo> getAll() {
        return readAll(downloading);
    }

    public synchronized List<DownloadInfo> getMissing() {
        return readAll(missing);
    }

    public synchronized boolean isDownloading(String url) {
        return downloading != null && url != null && downloading.contains(url);
    }

    /**
     * Saving a url downloads it again, so any missing entry of the same url is dropped.
     */
    public synchronized void save(DownloadInfo info) {
        if (downloading == null || info == null) {
            return;
        }
        downloading.edit().putString(info.getUrl(), info.toJson()).apply();
        missing.edit().remove(info.getUrl()).apply();
    }

    public synchronized void remove(DownloadInfo info) {
        if (info != null) {
            removeByUrl(info.getUrl());
        }
    }

    public synchronized void removeByUrl(String url) {
        if (downloading != null && url != null) {
            downloading.edit().remove(url).apply();
        }
    }

    /**
     * Moves entries whose DownloadManager row no longer exists to the missing list.
     */
    public synchronized void refresh() {
        final DownloadManager manager = context == null ? null : (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        for (DownloadInfo info : readAll(downloading)) {
            boolean exists = false;
            final Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(info.getId()));
            if (cursor != null) {
                try {
                    exists = cursor.moveToFirst();
                } finally {
                    cursor.close();
                }
            }
            if (!exists) {
                downloading.edit().remove(info.getUrl()).apply();
                missing.edit().putString(info.getUrl(), info.toJson()).apply();
            }
        }
    }

    public synchronized void clearAll() {
        if (downloading != null) {
            downloading.edit().clear().apply();
            missing.edit().clear().apply();
        }
    }

    /**
     * Removes the entry with the download id from both lists.
     */
    public synchronized void delete(long id) {
        if (downloading == null) {
            return;
        }
        for (DownloadInfo info : readAll(downloading)) {
            if (info.getId() == id) {
                downloading.edit().remove(info.getUrl()).apply();
            }
        }
        for (DownloadInfo info : readAll(missing)) {
            if (info.getId() == id) {
                missing.edit().remove(info.getUrl()).apply();
            }
        }
    }

    /**
     * Removes every entry of the url, downloading or missing.
     */
    public synchronized void clear(String url) {
        if (downloading != null && url != null) {
            downloading.edit().remove(url).apply();
            missing.edit().remove(url).apply();
        }
    }
}
