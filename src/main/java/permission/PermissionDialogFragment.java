package permission;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltario.themeapp.R;

/**
 * Explains why storage access is needed, then asks for it. The activity gets the answer in
 * onRequestPermissionsResult.
 */
public class PermissionDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.storage_migration_permission_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requireActivity().requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0))
                .create();
    }
}
