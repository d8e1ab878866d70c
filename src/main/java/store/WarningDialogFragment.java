package store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.store.fragment.SafeDialogFragment;
import app.support.ThemePreferences;

import com.teltario.themeapp.R;

/**
 * The mixed-theme tips shown before a theme is applied or mixed, while the preference asks for
 * them. The clicked action is not resumed from here; the user clicks again after reading.
 */
public class WarningDialogFragment extends SafeDialogFragment {

    public static final String TAG = "WarningDialogFragment";

    public static boolean shouldShow(Context context) {
        return ThemePreferences.shouldShowMixedThemeTips(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.detail_warning_mixed_theme_tips)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
