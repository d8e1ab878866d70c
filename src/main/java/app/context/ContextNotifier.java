package app.context;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Holds the current context and replays attach events to registered listeners.
 */
public final class ContextNotifier {
    private volatile Context context;

    private final Set listeners = new CopyOnWriteArraySet();

    /**
     * If a context is already attached, onContextAvailable runs at once, before the add. Adding the same
     * listener twice calls it twice but stores it once.
     */
    public final void addListener(OnContextAvailableListener listener) {
        Context context = this.context;
        if (context != null) {
            listener.onContextAvailable(context);
        }
        this.listeners.add(listener);
    }

    public final void detach() {
        this.context = null;
    }

    public final void attach(Context context) {
        this.context = context;
        for (OnContextAvailableListener contextListener : (Set<OnContextAvailableListener>) this.listeners) {
            contextListener.onContextAvailable(context);
        }
    }
}
