package notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltario.themeapp.downloader.ContentPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The notification bookkeeping NotificationHelper needs from the downloader side: one stable
 * notification id per key (download url or package) and the titles of updated themes whose
 * notification the user has not removed yet. Both live in ContentPreferences.
 */
final class ContentDownloader {

    private final Context context;

    ContentDownloader(Context context) {
        this.context = context;
    }

    /**
     * The first key seen gets 1, the next new one 2, and so on; a known key keeps its id. An empty
     * key gives 0.
     */
    int getNotificationId(String key) {
        int id = 0;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences pref = ContentPreferences.getNotificationIdPref(context);
            if (pref.contains(key)) {
                id = pref.getInt(key, 0);
            } else {
                id = pref.getAll().size() + 1;
                pref.edit().putInt(key, id).apply();
            }
        }
        return id;
    }

    /**
     * Adds the title to the stored set of updated themes (once) and returns the whole set.
     */
    Set<String> collectUpdatedNames(String title) {
        SharedPreferences pref = ContentPreferences.getNotificationPref(context);
        // The set returned by getStringSet must not be modified, so it is copied first.
        Set<String> stored = pref.getStringSet(ContentPreferences.KEY_NOTIFICATION_UNREMOVED_UPDATES, null);
        Set<String> names = new HashSet<>();
        if (stored != null) {
            names.addAll(stored);
        }
        names.add(title);
        pref.edit().putStringSet(ContentPreferences.KEY_NOTIFICATION_UNREMOVED_UPDATES, names).apply();
        return names;
    }
}
