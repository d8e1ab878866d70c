/*
 * Shows a swipeable tabbed store screen for one product type, which newInstance stores in the
 * fragment arguments and getProductType reads back on each use. The tabs come from the three
 * PageId values, keeping only pages whose listing fragment reports content for that type, and each
 * kept page gets a matching listing fragment plus a tab view with a label and a hidden red dot.
 * The red dot on the All tab shows when new items of the type exist and All is not the current
 * page. Selecting a page hides its dot, and selecting All also clears the new flag for Theme or
 * Wallpaper. Featured is the default page.
 */
package com.teltario.themeapp.ui.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.teltario.themeapp.R;

import analytics.tracking.EventTracker;
import app.catalog.Product.ProductType;
import app.listing.CategoryListFragment;
import app.listing.ProductListFragment;
import app.listing.SimilarProductsFragment;
import app.product.data.PreferenceStore;
import app.product.data.ProductRepository;
import app.store.fragment.TabbedFragment;
import app.support.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends TabbedFragment<StoreFragment.PageId> {
    private static final String ARG_PRODUCT_TYPE = "arg_product_type";

    /**
     * Does nothing when no tab view exists for the page or when the layout lacks the dot view, so
     * callers may pass any page.
     */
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

    /**
     * Returns null when no arguments are set or the key is absent, and every caller treats null as
     * nothing to show and returns early.
     */
    private ProductType getProductType() {
        Bundle args = getArguments();
        return args == null ? null : (ProductType) args.getSerializable(ARG_PRODUCT_TYPE);
    }

    /**
     * Theme uses the repository's count of new items, while Wallpaper uses a stored preference
     * flag. Either way the dot stays hidden while All is the current page, because selecting All
     * is what clears the flag. Other product types leave the dot unchanged.
     */
    private void updateRedDot() {
        ProductType productType = getProductType();
        // Both lookups below take the activity as their context, so there is nothing to check
        // before it is attached.
        if (getActivity() == null || productType == null) {
            return;
        }
        boolean isCurrentPageAll = (PageId.All == getCurrentPageId());
        switch (productType) {
            case Theme:
                int uncheckedCount = ProductRepository.INSTANCE.getNewCount(getActivity(), ProductType.Theme);
                setRedDotVisibility(PageId.All, (uncheckedCount > 0 && !isCurrentPageAll) ? View.VISIBLE : View.GONE);
                break;
            case Wallpaper:
                boolean hasNewWallpapers = new PreferenceStore(getActivity()).hasNewProducts(ProductType.Wallpaper);
                setRedDotVisibility(PageId.All, (hasNewWallpapers && !isCurrentPageAll) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public static StoreFragment newInstance(ProductType productType) {
        StoreFragment fragment = new StoreFragment();
        // A fresh fragment normally has no arguments, so a new Bundle is made here, while any
        // existing arguments are kept and extended.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(ARG_PRODUCT_TYPE, productType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null for a null page or when no product type was set, so no listing fragment is
     * built without a type.
     */
    protected Fragment createPageFragment(PageId pageId) {
        Fragment fragment = null;
        ProductType productType = getProductType();
        if (pageId == null || productType == null) {
            return null;
        }
        switch (pageId) {
            case Category:
                fragment = CategoryListFragment.newInstance(productType);
                break;
            case Featured:
                fragment = SimilarProductsFragment.newInstance(productType);
                break;
            case All:
                fragment = ProductListFragment.newInstance(productType);
                break;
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
        // The dot starts INVISIBLE, keeping its space in the tab, until updateRedDot switches it
        // to VISIBLE or GONE.
        redDot.setVisibility(View.INVISIBLE);
        return layout;
    }

    @Override
    protected void setupTabViews(TabLayout tabs, View leftShadow, View rightShadow) {
        // Only the left shadow is hidden, and the right one keeps its current visibility.
        leftShadow.setVisibility(View.GONE);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setBackgroundResource(R.color.asus_theme_tab_color_normal);
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(tabs.getContext(), R.color.theme_color));

        // The tab strip height comes from a dimension resource, already converted to pixels.
        ViewUtils.setSize(tabs, null,
                tabs.getResources().getDimensionPixelSize(R.dimen.online_theme_fragment_tab_height));
    }

    @Override
    protected Fragment createFragment(PageId pageId) {
        return createPageFragment(pageId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first dot update runs here because updateRedDot returns early until an activity is
        // attached.
        updateRedDot();
    }

    /**
     * This and onPageScrolled do nothing and do not call super, so scroll events are ignored here.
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
        PageId pageId = getPageIdAt(position);
        if (pageId == null) {
            return;
        }
        // The dot is hidden on the selected tab whatever its type, so it does not come back until
        // updateRedDot runs again.
        setRedDotVisibility(pageId, View.GONE);
        switch (pageId) {
            case Category:
                EventTracker.logScreenView(this, "Category Page");
                break;
            case Featured:
                EventTracker.logButton("FeaturedPageTab");
                EventTracker.logScreenView(this, "Featured Page");
                break;
            case All:
                // Only Theme and Wallpaper have flags cleared, matching the two types updateRedDot
                // checks.
                ProductType type = getProductType();
                if (ProductType.Theme == type) {
                    ProductRepository.clearNewFlag(getContext(), ProductType.Theme);
                } else if (ProductType.Wallpaper == type) {
                    ProductRepository.clearNewFlag(getContext(), ProductType.Wallpaper);
                }
                EventTracker.logButton("PaidPageTab");
                EventTracker.logScreenView(this, "All Page");
                break;
        }
    }

    /**
     * Keeps candidates in the fixed order Category, Featured, All. For example, a type with
     * categories and listed products but no featured products gives [Category, All]. A null
     * product type gives an empty array.
     */
    protected PageId[] filterAvailablePages() {
        PageId[] candidates = {PageId.Category, PageId.Featured, PageId.All};
        List<PageId> filteredList = new ArrayList();
        for (PageId p : candidates) {
            ProductType type = getProductType();
            if (!(p == null || type == null)) {
                boolean isPageAvailable = false;
                switch (p) {
                    case Category:
                        isPageAvailable = CategoryListFragment.hasCategories(type);
                        break;
                    case Featured:
                        isPageAvailable = SimilarProductsFragment.hasProducts(type);
                        break;
                    case All:
                        isPageAvailable = ProductListFragment.hasProducts(type);
                        break;
                }
                if (isPageAvailable) {
                    filteredList.add(p);
                }
            }
        }
        // A zero-length array makes toArray allocate a correctly sized PageId array.
        return (PageId[]) filteredList.toArray(new PageId[0]);
    }

    protected PageId getFeaturedPageId() {
        return PageId.Featured;
    }

    public void selectAllPage() {
        selectPage(PageId.All);
    }

    @Override
    protected PageId[] createPageIds() {
        return filterAvailablePages();
    }

    @Override
    protected PageId getDefaultPageId() {
        return getFeaturedPageId();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void refresh() {
        updateRedDot();
        refreshPages();
    }

    public enum PageId {
        Category,
        Featured,
        All
    }
}
