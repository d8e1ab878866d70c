package app.listing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.teltario.themeapp.R;

import java.util.ArrayList;
import java.util.List;

import app.catalog.Product.ProductType;
import app.store.fragment.TabbedFragment;
import app.theme.ThemeUtils;

/**
 * The online store page of one product type: Category, Featured and All sections as tabs. A
 * section is offered only when the catalog holds data for it.
 */
public final class StoreListFragment extends TabbedFragment<StoreListFragment.StoreListSection> {
    private static final String ARG_PRODUCT_TYPE = "arg_product_type";

    public enum StoreListSection {
        Category,
        Featured,
        All
    }

    /**
     * The product type goes in the arguments bundle. Without it no sections are produced.
     */
    public static StoreListFragment newInstance(ProductType productType) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT_TYPE, productType);
        fragment.setArguments(args);
        return fragment;
    }

    private ProductType getProductType() {
        Bundle args = getArguments();
        return args == null ? null : (ProductType) args.getSerializable(ARG_PRODUCT_TYPE);
    }

    /**
     * Section order is Category, Featured, All. Sections without data are dropped; with no product
     * type the result is empty.
     */
    @Override
    protected StoreListSection[] createPageIds() {
        ProductType type = getProductType();
        List<StoreListSection> sections = new ArrayList<>();
        if (type != null) {
            if (CategoryListFragment.hasCategories(type)) {
                sections.add(StoreListSection.Category);
            }
            if (SimilarProductsFragment.hasProducts(type)) {
                sections.add(StoreListSection.Featured);
            }
            if (ProductListFragment.hasProducts(type)) {
                sections.add(StoreListSection.All);
            }
        }
        return sections.toArray(new StoreListSection[0]);
    }

    /**
     * Returns null for a missing section or product type instead of building a page with no type.
     */
    @Override
    protected Fragment createFragment(StoreListSection section) {
        ProductType type = getProductType();
        if (section == null || type == null) {
            return null;
        }
        switch (section) {
            case Category:
                return CategoryListFragment.newInstance(type);
            case Featured:
                return SimilarProductsFragment.newInstance(type);
            case All:
                return ProductListFragment.newInstance(type);
            default:
                return null;
        }
    }

    @Override
    protected View createTabView(LayoutInflater inflater, StoreListSection section) {
        View layout = inflater.inflate(R.layout.asus_theme_tab_online_theme, null);
        TextView text = (TextView) layout.findViewById(R.id.asus_theme_tab_online_theme_text);
        if (section != null) {
            switch (section) {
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
        return layout;
    }

    @Override
    protected void setupTabViews(TabLayout tabs, View topLine, View bottomLine) {
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setSelectedTabIndicatorColor(ThemeUtils.accentColor(tabs.getContext()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected StoreListSection getDefaultPageId() {
        return StoreListSection.Featured;
    }

    /**
     * Rebuilds the sections from the current catalog and reloads the pages already created.
     */
    public void reload() {
        refreshPages();
    }

    /**
     * Number of sections the catalog currently offers for this product type.
     */
    public int getCount() {
        return createPageIds().length;
    }

    @Override
    public void refresh() {
        refreshPages();
    }

    /**
     * Null before the pager exists.
     */
    public StoreListSection getSelectedSection() {
        return getCurrentPageId();
    }
}
