/*
 * Hosts a two-page theme screen: a toolbar with an optional auto-switching market banner, a tab
 * bar, and a non-swipeable pager. The pager's first page is a replaceable store fragment and its
 * second is the user's own themes. The inner adapter holds both page fragments. The outer class
 * swaps the store page through setCurrentStoreFragment, which resets the adapter's reference and
 * calls notifyDataSetChanged so that getItemPosition makes the pager fetch the page again. Banner
 * data may arrive before or after the view exists, so it is kept in a field and applied by
 * whichever of setMarketBannerList or onCreateView runs second.
 */
package com.teltario.themeapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.teltario.themeapp.downloader.ContentPreferences;
import com.teltario.themeapp.downloader.MarketBannerData;
import com.teltario.themeapp.util.ApkHintDialogFragment;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.NonSwipeableViewPager;
import com.teltario.themeapp.util.menu.ToolbarFragment;

import java.util.List;

public class ThemeAppFragment extends ToolbarFragment implements ThemeStateChangedListener {
    private static final String TAG = ThemeAppFragment.class.getSimpleName();
    private static final String SAVE_INSTANCE_TAB_LAYOUT = "tab_layout";
    private static final String SAVE_INSTANCE_BANNER_POSITION = "banner_position";

    /**
     * Shared by every instance for the life of the process, so the APK hint dialog opens at most
     * once per process, even when the fragment is recreated.
     */
    private static boolean sIsApkHintShown = false;

    private ThemeAppPageAdapter mPageAdapter;
    private NonSwipeableViewPager mViewPager;
    private TabLayout mTabLayout;
    private Tab mAllThemeTab;
    private Tab mMyThemeTab;
    private FragmentManager mFragmentManager;
    private TextView mTitleTextView;

    /**
     * Tag used to look the store fragment up in the child fragment manager; set by
     * setCurrentStoreFragment and read by getCurrentStoreFragment and by the adapter's getItem.
     */
    private String mCurrentStoreFragmentTag;

    private MarketBannerView mMarketBanner;
    /**
     * Held even while no view exists, so a list set before onCreateView is shown once the banner
     * view is inflated.
     */
    private List<MarketBannerData> mMarketBannerList;

    private AppBarLayout mAppBarLayout;
    private int mBannerPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Pages live in the child manager, so they belong to this fragment and are saved and
        // restored as part of its state.
        mFragmentManager = getChildFragmentManager();

        mPageAdapter = new ThemeAppPageAdapter(mFragmentManager);

        if (savedInstanceState != null) {
            mBannerPosition = savedInstanceState.getInt(SAVE_INSTANCE_BANNER_POSITION);
            if (mViewPager != null) {
                mViewPager.setCurrentItem(savedInstanceState.getInt(SAVE_INSTANCE_TAB_LAYOUT));
            }
            if (mMarketBanner != null) {
                mMarketBanner.setCurrentPage(savedInstanceState.getInt(SAVE_INSTANCE_BANNER_POSITION));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.asus_theme_fragment_theme_app, null);
        mTabLayout = (TabLayout) view.findViewById(R.id.theme_app_tab_layout);
        mMarketBanner = (MarketBannerView) view.findViewById(R.id.theme_app_market_banner);
        mMarketBanner.setIndicatorView((GridView)view.findViewById(R.id.theme_app_market_banner_indicator));
        mViewPager = (NonSwipeableViewPager)view.findViewById(R.id.theme_app_pager);
        mTitleTextView = (TextView) view.findViewById(R.id.theme_app_toolbar_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.theme_app_toolbar);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.theme_app_appbar);

        initToolbar(toolbar);

        mViewPager.setAdapter(mPageAdapter);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, and getCount always returns 2,
        // which is why tabs 0 and 1 exist below.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setBackgroundColor(getResources().getColor(R.color.theme_app_fragment_tab));

        // Selecting a tab moves the pager directly. Choosing the My Theme tab first offers the APK
        // hint dialog.
        mTabLayout
            .setOnTabSelectedListener(new OnTabSelectedListener() {

                @Override
                public void onTabSelected(Tab tab) {
                    switch (tab.getPosition()) {
                        case ThemeAppPageAdapter.ONLINE_THEME_PAGE:
                            if (mViewPager != null) {
                                mViewPager.setCurrentItem(ThemeAppPageAdapter.ONLINE_THEME_PAGE);
                            }
                            break;
                        case ThemeAppPageAdapter.MY_THEME_PAGE:
                            showApkHintDialogIfNeeded();
                            if (mViewPager != null) {
                                mViewPager.setCurrentItem(ThemeAppPageAdapter.MY_THEME_PAGE);
                            }
                            break;
                    }
                }

                @Override
                public void onTabUnselected(Tab tab) {
                }

                @Override
                public void onTabReselected(Tab tab) {
                }
            });

        // Tab 0 is the store page and tab 1 the My Theme page, matching ONLINE_THEME_PAGE and
        // MY_THEME_PAGE.
        mAllThemeTab = mTabLayout.getTabAt(0);
        mAllThemeTab.setIcon(R.drawable.asus_theme_tab_theme_store);
        mMyThemeTab = mTabLayout.getTabAt(1);
        mMyThemeTab.setIcon(R.drawable.asus_theme_tab_my_account);

        // Restores the tab chosen before recreation; the key holds getSelectedTabPosition as
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt(SAVE_INSTANCE_TAB_LAYOUT));
        }

        // Applies banner data that arrived before the view existed.
        if (mMarketBannerList != null) {
            setupMarketBanner();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each value is written only when its view exists, so a bundle from a fragment whose view
        // was never created lacks the keys, and getInt later yields 0.
        if (mTabLayout != null) {
            outState.putInt(SAVE_INSTANCE_TAB_LAYOUT, mTabLayout.getSelectedTabPosition());
        }
        if (mMarketBanner != null) {
            outState.putInt(SAVE_INSTANCE_BANNER_POSITION, mMarketBanner.getCurrentPage());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // mBannerPosition is captured in onStop or restored in onCreate; otherwise it is still 0.
        if (mMarketBanner != null) {
            mMarketBanner.startAutoSwitch();
            mMarketBanner.setCurrentPage(mBannerPosition);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mMarketBanner != null) {
            // Auto-switching pauses while the fragment is stopped, and the page is remembered so
            // onStart can resume on it.
            mMarketBanner.stopAutoSwitch();
            mBannerPosition = mMarketBanner.getCurrentPage();
        }
    }

    /**
     * Only drops the stored list; a banner that is already showing stays as it is.
     */
    public void clearMarketBannerList() {
        mMarketBannerList = null;
    }

    /**
     * Needs onCreateView to have run, since mMyThemeTab is assigned there. Selecting the tab fires
     * the listener, which may show the hint dialog and then moves the pager.
     */
    public void switchToMyTheme() {
        mMyThemeTab.select();
    }

    public String getCurrentStoreFragmentTag() {
        return mCurrentStoreFragmentTag;
    }

    /**
     * The tag is stored even when no adapter exists yet. With an adapter, notifyDataSetChanged
     * makes the pager ask getItemPosition, which returns POSITION_NONE for store fragments.
     * getItem is then called again and returns this fragment.
     */
    public void setCurrentStoreFragment(Fragment fragment, String tag) {
        mCurrentStoreFragmentTag = tag;
        if (mPageAdapter != null) {
            mPageAdapter.clearThemeStorePage();
            mPageAdapter.setThemeStorePage(fragment);
            mPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when no child fragment carries the stored tag, including when no tag has been
     * set.
     */
    public Fragment getCurrentStoreFragment() {
        return mFragmentManager.findFragmentByTag(mCurrentStoreFragmentTag);
    }

    /**
     * If the view is not inflated yet, setup waits for onCreateView.
     */
    public void setMarketBannerList(List<MarketBannerData> data) {
        mMarketBannerList = data;
        if (mMarketBanner != null) {
            setupMarketBanner();
        }
    }

    /**
     * The title becomes visible again in the banner's place.
     */
    public void hideMarketBanner() {
        if (mMarketBanner != null) {
            mMarketBanner.setVisibility(View.GONE);
            mMarketBanner.hideIndicator();
            mTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prices go to the grid adapter first, so the store page's refresh picks them up. Only a store
     * page that is an OnlineThemeFragment is refreshed.
     */
    public void setIABItems(PurchaseManager.IabThemeItemList iabThemeItemList) {

        AllThemeChooserGridAdapter.setItemPrice(iabThemeItemList);
        if (mPageAdapter != null) {

            Fragment fragment = mPageAdapter.mThemeStorePage;

            if (fragment != null && fragment instanceof OnlineThemeFragment) {
                ((OnlineThemeFragment) fragment).refreshFragments();
            }
        }
    }

    /**
     * Forwards the recycle call to every child fragment that implements ThemeStateChangedListener.
     * Null entries in the list fail the instanceof test and are skipped.
     */
    @Override
    public void onRecycleMemory() {
        List<Fragment> fragmentList = null;

        if (mFragmentManager != null) {
            fragmentList = mFragmentManager.getFragments();
        }
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof ThemeStateChangedListener) {
                    ((ThemeStateChangedListener) fragment).onRecycleMemory();
                }
            }
        }
    }

    public void expandAppBarLayout() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true);
        }
    }

    /**
     * A null or empty list leaves the banner unchanged. Otherwise the old pages are removed and a
     * new adapter is built with a target image size from ImageUtils. Auto-switching is set up and
     * the banner starts at item 1 without animation. The title is made invisible rather than gone,
     * so the toolbar keeps its layout.
     */
    private void setupMarketBanner() {

        if (mMarketBannerList != null && mMarketBannerList.size() > 0) {
            mMarketBanner.removeAllViews();
            if (mMarketBannerList.size() > 0) {
                Size size = ImageUtils.getTargetSize(getActivity(), 4);
                MarketBannerAdapter marketBannerAdapter = new MarketBannerAdapter(mMarketBannerList, size);
                mMarketBanner.setAdapter(marketBannerAdapter);
                mMarketBanner.pageSwitcher(5);
                mMarketBanner.setCurrentItem(1, false);
                mMarketBanner.setVisibility(View.VISIBLE);
                mMarketBanner.displayIndicator();
                mTitleTextView.setVisibility(View.INVISIBLE);
            } else {
                mMarketBanner.setVisibility(View.GONE);
                mMarketBanner.hideIndicator();
                mTitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The preference key is only tested for presence and is never written here. The static flag
     * stops repeat dialogs within the process while the key stays absent.
     */
    private void showApkHintDialogIfNeeded() {
        if (!sIsApkHintShown) {
            SharedPreferences sp = ContentPreferences.getApkHintPref(getActivity());
            if (!sp.contains("apk_hint_shown")) {
                ApkHintDialogFragment.newDialog().show(getFragmentManager(),
                    ApkHintDialogFragment.class.getSimpleName());
                sIsApkHintShown = true;
            }
        }
    }

    /**
     * Fixed two-page adapter that keeps its own references to both page fragments. This way
     * getItem returns the same instances each time, and restoreState can link them again after
     * recreation.
     */
    public class ThemeAppPageAdapter extends FragmentStatePagerAdapter {
        private static final int PAGE_NUMBER = 2;
        public static final int ONLINE_THEME_PAGE = 0;
        public static final int MY_THEME_PAGE = 1;
        private Fragment mThemeStorePage;
        private Fragment mMyThemePage;

        public ThemeAppPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case ONLINE_THEME_PAGE:
                    if (mThemeStorePage == null) {
                        // With no page held, a fragment already registered under the current tag
                        // is reused; otherwise a placeholder page is shown.
                        Fragment storeFragment = mFragmentManager.findFragmentByTag(mCurrentStoreFragmentTag);
                        if (storeFragment != null) {
                            mThemeStorePage = storeFragment;
                        } else { // no current store fragment available
                            mThemeStorePage = new FragmentController.NoAvailableFragment();
                        }
                    }
                    fragment = mThemeStorePage;
                    break;
                // Any position other than the store page, in practice MY_THEME_PAGE, gets the
                // lazily created My Theme fragment.
                default:
                    if (mMyThemePage == null) {
                        mMyThemePage = new MyThemeFragment();
                    }
                    fragment = mMyThemePage;
                    break;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for store fragments lets notifyDataSetChanged replace the store page,
            // while the My Theme page keeps its place.
            return object instanceof IThemeStoreFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return PAGE_NUMBER;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs carry only the icons set in onCreateView, so no titles are given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // After the superclass has re-created the saved fragments, the held references may be
            // null or point at old instances. They are therefore linked again from the child
            // manager's fragment list.
            super.restoreState(state, loader);

            List<Fragment> fragmentList = null;

            if (mFragmentManager != null) {
                fragmentList = mFragmentManager.getFragments();
            }
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof MyThemeFragment) { // retrieve mMyThemePage after
                                                               // re-create instance
                        mMyThemePage = fragment;
                    } else if (fragment instanceof IThemeStoreFragment) { // retrieve mThemeStorePage after
                                                                    // re-create instance
                        if (mThemeStorePage != null && (fragment != mThemeStorePage)) {
                            // removed stale fragment
                            // The newly set store page and its tag are kept, so getItem returns
                            // that page instead of the stale fragment.
                            try {
                                // Removes the outdated store fragment from the pager. Any
                                // exception is swallowed, so restoring continues with the
                                // remaining fragments.
                                destroyItem(mViewPager, ONLINE_THEME_PAGE, fragment);
                            } catch (Exception e) {
                                // ignore
                            }
                        } else {
                            mThemeStorePage = fragment;
                        }
                    }
                }
            }
        }

        /**
         * Used together with setThemeStorePage by setCurrentStoreFragment. A null page makes
         * getItem fall back to the tag lookup or the placeholder.
         */
        public void clearThemeStorePage() {
            mThemeStorePage = null;
        }

        public void setThemeStorePage(Fragment fragment) {
            mThemeStorePage = fragment;
        }

    }
}
