/*
 * Hosts a tab bar whose pages are Theme, Wallpaper and Me, with Wallpaper present only when the
 * wallpaper store is enabled. The base class takes the page order from createPageIds, each tab's
 * icon and label from createTabView, and each page's fragment from createFragment. That fragment
 * is a store container for Theme and Wallpaper and a local themes list for Me. Selecting a tab
 * hides its red dot, notifies a listening parent and logs analytics, while refreshBadges turns
 * dots on from new-product data. refreshThemeStore and refreshWallpaperStore jump to a tab and
 * move its inner store to the All page.
 */
package com.teltario.themeapp.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.ContentPreferences;
import com.teltario.themeapp.ui.store.StoreContainerFragment;
import com.teltario.themeapp.ui.store.StoreFragment;
import com.teltario.themeapp.util.ThemeUtils;

import analytics.tracking.EventTracker;
import app.catalog.Product.ProductType;
import app.product.data.PreferenceStore;
import app.product.data.ProductRepository;
import app.store.fragment.TabbedFragment;
import app.themes.ui.LocalThemesFragment;

public class ThemeAppTabbedFragment extends TabbedFragment<ThemeAppTabbedFragment$PageId> {
    /**
     * Static, so the flag is shared by every instance of this fragment; maybeShowApkHint checks it
     * before reading preferences.
     */
    private static boolean apkHintShown = false;

    /**
     * Finds the dot inside the tab view built by createTabView, and does nothing if getTabView
     * gives null or the view has no dot.
     */
    private void setRedDotVisibility(ThemeAppTabbedFragment$PageId pageId, int visibility) {
        View tabView = getTabView(pageId);
        if(tabView != null) {
            View redDot = tabView.findViewById(R.id.asus_theme_tab_theme_app_red_dot);
            if(redDot != null) {
                redDot.setVisibility(visibility);
            }

        }
    }

    /**
     * Sends one screen view for the selected tab. When that tab's container shows a StoreFragment,
     * it also sends one for the inner store page.
     */
    private void reportPageView() {
        // When no page is current, no tab screen is logged, but the inner store check below still
        // runs.
        ThemeAppTabbedFragment$PageId theme = (ThemeAppTabbedFragment$PageId)this.getCurrentPageId();
        if(theme != null) {
            switch (theme) {
                case Theme:
                    EventTracker.logScreenView(this, "Store Page");
                    break;
                case Wallpaper:
                    EventTracker.logScreenView(this, "Wallpaper Page");
                    break;
                case Me:
                    EventTracker.logScreenView(this, "Me Themes Page");
                    break;
            }
        }

        // Unwraps the container so that an inner StoreFragment, if that is what it shows now, can
        // also report its own sub-page.
        Fragment currentFragment = this.getFragment(theme);
        if (currentFragment instanceof StoreContainerFragment) {
            currentFragment = ((StoreContainerFragment)currentFragment).getCurrentFragment();
        }
        // Example: the Theme tab with its StoreFragment on Featured sends two views, "Store Page"
        // then "Featured Page".
        if (currentFragment instanceof StoreFragment) {
            StoreFragment.PageId currentPage = ((StoreFragment)currentFragment).getCurrentPageId();
            if (currentPage != null) {
                switch (currentPage) {
                    case Category:
                        EventTracker.logScreenView(this, "Category Page");
                        break;
                    case Featured:
                        EventTracker.logScreenView(this, "Featured Page");
                        break;
                    case All:
                        EventTracker.logScreenView(this, "All Page");
                        break;
                }
            }
        }
    }

    private void refreshBadges() {
        // Skips all work while detached, because both lookups need the host activity.
        if(this.getHost() != null) {
            int updates = ProductRepository.INSTANCE.getNewCount(this.getActivity(), ProductType.Theme);
            // The Theme dot is only switched on here (0 is View.VISIBLE) and is hidden when its
            // tab is selected. Example: 3 new themes while Me is current shows the dot, but the
            // same count with Theme current leaves it unchanged.
            if(updates > 0 && ThemeAppTabbedFragment$PageId.Theme != this.getCurrentPageId()) {
                this.setRedDotVisibility(ThemeAppTabbedFragment$PageId.Theme, 0);
            }

            boolean hasNew = new PreferenceStore(this.getActivity()).hasNewProducts(ProductType.Wallpaper);
            // The Wallpaper dot, by contrast, is set both ways: it is visible only when new
            // wallpapers exist and another tab is current, and GONE otherwise.
            this.setRedDotVisibility(ThemeAppTabbedFragment$PageId.Wallpaper, hasNew && ThemeAppTabbedFragment$PageId.Wallpaper != this.getCurrentPageId()?View.VISIBLE:View.GONE);
        }
    }

    private void maybeShowApkHint() {
        if (!apkHintShown) {
            SharedPreferences pref = ContentPreferences.getApkHintPref(this.getActivity());
            if (!pref.contains("apk_hint_shown") && ThemeUtils.isWallpaperStoreEnabled()) {
            }
        }

    }

    /**
     * The red dot always starts hidden and is toggled later through setRedDotVisibility. A null
     * page keeps the layout's default icon and text.
     */
    public View createTabView(LayoutInflater container, ThemeAppTabbedFragment$PageId page) {
        View tabRoot = container.inflate(R.layout.asus_theme_tab_theme_app, null);
        TextView tabText = (TextView)tabRoot.findViewById(R.id.asus_theme_tab_theme_app_text);
        ImageView tabIcon = (ImageView)tabRoot.findViewById(R.id.asus_theme_tab_theme_app_icon);
        tabRoot.findViewById(R.id.asus_theme_tab_theme_app_red_dot).setVisibility(View.GONE);
        if (null != page) {
            switch (page) {
                case Theme:
                    tabIcon.setImageResource(R.drawable.asus_theme_store_ic_theme);
                    tabText.setText(R.string.app_name);
                    break;
                case Wallpaper:
                    tabIcon.setImageResource(R.drawable.asus_theme_store_ic_wallpaper);
                    tabText.setText(R.string.asus_theme_chooser_wallpaper);
                    break;
                case Me:
                    tabIcon.setImageResource(R.drawable.asus_theme_store_ic_me);
                    tabText.setText(R.string.asus_theme_me);
            }
        }

        return tabRoot;
    }

    @Override
    protected void setupTabViews(TabLayout tabLayout, View tabPrevIndicator, View tabNextIndicator) {
        // With fixed mode and fill gravity the tabs share the bar's width equally, and the
        // transparent indicator hides the selected-tab underline.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.theme_app_fragment_tab));
        // The height comes from a dimension resource, so the TabLayout must already have layout
        // params from its parent.
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = this.getResources().getDimensionPixelSize(R.dimen.theme_app_tab_height);
        tabLayout.setLayoutParams(params);
    }

    /**
     * Theme and Wallpaper share StoreContainerFragment with a different content type. Me gets
     * LocalThemesFragment, and any other id gives null.
     */
    protected Fragment createPageFragment(ThemeAppTabbedFragment$PageId page) {
        return ThemeAppTabbedFragment$PageId.Theme == page?StoreContainerFragment.newInstance(ProductType.Theme):(ThemeAppTabbedFragment$PageId.Wallpaper == page?StoreContainerFragment.newInstance(ProductType.Wallpaper):(ThemeAppTabbedFragment$PageId.Me == page? new LocalThemesFragment():null));
    }

    /**
     * A store container counts as ready only while its status is ONLINE, and any other page is
     * ready once its fragment exists. Example: Me with a created LocalThemesFragment gives true,
     * while a page whose fragment is null gives false.
     */
    public boolean isPageReady(ThemeAppTabbedFragment$PageId page) {
        boolean ready = true;
        Fragment fragment = this.getFragment(page);
        if (fragment instanceof StoreContainerFragment) {
            StoreContainerFragment container = (StoreContainerFragment)fragment;
            ready = StoreContainerFragment.Status.ONLINE == container.getCurrentStatus();
        } else {
            ready = fragment != null;
        }

        return ready;
    }

    @Override
    protected Fragment createFragment(ThemeAppTabbedFragment$PageId page) {
        // Delegates to createPageFragment, which builds a new fragment on each call.
        return this.createPageFragment(page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Badges are set only after the activity exists, since refreshBadges reads data through
        // it.
        this.refreshBadges();
    }

    @Override
    public void refresh() {
        // Badges are updated first, then the base class refreshes the pages.
        this.refreshBadges();
        this.refreshPages();
    }

    /**
     * Overridden with no action, so scroll state changes touch neither badges nor analytics.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The position is mapped through the current page list. With the wallpaper store disabled,
        // position 1 is Me, not Wallpaper.
        ThemeAppTabbedFragment$PageId pageId = this.getPageIdAt(position);
        if (pageId != null) {
            // 8 is View.GONE, so selecting a tab clears its red dot.
            this.setRedDotVisibility(pageId, 8);
            Fragment parentFragment = this.getParentFragment();
            // Only a parent that implements TabSelectionListener is told of the change; any other
            // parent is skipped.
            if (parentFragment instanceof TabSelectionListener) {
                ((TabSelectionListener)parentFragment).onTabSelected(pageId);
            }

            switch (pageId) {
                case Theme:
                    EventTracker.logButton("ThemeStorePageTab");
                    this.reportPageView();
                    break;
                case Wallpaper:
                    // Visiting Wallpaper clears the stored wallpaper new-product flag before
                    // logging.
                    ProductRepository.clearNewFlag(this.getContext(), ProductType.Wallpaper);
                    EventTracker.logButton("WallpaperStorePageTab");
                    this.reportPageView();
                    break;
                case Me:
                    // Me logs only the button event here and no screen view; reportPageView still
                    // logs it on resume.
                    this.maybeShowApkHint();
                    EventTracker.logButton("MyThemePageTab");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the current tab each time the fragment resumes, so returning to the screen counts
        // as a new view.
        this.reportPageView();
    }

    @Override
    protected ThemeAppTabbedFragment$PageId[] createPageIds() {
        // The ids come from getAvailablePages, and their order fixes each tab's position.
        return this.getAvailablePages();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    protected ThemeAppTabbedFragment$PageId[] getAvailablePages() {
        // Gives three pages when the wallpaper store is on, and otherwise Theme and Me only. Theme
        // is always first, matching the default page.
        return ThemeUtils.isWallpaperStoreEnabled()?new ThemeAppTabbedFragment$PageId[]{ThemeAppTabbedFragment$PageId.Theme, ThemeAppTabbedFragment$PageId.Wallpaper, ThemeAppTabbedFragment$PageId.Me}:new ThemeAppTabbedFragment$PageId[]{ThemeAppTabbedFragment$PageId.Theme, ThemeAppTabbedFragment$PageId.Me};
    }

    @Override
    protected ThemeAppTabbedFragment$PageId getDefaultPageId() {
        return ThemeAppTabbedFragment$PageId.Theme;
    }

    public void refreshThemeStore() {
        // Selecting first makes Theme current before its store moves to the All page. If the Theme
        // fragment is not a StoreContainerFragment or does not exist yet, only the selection
        // happens.
        this.selectPage(ThemeAppTabbedFragment$PageId.Theme);
        Fragment themeFragment = this.getFragment(ThemeAppTabbedFragment$PageId.Theme);
        if (themeFragment instanceof StoreContainerFragment) {
            StoreContainerFragment container = (StoreContainerFragment)themeFragment;
            Fragment fragment = container.getCurrentFragment();
            if (fragment instanceof StoreFragment) {
                ((StoreFragment)fragment).selectAllPage();
            }
        }

    }

    public void refreshWallpaperStore() {
        // Same steps as refreshThemeStore, applied to the Wallpaper tab.
        this.selectPage(ThemeAppTabbedFragment$PageId.Wallpaper);
        Fragment themeFragment = this.getFragment(ThemeAppTabbedFragment$PageId.Wallpaper);
        if (themeFragment instanceof StoreContainerFragment) {
            StoreContainerFragment container = (StoreContainerFragment)themeFragment;
            Fragment fragment = container.getCurrentFragment();
            if (fragment instanceof StoreFragment) {
                ((StoreFragment)fragment).selectAllPage();
            }
        }

    }
}
