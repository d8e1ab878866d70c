/*
 * Hosts a swipeable two-tab pager listing built-in and downloaded themes for one product type. The
 * product type is read lazily from the arguments under the key arg_product_type, which Factory
 * writes. Each tab's page comes from DownloadedListFragment.newInstance with that type and the
 * tab. TabbedFragment asks this class for the page ids, the default page, the tab views and
 * per-page fragments, and calls setupTabViews to style the strip. The page-change callbacks do
 * nothing here.
 */
package app.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.catalog.Product;
import app.store.fragment.TabbedFragment;

import com.teltario.themeapp.R;
import com.google.android.material.tabs.TabLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ThemeTabFragment extends TabbedFragment<ThemeTabFragment.ThemeTab> {
    /**
     * The null argument selects the marker constructor, which delegates to the private one.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Computed on the first getProductType call and cached, so the arguments must be set before
     * then; it stays null without arguments.
     */
    private final Lazy productType = LazyKt.lazy(new ProductTypeSupplier());

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void setupTabViews(TabLayout tabLayout, View view, View bottomLine) {
        Intrinsics.checkNotNullParameter(tabLayout, "tabLayout");
        Intrinsics.checkNotNullParameter(bottomLine, "bottomLine");
        // The divider is made visible and then given the same side margins as the tab strip.
        bottomLine.setVisibility(View.VISIBLE);
        int sideGap = getResources().getDimensionPixelSize(R.dimen.search_list_side_gap);
        View[] views = new View[]{bottomLine, tabLayout};
        // Align the divider and the tab strip with the side gaps of the list below.
        for (View target : views) {
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            // Only LinearLayout params are adjusted; views in other parents keep their layout.
            // Each side margin becomes sideGap, while the top and bottom margins are copied
            // unchanged.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                params.setMargins(sideGap, params.topMargin, sideGap, params.bottomMargin);
                target.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected ThemeTab[] createPageIds() {
        // Two pages, BuiltIn then Downloaded; getDefaultPageId returns BuiltIn.
        return new ThemeTab[]{ThemeTab.BuiltIn, ThemeTab.Downloaded};
    }

    @Override
    protected ThemeTab getDefaultPageId() {
        return ThemeTab.BuiltIn;
    }

    @Override
    protected Fragment createFragment(ThemeTab themeTab) {
        // A null tab yields no fragment; both tabs use the same list fragment class, told apart by
        // the tab passed in.
        return themeTab != null ? DownloadedListFragment.Companion.newInstance(getProductType(), themeTab) : null;
    }

    public final Product.ProductType getProductType() {
        return (Product.ProductType) this.productType.getValue();
    }

    @Override
    protected View createTabView(LayoutInflater layoutInflater, ThemeTab themeTab) {
        Intrinsics.checkNotNullParameter(layoutInflater, "layoutInflater");
        // Inflated without a parent, so no container layout params are applied here.
        View inflate = layoutInflater.inflate(R.layout.asus_theme_tab_my_theme, null);
        TextView textView = (TextView) inflate.findViewById(R.id.asus_theme_tab_my_theme_text);
        if (textView != null) {
            Intrinsics.checkNotNullExpressionValue(textView, "findViewById<TextView>(R\u2026_theme_tab_my_theme_text)");
            // Stays empty only for a tab that is neither value, which for this enum means null.
            CharSequence text = "";
            if (themeTab == ThemeTab.BuiltIn) {
                text = getString(R.string.my_theme_tab_preload);
            } else if (themeTab == ThemeTab.Downloaded) {
                text = getString(R.string.my_theme_tab_downloaded);
            }
            textView.setText(text);
        }
        return inflate;
    }

    public enum ThemeTab {
        BuiltIn, Downloaded
    }

    final class ProductTypeSupplier extends Lambda<Product.ProductType> implements Function0<Product.ProductType> {
        ProductTypeSupplier() {
            super(0);
        }

        @Override
        public final Product.ProductType invoke() {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // Uses the typed getSerializable overload from API 33; a missing key or a value of
                // another type gives null.
                return (Product.ProductType) arguments.getSerializable("arg_product_type", Product.ProductType.class);
            }
            return null;
        }
    }

    public static final class Factory {
        /**
         * The marker parameter is unused; it only gives outside code a constructor to call.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        /**
         * A null productType is stored as is, so getProductType later returns null.
         */
        public final ThemeTabFragment newInstance(Product.ProductType productType) {
            ThemeTabFragment themeTabFragment = new ThemeTabFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("arg_product_type", productType);
            themeTabFragment.setArguments(bundle);
            return themeTabFragment;
        }

        /**
         * The bundle is used as is, so it must hold arg_product_type for a product type to be
         * found; a null bundle leaves no arguments.
         */
        public final ThemeTabFragment newInstance(Bundle bundle) {
            ThemeTabFragment themeTabFragment = new ThemeTabFragment();
            if (bundle != null) {
                themeTabFragment.setArguments(bundle);
            }
            return themeTabFragment;
        }
    }
}
