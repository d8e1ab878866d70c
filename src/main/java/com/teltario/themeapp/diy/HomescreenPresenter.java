/*
 * Supplies the home-screen container's child fragments: an icon-shape choice row, or a one-button
 * root row that leads to it. The default status is read from the container. The chosen shape index
 * lives in the container's arguments under "initial_selected_shape_index", so a rebuilt shape row
 * shows the last pick. Clicks reach the container through requireParentFragment, so these children
 * must be hosted inside a HomescreenContainerFragment.
 */
package com.teltario.themeapp.diy;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;

/** The home-screen page's children: an entry to the icon shapes, and the shapes themselves. */
public class HomescreenPresenter implements FragmentPresenter {
    private final HomescreenContainerFragment container;

    public HomescreenPresenter(HomescreenContainerFragment container) {
        this.container = container;
    }

    @Override
    public FragmentStatus getDefaultStatus() {
        return container.status;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        if (status == HomescreenContainerFragment.HomescreenFragmentStatus.ICON_SHAPE) {
            // getInt returns 0 when the key is absent, so the first shape is marked until one is
            // picked.
            int selected = container.requireArguments().getInt("initial_selected_shape_index");
            return DiyChoiceFragment.withChoices(new IconShapeFragment(), container.getResources().getStringArray(R.array.asus_theme_diy_icon_shapes), selected);
        }
        // Every status other than ICON_SHAPE gets the root row, whose single button is left
        // unmarked by -1.
        return DiyChoiceFragment.withChoices(new RootFragment(), new String[]{container.getString(R.string.asus_theme_diy_icon_shape)}, -1);
    }

    /** Redraws the shown child. */
    public void refresh() {
        // This only redraws the current child's view; it neither rebinds its buttons nor recreates
        // it.
        Fragment child = container.getCurrentFragment();
        if (child != null && child.getView() != null) {
            child.getView().invalidate();
        }
    }

    public static class RootFragment extends DiyChoiceFragment {
        @Override
        protected void onChoice(View button) {
            ((HomescreenContainerFragment) requireParentFragment()).showIconShape();
        }
    }

    /** A picked shape is kept as the page's selection and handed to the host's click listener. */
    public static class IconShapeFragment extends DiyChoiceFragment {
        @Override
        protected void onChoice(View button) {
            HomescreenContainerFragment container = (HomescreenContainerFragment) requireParentFragment();
            // The tag is the shape's index in the array. Storing it in the container first keeps
            // the container's arguments and the row's mark in agreement.
            container.requireArguments().putInt("initial_selected_shape_index", (Integer) button.getTag());
            select((Integer) button.getTag());
            // The host listener is optional; without one, the pick is only recorded and marked.
            if (container.clickListener != null) {
                container.clickListener.onClick(button);
            }
        }
    }
}
