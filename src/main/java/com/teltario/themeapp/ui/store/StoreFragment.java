package com.teltario.themeapp.ui.store;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.analytics.AnalyticsTracker;
import com.teltario.themeapp.R;
import com.teltario.themeapp.UpdateBadgeJobService;
import com.teltario.themeapp.online.OnlineDataSource;
import com.teltario.themeapp.online.data.ThemeLite;
import com.teltario.themeapp.ui.BaseTabbedFragment;
import com.teltario.themeapp.ui.PageFragment;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends BaseTabbedFragment {
    private static final String ARG_PRODUCT_TYPE = "arg_product_type";

    private void setRedDotVisibility(PageId pageId, int visibility) {
        View layout = getTabView(pageId);
        if (layout == null) {
            return;
        }
        View redDot = layout.findViewById(R.id.asus_theme_tab_online_theme_red_dot);
        if (redDot != null) {
            redDot.setVisibility(visibility);
        }
    }

    private ThemeLite.Type getProductType() {
        Bundle args = getArguments();
        return args == null ? null : (ThemeLite.Type) args.getSerializable(ARG_PRODUCT_TYPE);
    }

    /**
     * Shows the All tab's dot only while that tab is not selected, so the dot never appears on the
     * page being viewed. Does nothing before the fragment is attached or when no product type was
     * passed in.
     */
    private void updateRedDot() {
        ThemeLite.Type productType = getProductType();
        if (getActivity() == null || productType == null) {
            return;
        }
        boolean isCurrentPageAll = (PageId.All == getSelectedPageId());
        switch (productType) {
            case Theme:
                int uncheckedCount = UpdateBadgeJobService.getBadgeCount(getActivity());
                // Themes use the pending badge count: any count above zero shows the dot.
                setRedDotVisibility(PageId.All, (uncheckedCount > 0 && !isCurrentPageAll) ? View.VISIBLE : View.GONE);
                break;
            case Wallpaper:
                boolean hasNewWallpapers = OnlineDataSource.getInstance().hasNewItems(ThemeLite.Type.Wallpaper);
                setRedDotVisibility(PageId.All, (hasNewWallpapers && !isCurrentPageAll) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * The product type goes in the arguments bundle so later getProductType() calls can read it
     * back. Without it, getProductType() returns null and no pages or dots are produced.
     */
    public static StoreFragment newInstance(ThemeLite.Type productType) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(ARG_PRODUCT_TYPE, productType);
        fragment.setArguments(args);
        return fragment;
    }

    protected Fragment createPageFragment(PageId pageId) {
        PageFragment fragment = null;
        ThemeLite.Type productType = getProductType();
        // Returns null for a missing page id or product type instead of building a page with no
        // type.
        if (pageId == null || productType == null) {
            return null;
        }
        switch (pageId) {
            case Category:
                fragment = CategoryPageProvider.newInstance(productType);
                break;
            case Featured:
                fragment = FeaturedPageProvider.newInstance(productType);
                break;
            case All:
                fragment = AllPageProvider.newInstance(productType);
                break;
        }
        if (fragment != null) {
            fragment.setEmbedded();
        }
        return fragment;
    }

    public View createTabView(LayoutInflater inflater, PageId pageId) {
        View layout = inflater.inflate(R.layout.asus_theme_tab_online_theme, null);
        TextView text = (TextView) layout.findViewById(R.id.asus_theme_tab_online_theme_text);
        if (pageId != null) {
            switch (pageId) {
                case Category:
                    text.setText(R.string.asus_theme_category);
                    break;
                case Featured:
                    text.setText(R.string.asus_theme_chooser_featured);
                    break;
                case All:
                    text.setText(R.string.asus_theme_all);
                    break;
            }
        }
        ImageView redDot = (ImageView) layout.findViewById(R.id.asus_theme_tab_online_theme_red_dot);
        // Starts INVISIBLE, not GONE, so the dot's space is kept until updateRedDot() decides. It
        // is set to GONE when there is nothing new.
        redDot.setVisibility(View.INVISIBLE);
        return layout;
    }

    @Override
    public View createTabView(LayoutInflater inflater, Comparable pageId) {
        return createTabView(inflater, (PageId) pageId);
    }

    @Override
    protected void configureTabLayout(TabLayout tabs, ImageView leftShadow, ImageView rightShadow) {
        // Only the left shadow is hidden here; the right shadow keeps its current state.
        leftShadow.setVisibility(View.GONE);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setBackgroundResource(R.color.asus_theme_tab_color_normal);
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(tabs.getContext(), R.color.theme_color));

        ImageUtils.setLayoutSize(tabs, null,
                tabs.getResources().getDimensionPixelSize(R.dimen.online_theme_fragment_tab_height));
    }

    @Override
    protected Fragment createFragment(Comparable pageId) {
        return createPageFragment((PageId) pageId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after base setup. setRedDotVisibility() skips any tab view that is not present.
        updateRedDot();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        PageId pageId = (PageId) getPageIdAt(position);
        if (pageId == null) {
            return;
        }
        // Hides the dot on the selected tab before the badge state is cleared below, so a later
        // updateRedDot() call agrees with what the user just saw.
        setRedDotVisibility(pageId, View.GONE);
        switch (pageId) {
            case Category:
                AnalyticsTracker.sendScreenView(getContext(), "Category Page");
                break;
            case Featured:
                AnalyticsTracker.sendTabEvent(getActivity(), "FeaturedPageTab");
                AnalyticsTracker.sendScreenView(getContext(), "Featured Page");
                break;
            case All:
                ThemeLite.Type type = getProductType();
                // Clears the stored "new" state for this product type. This keeps refresh() and
                // onActivityCreated() from showing the All dot again after the user has visited
                // that tab.
                if (ThemeLite.Type.Theme == type) {
                    ThemeSettings.setNewThemeBadge(getContext(), false);
                } else if (ThemeLite.Type.Wallpaper == type) {
                    OnlineDataSource.getInstance().markNewItemsSeen(ThemeLite.Type.Wallpaper);
                }
                AnalyticsTracker.sendTabEvent(getActivity(), "PaidPageTab");
                AnalyticsTracker.sendScreenView(getContext(), "All Page");
                break;
        }
    }

    /**
     * Tab order follows the candidate order Category, Featured, All. Pages the product type does
     * not support are dropped. With no product type the result is an empty array.
     */
    protected PageId[] filterAvailablePages() {
        PageId[] candidates = {PageId.Category, PageId.Featured, PageId.All};
        List<PageId> filteredList = new ArrayList();
        for (PageId p : candidates) {
            ThemeLite.Type type = getProductType();
            if (!(p == null || type == null)) {
                boolean isPageAvailable = false;
                switch (p) {
                    case Category:
                        isPageAvailable = CategoryPageProvider.isSupported(type);
                        break;
                    case Featured:
                        isPageAvailable = FeaturedPageProvider.isSupported(type);
                        break;
                    case All:
                        isPageAvailable = AllPageProvider.isSupported(type);
                        break;
                }
                if (isPageAvailable) {
                    filteredList.add(p);
                }
            }
        }
        return (PageId[]) filteredList.toArray(new PageId[0]);
    }

    protected PageId getFeaturedPageId() {
        return PageId.Featured;
    }

    public PageId getCurrentPageId() {
        return (PageId) getSelectedPageId();
    }

    public void selectAllPage() {
        selectPage(PageId.All);
    }

    @Override
    protected Comparable[] getPageIds() {
        return filterAvailablePages();
    }

    @Override
    protected Comparable getDefaultPageId() {
        return getFeaturedPageId();
    }

    @Override
    protected boolean shouldShowTabs() {
        return true;
    }

    /**
     * The red dot is updated before the base refresh runs.
     */
    @Override
    public void refresh() {
        updateRedDot();
        super.refresh();
    }

    public enum PageId {
        Category,
        Featured,
        All
    }
}
