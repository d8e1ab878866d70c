package res;

import com.teltario.themeapp.R;

/**
 * View ids of the settings widget library (com.teltario.commonresx), held in the app's resources.
 */
public final class Ids {
    public static final int main_switch_bar = R.id.main_switch_bar;

    private Ids() {
    }
}
