/*
 * Hosts a set of child page fragments behind a pager with an optional tab strip; subclasses supply
 * the page ids, the fragment and tab view for each id, and the default page. onCreateView builds
 * the pager and its adapter, lays out the tabs through updateTabs, and then selects either the
 * saved position or the default page. The fragment's own arguments bundle is the shared store. It
 * holds the selected tab position and, under each page id's string form, the last arguments bundle
 * of that page's fragment. These are written on save, destroy and page removal, and read back when
 * the adapter recreates a page. Created fragments are cached in a map keyed by page id, which the
 * adapter, refresh and save paths all read.
 */
package app.store.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.SwipeControllableViewPager;
import com.google.android.material.tabs.TabLayout;

import app.imageloader.ImageLoader;
import app.listing.StoreListFragment;
import res.drawable.SharedHelper;
import app.support.Refreshable;
import app.support.ViewUtils;
import app.toolbarmenu.ToolbarFragment;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * PAGE_ID must be Comparable because the fragment cache is a TreeMap ordered by id.
 */
public abstract class TabbedFragment <PAGE_ID extends Comparable & Serializable> extends ToolbarFragment
                                                                                  implements Refreshable,
                                                                                             ViewPager.OnPageChangeListener {
    private SwipeControllableViewPager viewPager;
    private View tabBoundView;
    private TabLayout tabLayout;
    private View tabTopLine;
    private View tabBottomLine;

    private TabPagerAdapter pagerAdapter;
    private PAGE_ID[] pageIds = createPageIds();

    /**
     * Cache from page id to fragment; getItem overwrites entries whenever the adapter recreates a
     * page, and onDestroyView empties it.
     */
    private Map<PAGE_ID, Fragment> fragments = new TreeMap<>();
    /**
     * True only until the first onPageSelected call and never set back, so only that first
     * selection goes unreported as a tab switch.
     */
    private boolean skipFirstSelect = true;

    /**
     * Makes sure an arguments bundle exists, because the tab position and per-page state are kept
     * in it rather than in the saved-instance bundle.
     */
    public TabbedFragment() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    protected abstract boolean isSwipeEnabled();

    protected abstract Fragment createFragment(PAGE_ID pid);

    protected abstract View createTabView(LayoutInflater inflater, PAGE_ID pid);

    /**
     * Returns null before the view is created or after onDestroyView has dropped the pager.
     */
    public PAGE_ID getCurrentPageId() {
        if (viewPager != null && pagerAdapter != null) {
            return getPageIdAt(viewPager.getCurrentItem());
        }
        return null;
    }

    protected abstract PAGE_ID getDefaultPageId();

    /**
     * Creates the fragment for an id on first request and caches it; later calls return the same
     * instance until the entry is overwritten or the cache cleared.
     */
    protected Fragment getFragment(PAGE_ID pid) {
        if (pid == null) {
            return null;
        }
        Fragment fragment = fragments.get(pid);
        if (fragment == null) {
            fragment = createFragment(pid);
            fragments.put(pid, fragment);
        }
        return fragment;
    }

    /*
     * Return 0 if it doesn't have any sub fragment page.
     */
    public int getPageCount() {
        return pageIds == null ? 0 : pageIds.length;
    }

    protected PAGE_ID getPageIdAt(int pageIndex) {
        // Any index outside 0..length-1 yields null, e.g. index 3 with three ids.
        return pageIds == null || pageIndex < 0 || pageIndex >= pageIds.length? null: pageIds[pageIndex];
    }

    /**
     * Matches by reference (==), returning -1 for null or for an id that is not in the current
     * array.
     */
    private int indexOfPageId(PAGE_ID fid) {
        int index = 0;
        for (PAGE_ID pid: pageIds) {
            if (fid == pid) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    protected abstract PAGE_ID[] createPageIds();

    /**
     * Returns the custom view that updateTabs attached. It is null when there is no tab layout,
     * the id is not a current page, or the tabs were removed because there is at most one page.
     */
    protected View getTabView(PAGE_ID pid) {
        if (tabLayout != null) {
            int tabPosition = indexOfPageId(pid);
            if (tabPosition >= 0 && tabPosition < tabLayout.getTabCount()) {
                TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
                if (tab != null) {
                    return tab.getCustomView();
                }
            }
        }
        return null;
    }

    protected abstract void setupTabViews(TabLayout tabLayout, View topLine, View bottomLine);

    @Override
    public void onPageSelected(int i) {
        // The first selection after construction only clears the flag, and every later one
        // notifies SharedHelper of a tab switch; the position is saved in both cases.
        if (skipFirstSelect) {
            skipFirstSelect = false;
        } else {
            SharedHelper.onTabSwitched(getContext());
        }
        saveTabPosition();
    }

    /**
     * Rebuilds the id array, and only when the length or any element (compared by reference)
     * differs, notifies the adapter and rebuilds the tabs. For example, [A,B] replaced by [A,C]
     * rebuilds, while [A,B] again does not. Cached fragments of the two known reloadable types are
     * told to reload either way.
     */
    public void refreshPages() {
        PAGE_ID[] oldPageIds = pageIds;
        pageIds = createPageIds();
        boolean refreshTabs = false;
        if (pagerAdapter != null) {
            if (oldPageIds == null || oldPageIds.length != pageIds.length) {
                refreshTabs = true;
            } else {
                for (int index = 0; index < oldPageIds.length; ++index) {
                    if (oldPageIds[index] != pageIds[index]) {
                        refreshTabs = true;
                        break;
                    }
                }
            }
            if (refreshTabs) {
                pagerAdapter.notifyDataSetChanged();
                updateTabs();
            }
        }
        // update content for existing fragments
        if (fragments != null) {
            for (Fragment fragment: fragments.values()) {
                if (fragment instanceof ProductListFragment) {
                    ((ProductListFragment) fragment).reloadContent();
                } else if (fragment instanceof StorePageFragment) {
                    ((StorePageFragment) fragment).reload();
                }
            }
        }
    }

    private void restoreFragmentState(PAGE_ID pid) {
        Bundle arguments = getArguments();
        // Looks up saved state under the id's string form, the same key saveFragmentState writes.
        Bundle stateBundle = arguments == null ? null : arguments.getBundle(pid.toString());
        if (stateBundle != null && fragments != null) {
            Fragment fragment = fragments.get(pid);
            // The saved bundle becomes the new fragment's arguments, unless that fragment is being
            // removed.
            if (fragment != null && !fragment.isRemoving()) {
                fragment.setArguments(stateBundle);
            }
        }
    }

    protected void selectPage(PAGE_ID pid) {
        int tabPosition = indexOfPageId(pid);
        selectTab(tabPosition);
    }

    /**
     * If the pager or adapter isn't ready, or the position is past the page count, the position is
     * only written to the arguments for the next onCreateView. A -1 stored this way makes
     * onCreateView fall back to the default page.
     */
    private void selectTab(int position) {
        if (viewPager == null ||
            viewPager.getAdapter() == null ||
            (pagerAdapter == null || pagerAdapter.getCount() <= position)) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putInt("save_instance_tab_position", position);
            }
            return;
        }

        int prevPos = viewPager.getCurrentItem();
        viewPager.setCurrentItem(position, false);
        // When the target is already the current item, onPageSelected is called directly, so the
        // position is still saved and the switch still handled.
        if (prevPos == position) {
            onPageSelected(position);
        }
    }

    private int getSavedTabPosition() {
        Bundle bundle    = getArguments();
        // -1 when no position has been stored yet.
        int curPosition = bundle!=null?bundle.getInt("save_instance_tab_position", -1):-1;

        return curPosition;
    }

    private void saveTabPosition() {
        Bundle bundle    = getArguments();
        // Does nothing once tabLayout is null, so calls after onDestroyView keep the last stored
        // position.
        if (bundle != null && tabLayout != null) {
            bundle.putInt("save_instance_tab_position", tabLayout.getSelectedTabPosition());
        }
    }

    private void saveFragmentState(PAGE_ID pid) {
        Bundle arguments = getArguments();
        if (arguments != null && fragments != null) {
            Fragment fragment = fragments.get(pid);
            if (fragment != null) {
                // Stores the fragment's arguments bundle itself under the id's string form, for
                // restoreFragmentState to hand back later.
                arguments.putBundle(pid.toString(), fragment.getArguments());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything is written into the arguments bundle, not outState; the framework keeps
        // fragment arguments across recreation.
        for (PAGE_ID pid: fragments.keySet()) {
            saveFragmentState(pid);
        }
        saveTabPosition();
        super.onSaveInstanceState(outState);
    }

    private void updateTabs() {
        if (tabLayout == null) {
            return;
        }

        // With no ids, a single id or no context, the strip, its lines and all tabs are removed,
        // and the bound view stays visible only in landscape.
        if (pageIds == null || pageIds.length <= 1 || getContext() == null) {
            if (tabBoundView != null) {
                tabBoundView.setVisibility(ViewUtils.isPortrait(tabBoundView.getContext()) ? View.GONE : View.VISIBLE);
            }

            tabLayout.setVisibility(View.GONE);
            tabLayout.removeAllTabs();
            if (tabTopLine != null) {
                tabTopLine.setVisibility(View.GONE);
            }
            if (tabBottomLine != null) {
                tabBottomLine.setVisibility(View.GONE);
            }
            return;
        }

        if (tabBoundView != null) {
            tabBoundView.setVisibility(View.VISIBLE);
        }

        tabLayout.setVisibility(View.VISIBLE);

        // setupWithViewPager creates one tab per adapter page, so the loop below only attaches
        // views. For example, three ids give tabs 0..2, each getting the view from createTabView,
        // and tab 0 is also marked selected.
        tabLayout.setupWithViewPager(viewPager);

        int tabPosition = 0;
        for (PAGE_ID pid: pageIds) {
            View view =  createTabView(LayoutInflater.from(getContext()), pid);
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            // A missing tab at this index is skipped, and the view just created for it goes
            // unused.
            if (tab == null) {
            } else if (tabPosition == 0) {
                view.setSelected(true);
                tab.setCustomView(view);
                tab.select();
            } else {
                tab.setCustomView(view);
            }
            tabPosition++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Each view creation gets a new adapter and a fresh id array, replacing those from the
        // previous view.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pageIds = createPageIds();

        View rootView;

        // The layout depends on the concrete subclass, and StoreListFragment also uses a different
        // bottom line id below.
        if (this instanceof AppThemeTabsFragment) {
            rootView = inflater.inflate(R.layout.asus_theme_bottom_tabbed_fragment, container, false);
        } else if (this instanceof StoreListFragment) {
            rootView = inflater.inflate(R.layout.asus_theme_store_tabbed_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.asus_theme_tabbed_fragment, container, false);
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.store_tab_toolbar);
        // The toolbar is set up only when the layout has one and the screen is not portrait.
        if(toolbar != null && !ViewUtils.isPortrait(getContext())) {
            setupToolbar(toolbar, R.drawable.asus_theme_store_ic_menu);
        }

        tabBoundView = rootView.findViewById(R.id.store_tab_layout_bound);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabbed_fragment_tab_layout);
        tabTopLine = rootView.findViewById(R.id.tabbed_fragment_tab_top_line);
        tabBottomLine = rootView.findViewById(this instanceof StoreListFragment? R.id.tab_bottom_line : R.id.tabbed_fragment_tab_bottom_line);
        setupTabViews(tabLayout, tabTopLine, tabBottomLine);

        viewPager = (SwipeControllableViewPager) rootView.findViewById(R.id.tabbed_fragment_view_pager);
        viewPager.setSwipeEnable(isSwipeEnabled());
        viewPager.setSwipeAnimationEnable(true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Pages of type AppThemeTabsFragment.TabPage keep two pages on each side of the current
        // one alive.
        if (pageIds != null && pageIds.length > 0 && pageIds[0] instanceof AppThemeTabsFragment.TabPage) {
            viewPager.setOffscreenPageLimit(2);
        }

        updateTabs();

        // A saved position in range wins. For example, a saved 5 with three pages falls back to
        // getDefaultPageId().
        int currentPos = getSavedTabPosition();
        if (currentPos >= 0 && currentPos < getPageCount()) {
            selectTab(currentPos);
        } else {
            selectPage(getDefaultPageId());
        }

        return rootView;
    }

    @Override
    public void saveState() {
        // Forwards saveState to each cached fragment that is itself Refreshable.
        if (fragments != null) {
            for (Fragment fragment: fragments.values()) {
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).saveState();
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader imageLoader = ImageLoader.getInstance(null);
        imageLoader.cancelImageTasks();
    }

    @Override
    public void onDestroyView() {
        // The position is saved first, because saveTabPosition needs tabLayout, which is cleared
        // below.
        saveTabPosition();

        saveState();

        if (viewPager != null) {
            // Detaching the listener and adapter stops callbacks from the old view. The cache is
            // cleared because the next onCreateView builds a new adapter whose getItem refills it.
            viewPager.removeOnPageChangeListener(this);
            viewPager.setAdapter(null);
            viewPager = null;
        }

        fragments.clear();

        tabLayout = null;

        super.onDestroyView();
    }

    /**
     * Serves pages from the enclosing fragment's current pageIds, so after refreshPages and
     * notifyDataSetChanged it reflects the new array.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageIds == null ? 0 : pageIds.length;
        }

        @Override
        public Fragment getItem(int i) {
            if (pageIds != null && i >= 0 && i < pageIds.length) {
                PAGE_ID pid = pageIds[i];
                // Always creates a new fragment instead of calling getFragment, overwriting any
                // cached entry, and then applies that page's saved arguments.
                Fragment fragment = createFragment(pid);
                fragments.put(pid, fragment);
                restoreFragmentState(pid);
                return fragment;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page id is taken from the fragment itself, since the position may refer to an
            // older id list.
            PAGE_ID pid = pageIdOf(object);
            if (pid != null) {
                // Saving before super.destroyItem removes the fragment keeps its latest arguments
                // for when the page is recreated.
                saveFragmentState(pid);
            }
            super.destroyItem(container, position, object);
        }

        /**
         * Does a reverse lookup by instance over the cache. It returns null when the object is no
         * longer cached, and then nothing is saved.
         */
        private PAGE_ID pageIdOf(Object object) {
            for (Map.Entry<PAGE_ID, Fragment> entry: fragments.entrySet()) {
                if (entry.getValue() == object) {
                    return entry.getKey();
                }
            }
            return null;
        }

        // Page state is kept in the fragment arguments instead
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
