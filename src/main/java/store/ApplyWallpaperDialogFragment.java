/*
 * Shows a dialog that lists the wallpaper targets and applies the chosen pack through
 * ThemeApplier. The package name and display name are set as arguments by newDialog and read back
 * when the dialog is built, so they survive recreation of the fragment. The index of the tapped
 * row picks the option from OPTIONS.
 */
package store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.store.fragment.SafeDialogFragment;
import app.support.ThemeApplier;

import com.teltario.themeapp.R;

/**
 * Lets the user choose where a wallpaper goes (home, lock screen or both) when it is not applied
 * directly through the launcher, then applies it through ThemeApplier.setWallpaper.
 */
public class ApplyWallpaperDialogFragment extends SafeDialogFragment {

    private static final String ARG_PACKAGE_NAME = "package_name";
    private static final String ARG_NAME = "name";

    /** ThemeApplier.setWallpaper options for the rows: home, lock screen, both. */
    private static final int[] OPTIONS = {1, 2, 3};

    public static SafeDialogFragment newDialog(String packageName, String name) {
        final ApplyWallpaperDialogFragment dialog = new ApplyWallpaperDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_NAME, name);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final String packageName = args.getString(ARG_PACKAGE_NAME);
        final String name = args.getString(ARG_NAME);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.detail_apply_wallpaper_title)
                .setItems(R.array.detail_apply_wallpaper_targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so OPTIONS needs one entry per
                        // string in detail_apply_wallpaper_targets, in the same order; for
                        // example, the second row gives option 2.
                        new ThemeApplier(requireActivity()).setWallpaper(OPTIONS[which], packageName, name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
