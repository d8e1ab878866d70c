package app.store.fragment;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.support.AppLog;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog base whose overridden calls log failures under the Dialog tag instead of letting them
 * propagate.
 */
public class SafeDialogFragment extends DialogFragment {
    @Override
    public void L2(FragmentManager manager, String tag) {
        Intrinsics.e(manager, "manager");

        try {
            // Any Exception here is logged and swallowed, so the caller is not told whether it
            // succeeded.
            super.L2(manager, tag);
        } catch (Exception e) {
            AppLog.warn(AppLog.LogTag.Dialog, e.getMessage());
        }

    }

    protected final AlertDialog.Builder createBuilder() {
        FragmentActivity activity = this.J();
        // Null when J() returns null; callers must check.
        AlertDialog.Builder builder = activity != null ? new AlertDialog.Builder(activity) : null;
        return builder;
    }

    // Dismisses the dialog and logs a failure instead of letting it propagate
    @Override
    public void y2() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            super.z2();
            result = Result.b(Unit.INSTANCE);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.b(ResultKt.createFailure(e));
        }

        // Any Throwable from super.z2(), Errors included, is caught; only its message, possibly
        // null, is logged.
        Throwable exception = Result.d(result);
        if (exception != null) {
            AppLog.warn(AppLog.LogTag.Dialog, exception.getMessage());
        }

    }
}
