/*
 * Hosts a tab bar over a pager of OnlineThemeItemFragment pages, one per entry in a
 * FragmentController.Pages list. The list arrives through setPages or, after recreation, is
 * rebuilt in onCreate from the page indexes and titles saved in onSaveInstanceState. Either way it
 * must exist before onCreateView, because the adapter sizes itself from it. The adapter keeps one
 * record per tab, and setupData pushes theme lists into any fragment already created. Memory
 * recycling and refresh calls are passed down to the child fragments.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.teltario.themeapp.downloader.ThemeNetData;

import java.util.ArrayList;
import java.util.List;

public class OnlineThemeFragment extends Fragment implements IThemeStoreFragment, ThemeStateChangedListener {

    private static final String TAG = OnlineThemeFragment.class.getSimpleName();

    private FragmentPageAdapter mFragmentPageAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentController.Pages mPages;
    private FragmentManager mFragmentManager;
    private static final String SAVE_INSTANCE_TAB_LAYOUT = "tab";
    private static final String SAVE_INSTANCE_PAGE_INDEX = "page_index";
    private static final String SAVE_INSTANCE_PAGE_TITLE = "page_title";

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);
        mFragmentManager = getChildFragmentManager();

        if(iSavedInstanceState != null) {
            // The pager is created in onCreateView, so on a normal recreation it is still null
            // here and the saved tab position is not applied.
            if(mViewPager != null) {
                mViewPager.setCurrentItem(iSavedInstanceState.getInt(SAVE_INSTANCE_TAB_LAYOUT));
            }

            int[] pageIndexes = iSavedInstanceState.getIntArray(SAVE_INSTANCE_PAGE_INDEX);
            String[] pageTitles = iSavedInstanceState.getStringArray(SAVE_INSTANCE_PAGE_TITLE);
            if(mPages == null) {
                mPages = new FragmentController.Pages();
            }

            // Pages are restored only when none are present, so pages already supplied through
            // setPages are kept. Titles are read at the same indexes because both arrays are
            // written together.
            if(mPages.getSize() <= 0 && pageIndexes != null) {
                int nTab = pageIndexes.length;
                for(int i = 0; i < nTab; i++) {
                    mPages.addPage(i, pageIndexes[i], pageTitles[i]);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater iInflater, ViewGroup iContainer, Bundle iSavedInstanceState){
        View v = iInflater.inflate(R.layout.asus_theme_chooser_fragment_online_store, null);
        mFragmentPageAdapter = new FragmentPageAdapter(mFragmentManager);

        mTabLayout = (TabLayout) v.findViewById(R.id.online_theme_tab_layout);
        mViewPager = (ViewPager) v.findViewById(R.id.asus_theme_chooser_pager);
        // Keeps two pages on each side of the current one alive, so neighbouring tabs are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mFragmentPageAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs first take the adapter's placeholder titles. With more than one page they are
        // replaced by the page titles; a single page keeps its placeholder.
        mTabLayout.setupWithViewPager(mViewPager);

        if(mPages != null) {
            for(int i = 0; i < mPages.getSize(); i++) {
                if (mPages.getSize() > 1) {
                    mTabLayout.getTabAt(i).setText(mPages.mPageList.get(i).mTitle);
                }
            }
        }

        // Fills any theme lists still missing from the adapter's records and hands them to every
        // fragment created so far.
        mFragmentPageAdapter.setupData();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle iSavedInstanceState) {
        if(mTabLayout != null) {
            iSavedInstanceState.putInt(SAVE_INSTANCE_TAB_LAYOUT, mTabLayout.getSelectedTabPosition());
        }

        if(mPages != null) {
            int pageSize = mPages.getSize();
            // Saved as two parallel arrays with index and title at the same position; theme lists
            // are not saved.
            int[] pageIndexes = new int[pageSize];
            String[] pageTitles = new String[pageSize];

            for(int i = 0; i < pageSize; i++) {
                FragmentController.Page pageTemp = mPages.mPageList.get(i);
                pageIndexes[i] = pageTemp.mIndex;
                pageTitles[i] = pageTemp.mTitle;
            }

            iSavedInstanceState.putIntArray(SAVE_INSTANCE_PAGE_INDEX, pageIndexes);
            iSavedInstanceState.putStringArray(SAVE_INSTANCE_PAGE_TITLE, pageTitles);
        }

        super.onSaveInstanceState(iSavedInstanceState);
    }

    public void setPages(FragmentController.Pages iPages){
        mPages = iPages;
        if(mFragmentPageAdapter != null){
            // Rebuilding the records drops the cached fragment references. Because getItemPosition
            // returns POSITION_NONE, notifyDataSetChanged then makes the pager discard every page
            // and ask getItem for new ones built from the new data.
            mFragmentPageAdapter.setupAdapter();
            mFragmentPageAdapter.setupData();
            mFragmentPageAdapter.notifyDataSetChanged();
        }
    }

    public class FragmentPageAdapter extends FragmentStatePagerAdapter {

        public final static int FREE_THEME_PAGE = 1;
        public final static int PAID_THEME_PAGE = 2;
        public final static int DEFAULT_THEME_PAGE = -1;
        public final static int FEATURED_THEME_PAGE = 3;

        /**
         * One record per tab, in the same order as the pages list, rebuilt from mPages by
         * setupAdapter.
         */
        private ArrayList<AdapterItemData> mAdapterDataList;
        private int mTabNumber;

        public FragmentPageAdapter(FragmentManager iFragmentManager) {
            super(iFragmentManager);
            setupAdapter();
        }

        @Override
        public Fragment getItem(int i) {
            Fragment returnFragment = null;
            AdapterItemData dataTemp;
            // Positions outside 0 to tab count minus one get null. A fragment is created on first
            // request, cached in its record so setupData can reach it later, and given the
            // record's theme list if there is one.
            if(i >= 0 && i <= mTabNumber - 1) {
                dataTemp = mAdapterDataList.get(i);
                if (dataTemp != null) {
                    returnFragment = dataTemp.mPage;
                    if(returnFragment == null){
                        returnFragment = OnlineThemeItemFragment.newInstance(dataTemp.mPageIndex);
                        dataTemp.mPage = returnFragment;
                        if(dataTemp.mPageListData != null){
                            ((OnlineThemeItemFragment)returnFragment).setAdapterData(dataTemp.mPageListData);
                        }
                    }
                }
            }
            return returnFragment;
        }

        @Override
        public int getCount() {
            return mTabNumber;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Placeholder titles are 1-based, so position 0 shows "Section 1".
            return "Section " + (position + 1);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // After the state adapter restores its saved fragments, the records are rebuilt and
            // each restored item fragment is linked back to its record through its tag, which
            // mPages turns into a list index. A fragment that has no data gets the record's list.
            // mPages must already have been restored in onCreate.
            super.restoreState(state, loader);
            setupAdapter();
            List<Fragment> fragmentList = null;
            AdapterItemData dataTemp;
            int tag;
            if(mFragmentManager!=null) {
                fragmentList = mFragmentManager.getFragments();
            }
            if(fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f instanceof OnlineThemeItemFragment) {
                        tag = ((OnlineThemeItemFragment) f).getFragmentTag();
                        dataTemp = mAdapterDataList.get(mPages.getIndexByTag(tag));
                        dataTemp.mPage = f;

                        if(!((OnlineThemeItemFragment)(dataTemp.mPage)).hasAdapterData() && dataTemp.mPageListData != null) {
                            ((OnlineThemeItemFragment) (dataTemp.mPage)).setAdapterData(dataTemp.mPageListData);
                        }
                    }
                }
            }
        }

        public void setupData(){
            ArrayList<ThemeNetData> tempData;
            if(mAdapterDataList != null) {
                for(int index = 0; index < mAdapterDataList.size(); index++){
                    AdapterItemData itemTemp = mAdapterDataList.get(index);
                    // Only records without a list are filled from the pages, but every list is
                    // sent again to its fragment if one exists.
                    if(itemTemp.mPageListData == null) {
                        tempData = mPages.mPageList.get(index).mThemeListData;
                        itemTemp.mPageListData = tempData;
                    }
                    if(itemTemp != null && itemTemp.mPage != null) {
                        ((OnlineThemeItemFragment) itemTemp.mPage).setAdapterData(itemTemp.mPageListData);
                    }
                }
            }
        }

        /**
         * Forwards to each fragment created so far; tabs never shown have none and are skipped.
         */
        public void onRecycleMemory(){
            if(mAdapterDataList != null){
                for(int i = 0; i < mAdapterDataList.size() ; i++){
                    if(mAdapterDataList.get(i) != null) {
                        OnlineThemeItemFragment item = (OnlineThemeItemFragment)mAdapterDataList.get(i).mPage;
                        if(item != null) {
                            item.onRecycleMemory();
                        }
                    }
                }
            }
        }

        private void setupAdapter(){
            // mPages is read without a null check, so the pages list must be set before the
            // adapter is built or set up again.
            mTabNumber = mPages.getSize();
            mAdapterDataList = new ArrayList<>();
            for(int i = 0; i < mTabNumber; i ++){
                AdapterItemData temp = new AdapterItemData();
                FragmentController.Page page = mPages.mPageList.get(i);
                temp.mPageIndex = page.mIndex;
                temp.mPageListData = page.mThemeListData;
                mAdapterDataList.add(temp);
            }
        }
    }

    /**
     * Per-tab record: the page index passed to newInstance, the theme list, and the fragment once
     * getItem creates it.
     */
    private class AdapterItemData {
        public int mPageIndex;
        public ArrayList<ThemeNetData> mPageListData;
        public Fragment mPage;
    }

    class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context iContext) {
            mContext = iContext;
        }

        @Override
        public View createTabContent(String iTag) {
            // Returns an empty view with no minimum size, for a TabHost tab that shows no content
            // of its own.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void onRecycleMemory() {
        if(mFragmentPageAdapter != null) {
            mFragmentPageAdapter.onRecycleMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the FileManager URL task map every time this fragment pauses.
        FileManager.getInstance(null).clearUrlTaskMap();
    }

    public void refreshFragments() {
        if ((mFragmentManager != null) && mFragmentManager.getFragments() != null) {
            // Every non-null child fragment is cast to OnlineThemeItemFragment and told to update
            // its data, so no other kind of child fragment may be added.
            for (Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment != null) {
                    ((OnlineThemeItemFragment)fragment).updateData();
                }
            }
        }
    }
}
