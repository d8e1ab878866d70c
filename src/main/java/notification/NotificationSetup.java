package notification;

import android.content.Context;

/**
 * Brings the notification state back to a clean start: the channels exist (NotificationHelper
 * creates them) and the removed "updated" notification no longer keeps its titles.
 */
public final class NotificationSetup {

    private final Context context;

    public NotificationSetup(Context context) {
        this.context = context;
    }

    public void setup() {
        new NotificationHelper(context);
        new PersistedNotification(context).clear();
    }
}
