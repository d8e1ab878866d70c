package com.teltario.themeapp.ipcover.tutorial;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.teltario.themeapp.R;

/**
 * One page per step of the case tutorial; the steps are the entries of case_tutorial_pages.
 */
class TutorialPagerAdapter extends FragmentStateAdapter {
    private final SparseArray<Fragment> pages = new SparseArray<>();
    private final int count;

    TutorialPagerAdapter(FragmentActivity activity) {
        super(activity);
        count = activity.getResources().getStringArray(R.array.case_tutorial_pages).length;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment page = TutorialPageFragment.newInstance(position);
        pages.put(position, page);
        return page;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /** The page made for this position, or null before the pager has made it. */
    Fragment getFragment(int position) {
        return pages.get(position);
    }
}
