/*
 * Shows a confirmation dialog offering to restore the default theme. Continue hands the host
 * activity to ThemeApplier.applyDefaultTheme(0), and cancel only dismisses. The dialog comes from
 * the inherited createBuilder, falling back to the superclass dialog, and show(FragmentManager)
 * adds it under the class's simple name as its tag.
 */
package app.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.store.fragment.SafeDialogFragment;
import app.support.ThemeApplier;

import com.teltario.themeapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class RestoreDefaultDialogFragment extends SafeDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        AlertDialog.Builder createBuilder = createBuilder();
        // When createBuilder returns null, or create yields null, control falls through to the
        // superclass dialog below.
        if (createBuilder != null) {
            createBuilder.setTitle(R.string.asus_theme_restore_to_default_theme);
            createBuilder.setMessage(R.string.asus_theme_restore_description);
            createBuilder.setPositiveButton(
                    R.string.asus_theme_diy_exit_dialog_continue,
                    (DialogInterface.OnClickListener) (dialogInterface, i) ->
                            onContinueClicked(this, dialogInterface, i));
            createBuilder.setNegativeButton(
                    android.R.string.cancel,
                    (DialogInterface.OnClickListener) (dialogInterface, i) ->
                            onCancelClicked(dialogInterface, i));
            dialog = createBuilder.create();
            if (dialog != null) {
                return dialog;
            }
        }
        dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        return dialog;
    }

    /**
     * Static handler reached through the lambda; the fragment arrives as an explicit argument
     * rather than through this.
     */
    private static final void onContinueClicked(RestoreDefaultDialogFragment restoreDefaultDialogFragment, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(restoreDefaultDialogFragment, "this$0");
        new ThemeApplier(restoreDefaultDialogFragment.getActivity()).applyDefaultTheme(0);
    }

    private static final void onCancelClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public final void show(FragmentManager fragmentManager) {
        // With a null manager nothing is shown and no call is made.
        if (fragmentManager != null) {
            show(fragmentManager, RestoreDefaultDialogFragment.class.getSimpleName());
        }
    }
}
