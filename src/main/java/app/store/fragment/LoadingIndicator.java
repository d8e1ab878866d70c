package app.store.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

/**
 * A modal progress dialog shown while a page waits for data. One instance is kept per page, so
 * dismiss closes the dialog that show opened.
 */
public final class LoadingIndicator extends SafeDialogFragment {
    public static final String TAG = "LoadingIndicator";

    private boolean showRequested;

    public LoadingIndicator() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(new ProgressBar(requireContext()));
        return dialog;
    }

    /**
     * Shows the dialog unless it is already showing or another indicator is.
     */
    public void show(FragmentManager manager) {
        if (!isAdded() && manager.findFragmentByTag(TAG) == null) {
            show(manager, TAG);
            showRequested = true;
        }
    }

    @Override
    public void dismiss() {
        if (isAdded() || showRequested) {
            showRequested = false;
            super.dismiss();
        }
    }
}
