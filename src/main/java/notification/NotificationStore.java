package notification;

import android.content.Context;

/**
 * Download-side view of the notifications: cancel the one posted for a url, and the "pending
 * upgrade" mark that tells a failure notification it was an update.
 */
public final class NotificationStore {

    private final Context context;

    public NotificationStore(Context context) {
        this.context = context;
    }

    public void cancelByKey(String key) {
        new NotificationHelper(context).cancelByKey(key);
    }

    public boolean isPending(String url) {
        return new AppInstallHelper(context).isUpgrade(url);
    }

    public void clearPending(String url) {
        new AppInstallHelper(context).clearUpgrade(url);
    }
}
