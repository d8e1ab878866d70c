package notification;

import android.content.Context;

import com.teltario.themeapp.downloader.ContentPreferences;

/**
 * The titles kept for the grouped "updated" notification. They are cleared once the user has seen
 * or removed that notification, so the next update starts a new list.
 */
public final class PersistedNotification {

    private final Context context;

    public PersistedNotification(Context context) {
        this.context = context;
    }

    public void clear() {
        ContentPreferences.getNotificationPref(context).edit()
                .remove(ContentPreferences.KEY_NOTIFICATION_UNREMOVED_UPDATES).apply();
    }
}
