/*
 * Hosts the home-screen customization pages in a container fragment, moving between a root page
 * and an icon-shape page. The current page is held in status. showIconShape and onBackPressed each
 * set status before calling switchFragment, sliding the page up on the way in and down on the way
 * out. Color changes reach the presenter, which is created as a HomescreenPresenter and is only
 * asked to refresh.
 */
package com.teltario.themeapp.diy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;
import com.teltario.themeapp.ui.ReplaceableFragment;

public class HomescreenContainerFragment extends ContainerFragment {

    /**
     * Each page carries its own fragment tag string, and status starts at ROOT.
     */
    enum HomescreenFragmentStatus implements FragmentStatus {

        ROOT {
            @Override
            public String getTag() {
                return "fragment_homescree_root";
            }
        },
        ICON_SHAPE {
            @Override
            public String getTag() {
                return "fragment_homescree_icon_shape";
            }
        },
    }

    HomescreenFragmentStatus status = HomescreenFragmentStatus.ROOT;

    View.OnClickListener clickListener;

    /**
     * The initial shape index travels in the arguments Bundle under
     * "initial_selected_shape_index", so it survives the system recreating the fragment.
     */
    public static HomescreenContainerFragment newInstance(int initialSelectedShapeIndex) {
        HomescreenContainerFragment fragment = new HomescreenContainerFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("initial_selected_shape_index", initialSelectedShapeIndex);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The listener is only stored in a package-visible field; this class never invokes it.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onViewCreatedHook() {

    }

    @Override
    public void onColorsChanged(int[] mainColors, int[] secondaryColors) {
        // presenter comes from the base class, and the instanceof check also skips the refresh
        // while it is null. The color arrays themselves are not passed on.
        if (presenter instanceof HomescreenPresenter) {
            HomescreenPresenter homescreenPresenter = (HomescreenPresenter)presenter;
            homescreenPresenter.refresh();
        }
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
        return new HomescreenPresenter(this);
    }

    public void showIconShape() {
        status = HomescreenFragmentStatus.ICON_SHAPE;
        switchFragment(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public boolean onBackPressed() {
        // From any non-root page, back returns to ROOT with the downward animations and consumes
        // the event. At ROOT it returns false so the caller handles back itself.
        if (status != HomescreenFragmentStatus.ROOT) {
            status = HomescreenFragmentStatus.ROOT;
            switchFragment(R.anim.slide_in_down, R.anim.slide_out_down);
            return true;
        } else {
            return false;
        }
    }
}
