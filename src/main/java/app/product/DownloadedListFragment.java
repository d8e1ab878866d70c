/*
 * Shows a grid of downloaded products of one type, split by the adapter into downloading, update
 * and up-to-date groups. The product type and page are read lazily from the arguments that
 * Companion.newInstance writes. They drive the adapter, the empty-state text, the explore button
 * target and the view model query. onViewCreated registers a broadcast receiver, which
 * onDestroyView removes, observes the view model's loading flag and lays out the grid. Each
 * install, removal or query broadcast then calls reloadList, whose callback fills the adapter and
 * switches between the grid and the empty layout; saveState detaches the adapter and onResume
 * reattaches it with a fresh load.
 */
package app.product;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.download.DownloadInfo;
import app.imageloader.ImageLoader;
import app.store.fragment.InstallErrorDialog;
import app.store.fragment.LoadingIndicator;
import app.store.fragment.RecyclerFragment;
import common.NavigationHost;
import app.support.AppLog;
import app.support.TextSpans;
import app.support.ViewUtils;
import app.theme.ThemePackManager;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.Optional;

/**
 * Lists the downloaded themes or wallpapers.
 */
public final class DownloadedListFragment extends RecyclerFragment {
    public static final Companion Companion = new Companion();

    /**
     * Created on the first getValue and then cached. ViewModelProvider scopes it to this fragment,
     * so the same instance comes back across configuration changes while the fragment's store
     * lives.
     */
    private final Lazy viewModel = LazyKt.lazy(new ViewModelLazyInit());

    /**
     * Null when no arguments were set, and a null type leaves the adapter null and the empty text
     * cleared.
     */
    private final Lazy productType = LazyKt.lazy(new ProductTypeArgLoader());

    private final Lazy pageId = LazyKt.lazy(new PageIdArgLoader());

    /**
     * Reads a resource, so it must first be read after the fragment is attached. The same value
     * sets both the adapter's span and the GridLayoutManager span count.
     */
    private final Lazy columnSpan = LazyKt.lazy(new ColumnSpanLoader());

    /**
     * One adapter per fragment instance. It outlives view recreation because saveState only
     * detaches it, and it is null whenever the product type is null, which is why each use checks
     * for null.
     */
    private final Lazy adapter = LazyKt.lazy(new AdapterLoader());

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it reacts only while a
     * view exists.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");

            AppLog.debug(AppLog.LogTag.Downloaded, "Downloaded page receives " + intent.getAction());
            // String.valueOf turns a null action into the text "null", which matches no case and
            // is ignored.
            switch (String.valueOf(intent.getAction())) {
                case "com.teltario.themeapp.QUERY_THEMEPACKS": {
                    reloadList();
                    break;
                }

                case "com.teltario.themeapp.CONTENT_INSTALL_FAILED": {
                    String downloadUrl = intent.getStringExtra("downloadUrl");
                    // A failed install shows the error dialog only when a non-empty downloadUrl
                    // extra is present and the fragment is added; the list reloads in every case.
                    if (downloadUrl != null) {
                        boolean condition = downloadUrl.length() > 0;
                        if (condition && isAdded()) {
                            // The URL is the key for showPage's item lookup. When the errorCode
                            // extra is absent, the dialog gets 1000.
                            showPage(downloadUrl, intent.getIntExtra("errorCode", 1000));
                        }
                    }

                    reloadList();
                    break;
                }

                case "com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED":
                case "com.teltario.themeapp.REMOVE_PACKAGE": {
                    // Products were installed or removed: refresh the packs, then reload the list.
                    ThemePackManager.instance.clearCache(getProductType());
                    reloadList();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private DownloadViewModel getViewModel() {
        return (DownloadViewModel) viewModel.getValue();
    }

    private Product.ProductType getProductType() {
        return (Product.ProductType) productType.getValue();
    }

    private ThemeTabFragment.ThemeTab getPageId() {
        return (ThemeTabFragment.ThemeTab) pageId.getValue();
    }

    private int getColumnSpan() {
        return ((Number) columnSpan.getValue()).intValue();
    }

    private ThemeListAdapter getAdapter() {
        return (ThemeListAdapter) adapter.getValue();
    }

    /**
     * The three view lookups below run against the current view on each access. They return null
     * when there is no view.
     */
    private View getEmptyLayout() {
        return new EmptyLayoutLoader().invoke();
    }

    private TextView getEmptyText() {
        return new EmptyTextLoader().invoke();
    }

    private View getExploreButton() {
        return new ExploreButtonLoader().invoke();
    }

    private void observeQueryResults() {
        // A new indicator is created per call and held by the observer, so show and dismiss act on
        // the same dialog object.
        final LoadingIndicator indicator = new LoadingIndicator();
        // Observation is tied to the view lifecycle owner, so it ends with the view, and each new
        // view observes again.
        getViewModel()
                .getLoading()
                .observe(getViewLifecycleOwner(),
                         new LiveDataObserverAdapter(new DownloadedQueryCallback(indicator, this)));
    }

    /**
     * Asks the view model to load products for this type and page. The result arrives through the
     * callback below, which is the only place the adapter's three groups are replaced.
     */
    public void reloadList() {
        final class DownloadedListCallback extends Lambda implements Function3 {
            DownloadedListCallback() {
                super(3);
            }

            @Override
            public Object invoke(Object p1, Object p2, Object p3) {
                onResult((List<DownloadInfo>) p1, (List<DownloadInfo>) p2, (List<DownloadInfo>) p3);
                return Unit.INSTANCE;
            }

            public void onResult(List<DownloadInfo> downloading, List<DownloadInfo> update, List<DownloadInfo> upToDate) {
                Intrinsics.checkNotNullParameter(downloading, "downloading");
                Intrinsics.checkNotNullParameter(update, "update");
                Intrinsics.checkNotNullParameter(upToDate, "upToDate");

                final ThemeListAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setDownloadingItems(downloading);
                    adapter.setUpdateItems(update);
                    adapter.setUpToDateItems(upToDate);
                    // All three groups are set before a single full refresh, so the grid never
                    // redraws with a mix of old and new groups.
                    adapter.notifyDataSetChanged();
                }

                // Empty only when all three lists are empty. For example, one item under update
                // gives false, which shows the grid and hides the empty layout.
                final boolean empty = downloading.isEmpty() && update.isEmpty() && upToDate.isEmpty();
                updateEmptyViews(empty);

                // Offer dialogs are checked after each theme load, and only while the fragment is
                // resumed and added; wallpaper lists never trigger them.
                if (Product.ProductType.Theme.equals(getProductType())) {
                    if (isResumed() && isAdded()) {
                        final Context context = getContext();
                        LimitedTimeOfferManager.showAboutToExpireDialog(context);
                        LimitedTimeOfferManager.showExpiredDialog(context);
                    }
                }
            }
        }

        getViewModel().loadProducts(getProductType(), getPageId(), new DownloadedListCallback());
    }

    @Override
    public void saveState() {
        // Detach the adapter from the list.
        final RecyclerView view = getRecyclerView();
        if (view != null) {
            // onResume then finds that the list's adapter differs from getAdapter, reloads and
            // reattaches it.
            view.setAdapter(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so broadcasts no longer reach this
        // fragment once its view is gone.
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        final Activity activity = getActivity();
        // The activity or its application can be null here, and either case skips cancelling image
        // tasks.
        if (activity == null) return;

        final Application application = activity.getApplication();
        if (application == null) return;

        // Cancel the image loader's in-memory tasks.
        ImageLoader.getInstance(application).cancelMemoryTasks();
    }

    @Override
    public void onResume() {
        super.onResume();

        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // True when the list has no adapter or a different one, for example after saveState
            // set it to null. Then the list is reloaded, the adapter reattached and the scroll
            // restored; the Optional only gates on this flag.
            final boolean needInit = !Intrinsics.areEqual(recyclerView.getAdapter(), getAdapter());
            final Optional<RecyclerView> maybeRecycler = Optional.of(recyclerView).filter(p -> needInit);
            if (maybeRecycler.isPresent()) {
                reloadList();

                recyclerView.setAdapter(getAdapter());
                hideAndRestoreScroll();

                return;
            }
        }

        // The same adapter is already attached, so it just redraws its current items without
        // querying the view model.
        final RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // attachToRoot is false, so the inflated view is returned and the caller adds it to the
        // container.
        return inflater.inflate(R.layout.asus_theme_fragment_downloaded_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        // Listens for the four actions handled in downloadReceiver. Registering on each view
        // creation matches the unregister in onDestroyView.
        final Context receiverContext = getContext();
        final BroadcastHelper helper = BroadcastHelper.getInstance(receiverContext);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.themeapp.QUERY_THEMEPACKS");
        filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
        filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        filter.addAction("com.teltario.themeapp.REMOVE_PACKAGE");
        helper.registerReceiver(downloadReceiver, filter);

        observeQueryResults();

        final ThemeListAdapter adapter = getAdapter();
        if (adapter != null) {
            // Set again on every view creation because the adapter outlives the fragment's views.
            adapter.setFragment(this);
        }

        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            final Resources resources = getResources();
            // Apply gap to RecyclerView
            recyclerView.setPadding(
                    0, resources.getDimensionPixelSize(R.dimen.product_list_gap_top), 0, 0);

            // Apply margins
            final int gapSide = resources.getDimensionPixelSize(R.dimen.product_list_gap_side);
            ViewUtils.setMargins(recyclerView, gapSide, gapSide, null, null);

            Context context = getContext();
            // The span count comes from the same resource value that the adapter was built with.
            final GridLayoutManager layoutManager = new GridLayoutManager(context, getColumnSpan());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final ThemeListAdapter adapter = getAdapter();

                    // With no adapter, every position gets one column. For example, with a span
                    // count of 3 a type-0 item returns 3 and fills its row alone, while other
                    // items return 1 so three share a row.
                    final Integer itemViewType = adapter != null ? adapter.getItemViewType(position) : null;
                    // View type 0 takes the whole row.
                    final Integer maybeColumns = Optional.ofNullable(itemViewType)
                            .map(i -> 0 == i
                                    ? layoutManager.getSpanCount() : 1)
                            .orElse(null);
                    if (maybeColumns == null) return 1;

                    return maybeColumns.intValue();
                }
            });
            recyclerView.setLayoutManager(layoutManager);
        }

        final TextView emptyTextView = getEmptyText();
        if (emptyTextView != null) {
            // Theme and Wallpaper each have their own empty message; any other type, or a null
            // type, gives null and clears the text.
            final Integer stringId = Optional.ofNullable(getProductType()).map(type -> {
                Integer id;
                switch (type) {
                    case Theme:
                        id = R.string.asus_theme_chooser_no_downloaded_theme;
                        break;
                    case Wallpaper:
                        id = R.string.asus_theme_product_empty_download_wallpaper_text;
                        break;
                    default:
                        id = null;
                        break;
                }
                return id;
            }).orElse(null);
            final Spanned content;
            if (stringId != null) {
                final Context context = getContext();
                // The resource is parsed as HTML, so markup in the string becomes styled spans.
                content = TextSpans.fromHtml(context != null ? context.getString(stringId) : null);
            } else {
                content = null;
            }
            emptyTextView.setText(content);
        }

        final View exploreButton = getExploreButton();
        if (exploreButton != null) {
            exploreButton.setOnClickListener(new DownloadedEmptyClickListener());
        }

        // Any type other than Theme, including null, is logged as the wallpaper screen.
        final String screenCategory = Product.ProductType.Theme == getProductType() ?
                "My Theme" : "My Wallpaper";
        EventTracker.logScreenView(this, screenCategory);

        // Null hides both the empty layout and the grid until the first load result decides which
        // one to show.
        updateEmptyViews(null);
    }

    /**
     * Three states: true shows only the empty layout, false shows only the grid, and null hides
     * both because neither equals check matches.
     */
    private void updateEmptyViews(Boolean empty) {
        final View emptyLayout = getEmptyLayout();
        if (emptyLayout != null) {
            emptyLayout.setVisibility(Boolean.TRUE.equals(empty) ? View.VISIBLE : View.GONE);
        }

        final View view = getRecyclerView();
        if (view != null) {
            view.setVisibility(Boolean.FALSE.equals(empty) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the install error dialog for the adapter item found by the given key, tagged with that
     * item's name. Nothing is shown when there is no adapter, no matching item, or a null or empty
     * name.
     */
    private void showPage(String packageName, int errorCode) {
        final Optional<String> packageTag = Optional.ofNullable(getAdapter())
                .map(adapter -> adapter.findItemByPackage(packageName))
                .map(DownloadInfo::getName)
                .filter(name -> name.length() > 0);

        if (packageTag.isPresent()) {
            final String tag = packageTag.get();
            // A fragment already holding this tag means that dialog is showing, so a repeated
            // failure broadcast does not stack a second one.
            final FragmentManager manager = Optional.of(getParentFragmentManager())
                    .filter(p -> p.findFragmentByTag(tag) == null).orElse(null);
            if (manager != null) {
                InstallErrorDialog.Companion.create(tag, errorCode).show(manager, tag);
            }
        }
    }

    /**
     * Click handler for the explore button shown in the empty layout.
     */
    private final class DownloadedEmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "view");

            final Activity activity = getActivity();
            // Does nothing unless the host activity is a NavigationHost and the product type maps to
            // a tab.
            if (!(activity instanceof NavigationHost)) return;

            final NavigationHost navigator = (NavigationHost) activity;
            final Product.ProductType type = getProductType();
            // Theme maps to 3 and Wallpaper to 4, and that value is passed to
            // NavigationHost.onAction.
            final Integer tab = Optional.ofNullable(type)
                    .map(t -> {
                        Integer position;
                        switch (t) {
                            case Theme:
                                position = 3;
                                break;
                            case Wallpaper:
                                position = 4;
                                break;
                            default:
                                position = null;
                                break;
                        }
                        return position;
                    })
                    .orElse(null);
            if (tab == null) return;

            navigator.onAction(tab.intValue());
        }
    }

    private final class ViewModelLazyInit extends Lambda<DownloadViewModel> implements Function0<DownloadViewModel> {
        ViewModelLazyInit() {
            super(0);
        }

        @Override
        public DownloadViewModel invoke() {
            return new ViewModelProvider(DownloadedListFragment.this).get(DownloadViewModel.class);
        }
    }

    private final class ProductTypeArgLoader extends Lambda<Product.ProductType> implements Function0<Product.ProductType> {
        ProductTypeArgLoader() {
            super(0);
        }

        @Override
        public Product.ProductType invoke() {
            final Bundle args = getArguments();
            // Reads the key written by Companion.newInstance. It is null when there are no
            // arguments or the key is missing.
            return args != null ? args.getSerializable("arg_product_type", Product.ProductType.class) : null;
        }
    }

    private final class PageIdArgLoader extends Lambda<ThemeTabFragment.ThemeTab> implements Function0<ThemeTabFragment.ThemeTab> {
        PageIdArgLoader() {
            super(0);
        }

        @Override
        public ThemeTabFragment.ThemeTab invoke() {
            final Bundle args = getArguments();
            // Same pattern for the page id, which newInstance requires to be non-null.
            return args != null ? args.getSerializable("arg_page_id", ThemeTabFragment.ThemeTab.class) : null;
        }
    }

    private final class ColumnSpanLoader extends Lambda<Integer> implements Function0<Integer> {
        ColumnSpanLoader() {
            super(0);
        }

        @Override
        public Integer invoke() {
            return getResources().getInteger(R.integer.product_fragment_column_span);
        }
    }

    private final class AdapterLoader extends Lambda<ThemeListAdapter> implements Function0<ThemeListAdapter> {
        AdapterLoader() {
            super(0);
        }

        @Override
        public ThemeListAdapter invoke() {
            final Product.ProductType type = getProductType();
            // No adapter is built without a product type; the column span is read only when one is
            // built.
            return Optional.ofNullable(type).map(productType ->
                    new ThemeListAdapter(getColumnSpan(), type)).orElse(null);
        }
    }

    private final class EmptyLayoutLoader extends Lambda<View> implements Function0<View> {
        EmptyLayoutLoader() {
            super(0);
        }

        @Override
        public View invoke() {
            final View view = getView();
            return Optional.ofNullable(view)
                    .map(v -> (View) v.findViewById(R.id.asus_theme_recycler_empty_layout))
                    .orElse(null);
        }
    }

    private final class EmptyTextLoader extends Lambda<TextView> implements Function0<TextView> {
        EmptyTextLoader() {
            super(0);
        }

        @Override
        public TextView invoke() {
            final View view = getView();
            return Optional.ofNullable(view)
                    .map(v -> (TextView) v.findViewById(R.id.empty_product_text_explore))
                    .orElse(null);
        }
    }

    private final class ExploreButtonLoader extends Lambda<View> implements Function0<View> {
        ExploreButtonLoader() {
            super(0);
        }

        @Override
        public View invoke() {
            final View view = getView();
            return Optional.ofNullable(view)
                    .map(v -> (View) v.findViewById(R.id.empty_product_explore_button))
                    .orElse(null);
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The page id must be non-null while the type may be null. Both go into the arguments
         * bundle that the lazy loaders read back.
         */
        public DownloadedListFragment newInstance(Product.ProductType type, ThemeTabFragment.ThemeTab pageId) {
            Intrinsics.checkNotNullParameter(pageId, "pageId");

            final DownloadedListFragment fragment = new DownloadedListFragment();
            final Bundle args = new Bundle();
            args.putSerializable("arg_product_type", type);
            args.putSerializable("arg_page_id", pageId);
            fragment.setArguments(args);

            return fragment;
        }
    }
}
