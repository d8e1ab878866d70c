package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Answers whether the app may read and write the legacy shared storage.
 */
public class PermissionManager {
    private final Context context;

    private PermissionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PermissionManager getInstance(Context context) {
        return new PermissionManager(context);
    }

    public boolean hasStoragePermission() {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
