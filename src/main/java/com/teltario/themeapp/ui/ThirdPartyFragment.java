/*
 * Shows third-party themes in a replaceable container whose presenter is a ThirdPartyPresenter,
 * and refreshChildFragment pushes that presenter's items into a ThemeListFragment child. Loading
 * starts through a ThemeListTask once the activity is created. The host activity must implement
 * ContainerCallback: onAttach stores it and onDestroyView calls it.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

import analytics.tracking.EventTracker;
import app.support.ProgressTask;

public class ThirdPartyFragment extends ReplaceableFragment {
    private static final String TAG = ThirdPartyFragment.class.getSimpleName();
    private ContainerCallback activityListener;
    /**
     * One callback, bound to this fragment, is handed to each new or reattached task.
     */
    private final ThemeTaskCallback loaderListener = new ThemeTaskCallback(this);

    @Override
    public FragmentPresenter createPresenter(Activity activity) {
        return new ThirdPartyPresenter();
    }

    @Override
    public void refreshChildFragment() {
        Fragment child = this.getCurrentFragment();
        // Only a ThemeListFragment child receives items, and the cast relies on fragmentFactory
        // holding a ThirdPartyPresenter.
        if(child != null && child instanceof ThemeListFragment) {
            ((ThemeListFragment)child).setItems(((ThirdPartyPresenter)this.fragmentFactory).getItems());
        }

    }

    @Override
    public ToolbarType getToolbarType() {
        return ToolbarType.NAVIGATION_ONLY;
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.asus_theme_third_party_theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadThirdPartyThemes();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a ContainerCallback fails at attach time, not later in onDestroyView.
        try {
            this.activityListener = (ContainerCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        this.activityListener.onItemSelected(2, 3);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.logScreenView(this, "Thirty Party Themes Page");
    }

    public void loadThirdPartyThemes() {
        // Tasks are found by class name, so one still running is reused and gets the current
        // activity, callback and dialog; a missing or cancelled task is replaced.
        ThemeListTask task = (ThemeListTask)ProgressTask.findTask(ThemeListTask.class.getName());
        if(task == null || task.isCancelled()) {
            task = new ThemeListTask(this, R.string.asus_theme_chooser_loading, this.loaderListener);
            task.execute();
        } else {
            task.setActivity(this.getActivity());
            task.setCallback(this.loaderListener);
            task.tryShowDialog();
        }

    }
}
