/*
 * Runs background work while showing one shared, non-cancelable progress dialog at a time across
 * tasks. Each task registers itself in a static map keyed by its class name, so only one instance
 * per class is tracked and other code can find it again, for instance to move it to a new activity
 * with setActivity. When a dialog closes, dismiss hands the dialog slot to the next registered
 * task that is attached and still running. Every shown read and write of the map happens under a
 * lock on the map itself, which tryShowDialog, dismiss and findTask take before scanning it.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.teltario.themeapp.R;

import java.util.Collection;
import java.util.HashMap;

/**
 * AsyncTask with progress dialog.
 */
public abstract class ProgressTask extends AsyncTask {
    /**
     * Maps a class name to the first registered task of that class; entries leave when that task
     * finishes or is cancelled, or when findTask finds the entry stale.
     */
    private static final HashMap runningTasks = new HashMap();

    private Activity activity;
    private boolean dialogEnabled = true;
    private AlertDialog progressDialog;
    private int messageRes;
    private ResultCallback callback;

    /**
     * Registers before anything else, so a second task of the same class started while the first
     * is still registered stays out of the map.
     */
    protected ProgressTask(Activity activity, int message, ResultCallback callback) {
        register(getClass().getName(), this);

        setActivity(activity);
        messageRes = message;

        this.callback = callback;
    }

    public static void register(String className, ProgressTask task) {
        synchronized (runningTasks) {
            // Keeps an existing entry: a later task of the same class does not replace it until
            // the first is unregistered.
            if (!runningTasks.containsKey(className)) runningTasks.put(className, task);
        }
    }

    public static void unregister(String className) {
        synchronized (runningTasks) {
            runningTasks.remove(className);
        }
    }

    private void unregisterSelf() {
        synchronized (runningTasks) {
            String className = getClass().getName();
            // Removes the entry only if it still points at this task, so a newer task of the same
            // class that holds the entry is left alone.
            if (runningTasks.get(className) == this) runningTasks.remove(className);
        }
    }

    public interface ResultCallback {
        void onResult(Object result, ProgressTask task);
    }

    /**
     * Can show dialog only when no other task is showing dialog.
     */
    private boolean canShowDialog() {
        Collection values = runningTasks.values();
        for (Object value : values) {
            ProgressTask task = (ProgressTask) value;
            // Finished or cancelled tasks may still sit in the map; their dialogs are ignored.
            if (task == this || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED) continue;

            Dialog dialog = task.progressDialog;
            if (dialog != null && dialog.isShowing()) return false;
        }

        return true;
    }

    public static ProgressTask findTask(String className) {
        ProgressTask result = null;
        synchronized (runningTasks) {
            result = (ProgressTask) runningTasks.get(className);
            if (result != null) {
                // A stale entry is cleaned up here: its dialog is closed, which may pass the slot
                // to another task, and null is returned. The call to unregister takes the same
                // lock again, which Java allows for the thread already holding it.
                if (result.isCancelled() || result.getStatus() == AsyncTask.Status.FINISHED) {
                    result.dismiss();
                    unregister(className);

                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Is this task attached with activity?
     */
    private boolean isAttached() {
        // A task with no message resource never shows a dialog through tryShowDialog.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() &&
                messageRes != 0 && dialogEnabled;
    }

    /**
     * To choose the first other attached task that is not showing its dialog, or none if another task is already
     * showing one.
     */
    private ProgressTask findNextPending() {
        ProgressTask next = null;

        Collection tasks = runningTasks.values();
        for (Object obj : tasks) {
            ProgressTask task = (ProgressTask) obj;
            if (task == this || task.isCancelled() || task.getStatus() == Status.FINISHED || !task.isAttached()) continue;

            Dialog dialog = task.progressDialog;
            // If any eligible task is already showing a dialog, the search stops and returns null,
            // so a second dialog is not opened.
            if (dialog != null && dialog.isShowing()) {
                next = null;
                break;
            }

            // Otherwise the first eligible task in map iteration order is chosen; HashMap
            // iteration order is not insertion order.
            if (next == null && (dialog == null || !dialog.isShowing())) next = task;
        }
        return next;
    }

    private void showDialog() {
        if (activity == null) return;

        if (progressDialog == null) {
            View view = View.inflate(activity, R.layout.asus_theme_progress_dialog, null);
            TextView text = view.findViewById(R.id.progress_dialog_message);
            text.setText(activity.getText(messageRes));
            final Activity owner = activity;

            // The dismiss listener clears the activity only if it is still the one the dialog was
            // built for, so after setActivity has switched activities, the old dialog's dismissal
            // leaves the new activity in place.
            progressDialog = (new AlertDialog.Builder(activity))
                    .setView(view).setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Drop the activity reference once the dialog is gone.
                            if (activity == owner) activity = null;
                        }
                    })
                    .create();
        }


        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore failures to dismiss the dialog.
                }
            }

            // Dropping the dialog means the next showDialog inflates a fresh one for the current
            // activity.
            progressDialog = null;
        }

        synchronized (runningTasks) {
            // Hands the slot to a waiting task; this task's own dialog is already cleared, so it
            // does not count as showing.
            ProgressTask next = findNextPending();
            if (next != null) next.showDialog();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        // On a real change, a showing dialog is closed and rebuilt on the new activity, and a
        // hidden one is discarded so it is rebuilt later. Example: moving from A to B stores B
        // first, so the old dialog's listener, which compares against A, does not clear B.
        if (this.activity != activity) {
            this.activity = activity;

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    dismiss();
                    tryShowDialog();
                } else progressDialog = null;
            }
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the progress dialog if this task is attached and no other task is showing one.
     */
    public void tryShowDialog() {
        synchronized (runningTasks) {
            // Both checks and the show run under the map lock, so two tasks cannot each see no
            // dialog showing and then both open one.
            if (isAttached() && canShowDialog()) showDialog();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        unregisterSelf();
        dismiss();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Unregistering before the callback lets the callback start a new task of the same class
        // that can register itself. Dismiss comes last, so the dialog stays up while the callback
        // runs.
        unregisterSelf();
        if (callback != null) callback.onResult(o, this);
        dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the dialog appears as the work begins,
        // unless another task's dialog is already showing.
        tryShowDialog();
    }
}
