/*
 * A confirmation dialog: the positive button finishes the hosting activity without saving
 * anything, and cancel only dismisses the dialog.
 */
package com.teltario.themeapp.diy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.teltario.themeapp.R;

/** Asks before leaving the DIY editor without saving; leaving ends the editor. */
public class ExitPromptDialogFragment extends DialogFragment {

    public static ExitPromptDialogFragment newInstance() {
        return new ExitPromptDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.asus_theme_diy_exit_prompt)
                .setPositiveButton(R.string.asus_theme_diy_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity takes the dialog with it; no save or cleanup runs
                        // first.
                        requireActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
