package device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The UI mode of the device, read from UiModeManager.
 */
public final class DeviceMode {
    private DeviceMode() {
    }

    /**
     * True in car mode or desk mode, where a theme is not applied. A null context counts as
     * neither.
     */
    public static boolean isCarOrDeskMode(Context context) {
        if (context == null) {
            return false;
        }
        final UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (manager == null) {
            return false;
        }
        final int type = manager.getCurrentModeType();
        return type == Configuration.UI_MODE_TYPE_CAR || type == Configuration.UI_MODE_TYPE_DESK;
    }
}
