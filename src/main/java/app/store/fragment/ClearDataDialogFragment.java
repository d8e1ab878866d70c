/*
 * A confirmation dialog whose positive button applies the default theme through ThemeApplier,
 * while cancel just closes it. isTablet is the inverse of ViewUtils.isSmallScreen.
 */
package app.store.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.support.ThemeApplier;
import app.support.ViewUtils;

import com.teltario.themeapp.R;

/**
 * The large-screen form of the restore-default confirmation.
 */
public final class ClearDataDialogFragment extends SafeDialogFragment {

    /**
     * LARGE and XLARGE screen layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        return !ViewUtils.instance.isSmallScreen(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = createBuilder();
        if (builder == null) {
            // Without a builder, the base dialog is returned without the restore texts or buttons.
            return super.onCreateDialog(savedInstanceState);
        }
        builder.setTitle(R.string.asus_theme_restore_to_default_theme);
        builder.setMessage(R.string.asus_theme_restore_description);
        builder.setPositiveButton(R.string.asus_theme_diy_exit_dialog_continue,
                (dialog, which) -> new ThemeApplier(getActivity()).applyDefaultTheme(0));
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public void show(FragmentManager manager) {
        // The class's simple name is the fragment tag.
        show(manager, ClearDataDialogFragment.class.getSimpleName());
    }
}
