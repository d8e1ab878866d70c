/*
 * Hosts the downloaded-products page for one product type inside a store page frame with a
 * navigation-only toolbar. The type is read lazily from the arguments that Companion.newInstance
 * writes, and it sets both the title and the type given to the tab page the factory creates. There
 * is one page status, Downloaded, so the factory always starts there. When a status is applied, a
 * current DownloadedListFragment is reloaded.
 */
package app.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.catalog.Product;
import app.store.fragment.StorePageFragment;
import app.support.WindowInsetsHelper;
import app.theme.ThemeUtils;
import com.teltario.themeapp.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Optional;

/**
 * Page host for the user's downloaded themes or wallpapers.
 */
public final class ProductListFragment extends StorePageFragment {
    public static final Companion Companion = new Companion();

    private final Lazy productType = LazyKt.lazy(new ProductTypeArgLoader());

    private final StorePageFragment.ToolbarMode navigationMode = ToolbarMode.NAVIGATION_ONLY;

    /**
     * Computed once, on first access, from the product type.
     */
    private final Lazy title = LazyKt.lazy(new TitleLoader());

    @Override
    protected ToolbarMode getToolbarMode() {
        return navigationMode;
    }

    @Override
    public PageProvider createProvider(Activity activity) {
        return new ProductPageFactory();
    }

    @Override
    public void onStatusApplied() {
        // Only a DownloadedListFragment page is reloaded; any other current fragment, or none, is
        // left as is.
        final Optional<Fragment> maybeFragment = Optional.ofNullable(getCurrentFragment()).filter(f -> {
            if (!(f instanceof DownloadedListFragment)) return false;
            return true;
        });
        if (maybeFragment.isPresent()) {
            ((DownloadedListFragment) maybeFragment.get()).reloadList();
        }
    }

    public final Product.ProductType getProductType() {
        return (Product.ProductType) productType.getValue();
    }

    @Override
    protected String getContent() {
        return (String) title.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Sets the navigation bar to the theme's background color before the base class builds the
        // frame view.
        WindowInsetsHelper.INSTANCE.setNavigationBarColor(getActivity(),
                ThemeUtils.backgroundColor(getContext()), null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Its single entry is the status getInitialStatus returns, and getKey gives its label as the
     * status key.
     */
    private enum ProductTab implements PageStatus {
        Downloaded(0, "Downloaded");

        private final int code;

        private final String label;

        ProductTab(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public String getKey() {
            return label;
        }
    }

    private final class ProductPageFactory implements StorePageFragment.PageProvider {
        @Override
        public Fragment createFragment(PageStatus status) {
            Intrinsics.checkNotNullParameter(status, "status");

            // When a bundle is saved for this status, the tab page is recreated from that bundle.
            // Without one, a fresh page is built from the product type.
            final Optional<Fragment> page = Optional.ofNullable(ProductListFragment.this.getSavedStatusBundle(status))
                    .map(ThemeTabFragment.factory::newInstance);
            if (page.isPresent()) {
                return page.get();
            }

            return ThemeTabFragment.factory.newInstance(getProductType());
        }

        @Override
        public PageStatus getInitialStatus() {
            return ProductTab.Downloaded;
        }
    }

    private final class ProductTypeArgLoader extends Lambda<Product.ProductType> implements Function0<Product.ProductType> {
        ProductTypeArgLoader() {
            super(0);
        }

        @Override
        public Product.ProductType invoke() {
            final Bundle args = getArguments();
            // Null when there are no arguments or the key is missing.
            return Optional.ofNullable(args)
                    .map(b -> b.getSerializable("arg_product_type", Product.ProductType.class))
                    .orElse(null);
        }
    }

    private final class TitleLoader extends Lambda<String> implements Function0<String> {
        TitleLoader() {
            super(0);
        }

        @Override
        public String invoke() {
            // Theme and Wallpaper get their own title; other types, or a null type, give an empty
            // title.
            return Optional.ofNullable(getProductType())
                    .map(productType -> {
                        String title_text;
                        switch (productType) {
                            case Theme:
                                title_text = getString(R.string.asus_theme_chooser_my_theme);
                                break;
                            case Wallpaper:
                                title_text = getString(R.string.asus_theme_chooser_my_wallpaper);
                                break;
                            default:
                                title_text = "";
                                break;
                        }
                        return title_text;
                    })
                    .orElse("");
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The type may be null. It is stored under the key that ProductTypeArgLoader reads back.
         */
        public ProductListFragment newInstance(Product.ProductType type) {
            final ProductListFragment fragment = new ProductListFragment();
            final Bundle args = new Bundle();
            args.putSerializable("arg_product_type", type);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
