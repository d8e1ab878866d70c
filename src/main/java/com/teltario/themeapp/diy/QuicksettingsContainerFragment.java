/*
 * Hosts the quick-settings color pages in a container fragment: a root page plus a main-color and
 * a secondary-color page. newInstance puts both color arrays into the arguments. showMain and
 * showSecondary set status and slide the chosen page up, and onBackPressed slides back down to
 * ROOT. New colors are handed to a QuicksettingsPresenter, while the two OnColorSelectedListener
 * fields are only stored here for other code to read.
 */
package com.teltario.themeapp.diy;

import android.app.Activity;
import android.os.Bundle;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;
import com.teltario.themeapp.ui.ReplaceableFragment;

public class QuicksettingsContainerFragment extends ContainerFragment {

    enum QuicksettingsFragmentStatus implements FragmentStatus {

        ROOT {
            @Override
            public String getTag() {
                return "fragment_quicksettings_root";
            }
        },
        MAIN {
            @Override
            public String getTag() {
                return "fragment_quicksettings_main";
            }
        },
        SECONDARY {
            @Override
            public String getTag() {
                return "fragment_quicksettings_secondary";
            }
        },
    }

    QuicksettingsFragmentStatus status = QuicksettingsFragmentStatus.ROOT;

    OnColorSelectedListener mainListener;
    OnColorSelectedListener secondaryListener;

    /**
     * Both arrays are kept in the arguments Bundle under "main_colors" and "secondary_colors", so
     * they outlive fragment recreation. setArguments is called before the fragment is returned,
     * while it is still unattached.
     */
    public static QuicksettingsContainerFragment newInstance(int[] mainColors, int[] secondaryColors) {
        Bundle arguments = new Bundle();
        arguments.putIntArray("main_colors", mainColors);
        arguments.putIntArray("secondary_colors", secondaryColors);

        QuicksettingsContainerFragment fragment = new QuicksettingsContainerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onColorsChanged(int[] mainColors, int[] secondaryColors) {
        // Unlike the home-screen container, both new arrays are handed to the presenter. The type
        // check skips the call when no QuicksettingsPresenter is present.
        if (presenter instanceof QuicksettingsPresenter) {
            QuicksettingsPresenter quicksettingsPresenter = (QuicksettingsPresenter)presenter;
            quicksettingsPresenter.updateColors(mainColors, secondaryColors);
        }
    }

    public void setMainListener(OnColorSelectedListener mainListener) {
        this.mainListener = mainListener;
    }

    public void setSecondaryListener(OnColorSelectedListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    @Override
    public void onViewCreatedHook() {

    }

    @Override
    public ReplaceableFragment.ToolbarType getToolbarType() {
        return ReplaceableFragment.ToolbarType.NON_TOOLBAR;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public FragmentPresenter createPresenter(Activity activity) {
        return new QuicksettingsPresenter(this);
    }

    public void showMain() {
        status = QuicksettingsFragmentStatus.MAIN;
        switchFragment(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Nothing checks the current page, so going from MAIN straight to SECONDARY is allowed. Back
     * still returns to ROOT in a single step.
     */
    public void showSecondary() {
        status = QuicksettingsFragmentStatus.SECONDARY;
        switchFragment(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public boolean onBackPressed() {
        // From MAIN or SECONDARY, back jumps straight to ROOT and returns true. At ROOT it returns
        // false so the event goes on.
        if (status != QuicksettingsFragmentStatus.ROOT) {
            status = QuicksettingsFragmentStatus.ROOT;
            switchFragment(R.anim.slide_in_down, R.anim.slide_out_down);
            return true;
        } else {
            return false;
        }
    }
}
