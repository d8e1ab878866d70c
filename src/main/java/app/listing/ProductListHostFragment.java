/*
 * Hosts a product list page for one product type and one list kind (type 1, 2 or 3), letting the
 * StorePageFragment status mechanism pick either a product grid or an offline page. The
 * ProductListFactory methods pack list type, product type, id and an optional label into the
 * arguments bundle. Private getters read these values back with defaults. The toolbar title and
 * the view model are both resolved lazily after the arguments exist. When the grid page is built,
 * or a status is applied, the view model loads products for the type and id and pushes them into
 * ProductListFragment2 through updateProducts.
 */
package app.listing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.catalog.CatalogCategory;
import app.catalog.CategoryIndex;
import app.catalog.Campaign;
import app.catalog.PrefectureIndex;
import app.catalog.Product;
import app.catalog.ProductList;
import app.product.data.ProductRepository;
import app.product.data.RemoteThemeData;
import app.store.fragment.OfflineFragment;
import app.store.fragment.StorePageFragment;
import app.support.WindowInsetsHelper;
import app.theme.ThemeUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProductListHostFragment extends StorePageFragment {
    /**
     * Resolved on first use through a ViewModelProvider scoped to this fragment, so every
     * getViewModel call returns the same instance.
     */
    private final Lazy viewModel;
    private final ToolbarMode navigationType;
    private final Lazy toolbarTitle;

    /**
     * Holds no state. The host's own getters also use its read methods, so each bundle key is read
     * in one place.
     */
    public static final ProductListFactory factory = new ProductListFactory(null);

    /**
     * PRODUCT_LIST is the initial status when the network is connected, and RETRY otherwise. Each
     * status exposes its tag (fragment_list or fragment_retry) through getKey.
     */
    private enum ListStatus implements PageStatus {
        RETRY(0, "fragment_retry"),
        PRODUCT_LIST(1, "fragment_list");

        private final int code;
        private final String tag;

        ListStatus(int code, String tag) {
            this.code = code;
            this.tag = tag;
        }

        @Override
        public String getKey() {
            return tag;
        }
    }

    public ProductListHostFragment() {
        this.viewModel = LazyKt.lazy(new ProductListHostFragment.ViewModelInitializer());
        this.navigationType = ToolbarMode.NAVIGATION_ONLY;
        // The title is resolved through a lazy holder, not in the constructor, because the
        // factories supply the bundle through setArguments only after the constructor has returned.
        this.toolbarTitle = LazyKt.lazy(new TitleInitializer());
    }

    public static final class ProductListFactory {
        public ProductListFactory(DefaultConstructorMarker marker) {
            this();
        }

        private ProductListFactory() {
        }

        private String readId(Bundle args) {
            // Bundle.getString with a default returns "" both when the key is missing and when it
            // maps to null, so this never yields null.
            String string = args.getString("id", "");
            Intrinsics.checkNotNullExpressionValue(string, "getString(ARG_LIST_ID, \"\")");
            return string;
        }

        private String readLabel(Bundle args) {
            String string = args.getString("label", "");
            Intrinsics.checkNotNullExpressionValue(string, "getString(ARG_LIST_TAG_LABEL, \"\")");
            return string;
        }

        private int readType(Bundle args) {
            // Defaults to 0 when absent, and TitleInitializer turns 0 into an empty title.
            return args.getInt("type", 0);
        }

        private Product.ProductType readProductType(Bundle args) {
            // The typed lookup returns null when the key is absent or holds another class.
            // getProductType then falls back to Theme.
            return (Product.ProductType) args.getSerializable("product_type", Product.ProductType.class);
        }

        /**
         * Builds a host for list type 1, whose title is a Campaign name looked up in the product
         * type's summary.
         */
        public final ProductListHostFragment createPrefecture(Product.ProductType type, String id, Bundle args) {
            Intrinsics.checkNotNullParameter(type, "productType");
            ProductListHostFragment fragment = new ProductListHostFragment();
            // The caller's bundle is reused only if all three match: list type 1, the same product
            // type by identity, and the same id by null-safe equality. Reusing it keeps any extra
            // entries the bundle carries. Example: args with type 1, this type and id "a" are
            // returned as is for id "a", but a request for id "b" gets a new bundle.
            if (args != null
                    && readType(args) == 1
                    && type == readProductType(args)
                    && Intrinsics.areEqual(id, readId(args))) {
                fragment.setArguments(args);
                return fragment;
            }
            // A freshly constructed fragment has no arguments, so in practice a new bundle is
            // filled here.
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("type", 1);
            bundle.putSerializable("product_type", type);
            bundle.putString("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Same as createPrefecture but for list type 2, whose title comes from category
         * metadata.
         */
        public final ProductListHostFragment createCategory(Product.ProductType productType, String id, Bundle args) {
            Intrinsics.checkNotNullParameter(productType, "productType");
            ProductListHostFragment fragment = new ProductListHostFragment();
            if (args != null
                    && readType(args) == 2
                    && productType == readProductType(args)
                    && Intrinsics.areEqual(id, readId(args))) {
                fragment.setArguments(args);
                return fragment;
            }
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("type", 2);
            bundle.putSerializable("product_type", productType);
            bundle.putString("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * List type 3 also stores the label, which becomes the toolbar title unchanged. Reuse of
         * the caller's bundle additionally requires the label to match.
         */
        public final ProductListHostFragment createTag(Product.ProductType productType, String id, String tag, Bundle args) {
            Intrinsics.checkNotNullParameter(productType, "productType");
            ProductListHostFragment fragment = new ProductListHostFragment();
            if (args != null
                    && readType(args) == 3
                    && productType == readProductType(args)
                    && Intrinsics.areEqual(id, readId(args))
                    && Intrinsics.areEqual(tag, readLabel(args))) {
                fragment.setArguments(args);
                return fragment;
            }
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("type", 3);
            bundle.putSerializable("product_type", productType);
            bundle.putString("id", id);
            bundle.putString("label", tag);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Supplies the page for each status. Only PRODUCT_LIST gets the grid; RETRY and any other
     * status get an OfflineFragment.
     */
    final class StatusFragmentFactory implements PageProvider {
        public StatusFragmentFactory() {
        }

        @Override
        public PageStatus getInitialStatus() {
            // Without a network connection the offline page is shown first.
            return RemoteThemeData.isNetworkConnected(getContext()) ? ListStatus.PRODUCT_LIST : ListStatus.RETRY;
        }

        @Override
        public Fragment createFragment(PageStatus pageStatus) {
            Fragment fragment;
            Intrinsics.checkNotNullParameter(pageStatus, "status");
            if (pageStatus == ListStatus.PRODUCT_LIST) {
                final ProductListFragment2 productListFragment2 = ProductListFragment2.newInstance(ProductListHostFragment.this.getProductType());
                final ProductListHostFragment host = ProductListHostFragment.this;
                // A bundle saved for this status replaces the arguments newInstance wrote,
                // including the product type stored there.
                Bundle savedBundle = host.getSavedStatusBundle(pageStatus);
                if (savedBundle != null) {
                    productListFragment2.setArguments(savedBundle);
                }
                ProductViewModel listViewModel = host.getViewModel();
                Product.ProductType productType = host.getProductType();
                String productId = host.getProductId();
                // Loading starts as soon as the page object exists, before it has a view.
                // updateProducts accepts the list at that point because ProductListFragment2
                // creates its adapter on demand.
                listViewModel.loadProducts(productType, productId, new Function1<ProductList, Unit>() {
                    @Override
                    public Unit invoke(ProductList list) {
                        productListFragment2.updateProducts(list);
                        // After the list is pushed, a second redraw is queued for when the view
                        // model reports ready. It looks up the host's current page at that moment,
                        // so it does nothing if the grid is no longer shown.
                        host.getViewModel().whenReady(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                ProductListFragment2 listFragment = host.getProductListFragment();
                                if (listFragment != null) {
                                    listFragment.reloadAdapter();
                                }
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
                fragment = productListFragment2;
                Intrinsics.checkNotNullExpressionValue(fragment, "newInstance(productType)\u2026      }\n                }");
            } else if (pageStatus == ListStatus.RETRY) {
                fragment = new OfflineFragment();
            } else {
                fragment = new OfflineFragment();
            }
            return fragment;
        }
    }

    /**
     * Maps the list type to a title. Type 1 takes a Campaign name from the product type's summary
     * by id, type 2 takes a category label from its metadata, type 3 uses the stored label, and
     * any other value is empty. A missing index or entry also ends in "", so the title is never
     * null.
     */
    final class TitleInitializer extends Lambda<String> implements Function0<String> {
        TitleInitializer() {
            super(0);
        }

        @Override
        public final String invoke() {
            ProductListHostFragment host = ProductListHostFragment.this;
            int listType = host.getListType();
            String title = null;
            if (listType != 1) {
                if (listType == 2) {
                    CategoryIndex contentsMetadata = ProductRepository.getMetadata(host.getProductType());
                    if (contentsMetadata != null) {
                        CatalogCategory categoryEntry = contentsMetadata.findByKey(host.getProductId());
                        if (categoryEntry != null) {
                            title = categoryEntry.getLabel();
                        }
                    }
                } else if (listType == 3) {
                    title = host.getListLabel();
                } else {
                    title = "";
                }
            } else {
                PrefectureIndex summary = ProductRepository.getSummary(host.getProductType());
                if (summary != null) {
                    Campaign entry = summary.findByKey(host.getProductId());
                    if (entry != null) {
                        title = entry.getName();
                    }
                }
            }
            return title != null ? title : "";
        }
    }

    final class ViewModelInitializer extends Lambda<ProductViewModel> implements Function0<ProductViewModel> {
        ViewModelInitializer() {
            super(0);
        }

        @Override
        public final ProductViewModel invoke() {
            return (ProductViewModel) new ViewModelProvider(ProductListHostFragment.this).get(ProductViewModel.class);
        }
    }

    private final ProductViewModel getViewModel() {
        return (ProductViewModel) viewModel.getValue();
    }

    private final String getListLabel() {
        Bundle bundle = getArguments();
        // readLabel cannot return null, so this returns the stored label, or "" when there are no
        // arguments or no label.
        if (bundle != null) {
            String labelOf = ProductListHostFragment.factory.readLabel(bundle);
            if (labelOf != null) {
                return labelOf;
            }
        }
        return "";
    }

    private final String getProductId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String idOf = ProductListHostFragment.factory.readId(bundle);
            if (idOf != null) {
                return idOf;
            }
        }
        return "";
    }

    private final int getListType() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return ProductListHostFragment.factory.readType(bundle);
        }
        return 0;
    }

    /**
     * Null when the current page is the offline fragment or no page is set yet.
     */
    private final ProductListFragment2 getProductListFragment() {
        Fragment fragment = getCurrentFragment();
        return fragment instanceof ProductListFragment2 ? (ProductListFragment2) fragment : null;
    }

    private final Product.ProductType getProductType() {
        Bundle bundle = getArguments();
        Product.ProductType productType;
        // Falls back to Theme when either the arguments or product_type are missing. Loaders and
        // title lookups therefore always receive a non-null type.
        return (bundle == null || (productType = ProductListHostFragment.factory.readProductType(bundle)) == null) ? Product.ProductType.Theme : productType;
    }

    @Override
    protected ToolbarMode getToolbarMode() {
        return this.navigationType;
    }

    @Override
    protected Object getContent() {
        // The first read runs TitleInitializer. By then the factory has already set the arguments
        // it reads.
        return (String) this.toolbarTitle.getValue();
    }

    @Override
    public PageProvider createProvider(Activity activity) {
        return new StatusFragmentFactory();
    }

    /**
     * Reloads products on a status change, but only for a non-empty id and only while the grid is
     * the current page. Unlike createFragment, it does not queue the whenReady redraw.
     */
    @Override
    public void onStatusApplied() {
        String productId = getProductId();
        if (productId.length() > 0) {
            final ProductListFragment2 productListFragment = getProductListFragment();
            if (productListFragment != null) {
                getViewModel().loadProducts(getProductType(), productId, new Function1<ProductList, Unit>() {
                    @Override
                    public Unit invoke(ProductList list) {
                        productListFragment.updateProducts(list);
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // No separate landscape color: the background color is used in both orientations.
        WindowInsetsHelper.INSTANCE.setNavigationBarColor(getActivity(), ThemeUtils.backgroundColor(getContext()), null);
        return super.onCreateView(inflater, container, bundle);
    }
}
