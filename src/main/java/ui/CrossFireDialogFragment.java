/*
 * Shows a one-button message dialog and finishes its host activity once the dialog goes away.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.R;

/**
 * The only content of CrossFireActivity: a message with one button. Closing it closes the page.
 */
public class CrossFireDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.cross_fire_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // A dismissal caused by a configuration change, such as rotation, leaves the activity
        // open, so the restored dialog can show again instead of the page closing.
        if (activity != null && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }
}
