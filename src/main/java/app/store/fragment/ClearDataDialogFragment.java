package app.store.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.support.ThemeApplier;

import com.teltario.themeapp.R;

/**
 * The large-screen form of the restore-default confirmation.
 */
public final class ClearDataDialogFragment extends SafeDialogFragment {

    /**
     * LARGE and XLARGE screen layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = createBuilder();
        if (builder == null) {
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
        if (manager != null) {
            show(manager, ClearDataDialogFragment.class.getSimpleName());
        }
    }
}
