package res;

import com.teltario.themeapp.R;

/**
 * Dimensions of the settings widget library (com.teltario.commonresx), held in the app's resources.
 */
public final class Dimens {
    public static final int asusresx_allow_expanded_title_min_height = R.dimen.asusresx_allow_expanded_title_min_height;

    private Dimens() {
    }
}
