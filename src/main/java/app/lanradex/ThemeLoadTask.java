package app.lanradex;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import app.theme.ThemePack;
import app.theme.ThemePackManager;

/**
 * Task for loading theme by package name.
 */

class ThemeLoadTask extends AsyncTask {

    /**
     * Shared by all instances: at most one load is pending at a time.
     */
    private static final AtomicReference pendingTask = new AtomicReference<>();

    private WeakReference contextRef;
    private ThemeLoadCallback listener;
    private String themeName;

    ThemeLoadTask(Context context, String packageName, ThemeLoadCallback listener) {
        this.contextRef = new WeakReference<>(context);
        this.themeName = packageName;
        this.listener = listener;
    }

    protected ThemePack loadTheme(Void... v) {
        Context context = (Context) contextRef.get();
        return context == null ? null : ThemePackManager.queryPack(context, themeName);
    }

    /**
     * Clears the shared slot only if it still holds this task, never a newer one.
     */
    protected void deliverTheme(ThemePack theme) {
        synchronized (pendingTask) {
            pendingTask.compareAndSet(this, null);
        }
        // The listener may have been replaced by a later task, so the most recent caller gets the
        // result.
        if (!isCancelled() && listener != null) {
            listener.onLoaded(theme);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTheme((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverTheme((ThemePack) result);
    }

    @Override protected void onPreExecute() {
        synchronized (pendingTask) {
            // A load of the same package is already pending, so this task is cancelled and hands
            // its listener to it. A pending load of another package is cancelled and replaced.
            // The listener the pending task had before is dropped.
            if (!pendingTask.compareAndSet(null, this)) {
                ThemeLoadTask pending = (ThemeLoadTask) pendingTask.get();
                if (TextUtils.equals(pending.themeName, themeName)) {
                    cancel(true);
                    pending.listener = this.listener;
                } else {
                    pending.cancel(true);
                    pendingTask.set(this);
                }
            }
        }
    }

    public interface ThemeLoadCallback {
        void onLoaded(ThemePack theme);
    }
}
