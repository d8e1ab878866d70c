/*
 * Shows an error dialog built from the name and error code that Companion.create puts into the
 * arguments. The dialog has a single OK button that only dismisses it.
 */
package app.store.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.teltario.themeapp.R;

/**
 * Tells the user that a product failed to download or install. The title is the product name;
 * the message depends on the error code.
 */
public final class InstallErrorDialog extends SafeDialogFragment {
    /**
     * Single static instance, so callers reach the factories as
     * InstallErrorDialog.Companion.create.
     */
    public static final Companion Companion = new Companion();

    private static final String KEY_NAME = "name";
    private static final String KEY_ERROR_CODE = "error_code";

    /** DownloadManager.ERROR_INSUFFICIENT_SPACE. */
    private static final int ERROR_INSUFFICIENT_SPACE = 1006;

    public static final class Companion {
        private Companion() {
        }

        public SafeDialogFragment create(String name, int errorCode) {
            final InstallErrorDialog dialog = new InstallErrorDialog();
            final Bundle args = new Bundle();
            args.putString(KEY_NAME, name);
            args.putInt(KEY_ERROR_CODE, errorCode);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Same as create.
         */
        public SafeDialogFragment newInstance(String name, int errorCode) {
            return create(name, errorCode);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = createBuilder();
        if (builder == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        final Bundle args = getArguments();
        // Missing arguments or a missing key give -1, which never matches
        // ERROR_INSUFFICIENT_SPACE.
        final int errorCode = args != null ? args.getInt(KEY_ERROR_CODE, -1) : -1;
        // The title is null when there are no arguments.
        builder.setTitle(args != null ? args.getString(KEY_NAME) : null);
        // Only code 1006 gets the space message; any other code, for example 1001 or -1, gets the
        // general failure text.
        builder.setMessage(errorCode == ERROR_INSUFFICIENT_SPACE
                ? R.string.install_error_insufficient_space : R.string.install_error_failed);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
