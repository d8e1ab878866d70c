/*
 * Shows a one-button notice that the local database was rebuilt. The OK button has no listener, so
 * every dismissal reaches onDismiss, which clears the downgraded flag that
 * ThemeDatabaseHelper.onDowngrade sets.
 */
package app.database;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltario.themeapp.R;

import app.store.fragment.SafeDialogFragment;

import app.support.ThemePreferences;

public class DowngradeDialogFragment extends SafeDialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return createBuilder()
        .setTitle(R.string.asus_theme_database_downgrade_dialog_title)
        .setMessage(R.string.asus_theme_database_downgrade_dialog_message)
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    ThemePreferences.setDatabaseDowngraded(getContext(), false);
    super.onDismiss(dialog);
  }
}
