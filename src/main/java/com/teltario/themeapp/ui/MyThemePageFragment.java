/*
 * Hosts the My Theme page as a replaceable fragment. It supplies a MyThemePresenter, a
 * navigation-only toolbar and the page title, and passes visibility and refresh requests on to the
 * current child fragment. The host activity is cast to ContainerCallback on attach and gets
 * onItemSelected(2, 4) when the view is destroyed.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

import app.product.DownloadedListFragment;

public class MyThemePageFragment extends ReplaceableFragment {
    private ContainerCallback listener;

    @Override
    public FragmentPresenter createPresenter(Activity activity) {
        return new MyThemePresenter(activity);
    }

    /** Called by the host when this page comes into view. */
    public void onPageShown() {
        // Only a current child that implements VisibilityAware is told it is visible; no child, or
        // another kind, is ignored.
        Fragment childFragment = this.getCurrentFragment();
        if(childFragment != null && childFragment instanceof VisibilityAware) {
            ((VisibilityAware)childFragment).setVisible(true);
        }

    }

    @Override
    public ReplaceableFragment.ToolbarType getToolbarType() {
        return ReplaceableFragment.ToolbarType.NAVIGATION_ONLY;
    }

    @Override
    public void refreshChildFragment() {
        Fragment childFragment = this.getCurrentFragment();
        // Only a DownloadedListFragment child is reloaded; other children are left as they are.
        if (childFragment instanceof DownloadedListFragment) {
            ((DownloadedListFragment) childFragment).reloadList();
        }
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.asus_theme_chooser_my_theme);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast uses getActivity(), not the context argument; a host of another type causes
            // a rethrow that names the activity.
            this.listener = (ContainerCallback)this.getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(this.getActivity().toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Uses the listener set in onAttach, and calls it before the superclass tears down the
        // view.
        this.listener.onItemSelected(2, 4);
        super.onDestroyView();
    }

    /**
     * Tags naming the two child fragments this page can show.
     */
    public static enum MyThemeFragmentStatus implements FragmentStatus {
        MY_THEME {
            @Override
            public String getTag() {
                return "fragment_my_theme";
            }
        },
        NO_STORAGE_PERMISSION {
            @Override
            public String getTag() {
                return "fragment_no_storage_permission";
            }
        };
    }
}
