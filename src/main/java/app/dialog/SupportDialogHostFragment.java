/*
 * Shows a caller-built Dialog through the androidx fragment manager and forwards its cancellation
 * to an optional listener. newInstance validates and stores the dialog, and onCreateDialog returns
 * it. Without a stored dialog, onCreateDialog falls back to an empty AlertDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class SupportDialogHostFragment extends DialogFragment {

    /**
     * Creates a dialog host fragment.
     *
     * @param dialog         the dialog to host. This must not be null.
     * @param cancelListener The cancel listener.
     * @return a managed dialog fragment
     */
    public static SupportDialogHostFragment newInstance(
            Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportDialogHostFragment fragment = new SupportDialogHostFragment();

        // Throws NullPointerException with this message when dialog is null, before anything is
        // stored.
        Dialog checkedNull = Preconditions.checkNotNull(dialog, "Cannot display null dialog");

        checkedNull.setOnCancelListener(null);
        checkedNull.setOnDismissListener(null);

        fragment.dialog = checkedNull;

        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }

        return fragment;
    }

    private DialogInterface.OnCancelListener cancelListener;
    private Dialog dialog;
    private Dialog fallbackDialog;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (dialog == null) {
            // With no dialog to show, the fragment acts as a plain fragment and the fallback is
            // not shown as a dialog window.
            setShowsDialog(false);

            if (fallbackDialog == null) {
                fallbackDialog =
                        new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
            }

            return fallbackDialog;
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Called when the hosted dialog is cancelled; does nothing when newInstance received a null
     * listener.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

}
