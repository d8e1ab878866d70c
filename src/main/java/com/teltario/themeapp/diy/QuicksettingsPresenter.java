/*
 * Supplies the quick-settings container's children: a root row with main and secondary colour
 * buttons, or a SingleColorFragment for the active colour status. Both colour arrays live in the
 * container's arguments under "main_colors" and "secondary_colors". updateColors rewrites them and
 * pushes the matching set into a swatch fragment already on screen. Picks go to the container's
 * mainListener or secondaryListener, which are handed over when the swatch fragment is created.
 */
package com.teltario.themeapp.diy;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;

/**
 * The quick-settings page's children: entries to the main and the secondary colour, and the
 * swatches of each, which report to the host's listeners.
 */
public class QuicksettingsPresenter implements FragmentPresenter {
    private final QuicksettingsContainerFragment container;

    public QuicksettingsPresenter(QuicksettingsContainerFragment container) {
        this.container = container;
    }

    @Override
    public FragmentStatus getDefaultStatus() {
        return container.status;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        if (status == QuicksettingsContainerFragment.QuicksettingsFragmentStatus.MAIN) {
            // The listener reference is copied into the new fragment here, so a later change to
            // the container's mainListener does not reach it.
            return SingleColorFragment.newInstance(container.requireArguments().getIntArray("main_colors"), container.mainListener);
        } else if (status == QuicksettingsContainerFragment.QuicksettingsFragmentStatus.SECONDARY) {
            return SingleColorFragment.newInstance(container.requireArguments().getIntArray("secondary_colors"), container.secondaryListener);
        }
        // Button order matters: RootFragment.onChoice treats index 0 as main and any other as
        // secondary.
        return DiyChoiceFragment.withChoices(new RootFragment(), new String[]{
                container.getString(R.string.asus_theme_diy_main_color), container.getString(R.string.asus_theme_diy_secondary_color)}, -1);
    }

    /** Keeps the new colours for later children and shows them in the swatches on screen. */
    public void updateColors(int[] mainColors, int[] secondaryColors) {
        container.requireArguments().putIntArray("main_colors", mainColors);
        container.requireArguments().putIntArray("secondary_colors", secondaryColors);
        // Only the child on screen is updated; children created later read the new arrays from the
        // arguments.
        Fragment child = container.getCurrentFragment();
        if (child instanceof SingleColorFragment) {
            ((SingleColorFragment) child).setColors(container.status == QuicksettingsContainerFragment.QuicksettingsFragmentStatus.MAIN ? mainColors : secondaryColors);
        }
    }

    public static class RootFragment extends DiyChoiceFragment {
        @Override
        protected void onChoice(View button) {
            QuicksettingsContainerFragment container = (QuicksettingsContainerFragment) requireParentFragment();
            // The tag is the button index from the root row's label array.
            if ((Integer) button.getTag() == 0) {
                container.showMain();
            } else {
                container.showSecondary();
            }
        }
    }
}
