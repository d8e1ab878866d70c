package app.store.fragment;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.support.AppLog;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog base whose overridden calls log failures under the Dialog tag instead of letting them
 * propagate.
 */
public class SafeDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        Intrinsics.checkNotNullParameter(manager, "manager");

        try {
            // Any Exception here is logged and swallowed, so the caller is not told whether it
            // succeeded.
            super.show(manager, tag);
        } catch (Exception e) {
            AppLog.warn(AppLog.LogTag.Dialog, e.getMessage());
        }

    }

    protected final AlertDialog.Builder createBuilder() {
        FragmentActivity activity = this.getActivity();
        // Null when getActivity() returns null; callers must check.
        AlertDialog.Builder builder = activity != null ? new AlertDialog.Builder(activity) : null;
        return builder;
    }

    // Dismisses the dialog and logs a failure instead of letting it propagate
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable exception) {
            // Any Throwable from super.dismissAllowingStateLoss(), Errors included, is caught;
            // only its message, possibly null, is logged.
            AppLog.warn(AppLog.LogTag.Dialog, exception.getMessage());
        }

    }
}
