package res;

import com.teltario.themeapp.R;

/**
 * Layouts of the settings widget library (com.teltario.commonresx), held in the app's resources.
 */
public final class Layouts {
    public static final int asusresx_main_switch_layout = R.layout.asusresx_main_switch_layout;

    private Layouts() {
    }
}
