/*
 * Shows one theme or wallpaper product. It reads identifiers from its arguments and loads the
 * product through DetailViewModel: an online lookup for store items, or a local lookup for
 * installed items whose source is Me. The result fills a preview gallery, an info dashboard and a
 * button dashboard. Loading runs in two passes: refreshContent(true) keeps the scroll view hidden
 * and starts the lookup, and the lookup's callback calls refreshContent(false) to reveal the
 * content, previews and sounds. Button clicks pass through nested listeners and confirmation
 * dialogs to purchase, download, delete or apply. Scroll, preview, orientation and sound-panel
 * state are written back into the arguments Bundle, which Companion.newInstance can reuse for the
 * same product.
 */
package com.teltario.themeapp.ui.detailpage;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import analytics.tracking.EventTracker;
import billing.PurchaseManager;
import app.catalog.Product;
import app.catalog.ProductList;
import app.product.data.RemoteThemeData;
import ui.dialog.ClockStyleDialog;
import ui.dialog.GdprDialog;
import ui.dialog.ProductInfo;
import app.imageloader.ImageLoader;
import app.wallpaper.dialog.ApplyThemeDialogFragment;
import app.slideshow.SlideshowTurnOffDialogFragment;
import store.ApplyWallpaperDialogFragment;
import app.store.fragment.InstallErrorDialog;
import app.store.fragment.SafeDialogFragment;
import app.store.fragment.ThemeDialogFragment;
import store.WarningDialogFragment;
import app.support.AccountUtils;
import app.support.AppLog;
import app.support.ThemeIntents;
import app.support.SystemSettings;
import app.support.TextSpans;
import app.support.ThemeApplier;
import app.support.ThemePreferences;
import app.support.ToastUtils;
import app.support.ViewUtils;
import app.support.WallpaperHelper;
import app.support.WindowInsetsHelper;
import app.system.SystemTheme;
import app.theme.ThemePack;
import app.theme.ThemePacks;
import app.theme.ThemeUtils;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.Downloader;
import com.teltario.themeapp.slideshow.WallpaperOptionUtils;
import com.teltario.themeapp.ui.TextProgressBar;
import com.teltario.themeapp.ui.detailpage.gallery.PreviewGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Detail page of a theme or wallpaper product.
 */
@SuppressWarnings("NullableProblems")
public final class ThemeDetailFragment extends Fragment implements ThemeDialogFragment.DialogListener {

    /**
     * Single instance that holds the factory methods and the readers for every argument key; its
     * private constructor keeps it the only one.
     */
    public static final Companion Companion = new Companion();

    /**
     * Resolved on first use through a ViewModelProvider scoped to this fragment, so the same
     * DetailViewModel and its loaded state survive while the fragment's view model store lives,
     * including across view recreation.
     */
    private final Lazy viewModel;

    @NonNull
    private DetailViewModel getViewModel() {
        return (DetailViewModel) viewModel.getValue();
    }

    /**
     * Looks the view up again whenever the fragment has a new view, and keeps the last one found
     * while it has none, so onDestroy still reads the dashboard.
     */
    private <T> Lazy<T> viewLookup(final Function0<? extends T> initializer) {
        return ViewUtils.viewLookup(this, initializer);
    }

    /**
     * All arguments and views are read through lazies created here. Each argument lazy computes
     * once and keeps its first result, null included, for the life of this fragment instance.
     * The view lazies follow the current view, see viewLookup.
     * registerForActivityResult must be called before the fragment reaches CREATED, so the account
     * launcher is registered during construction; calling it later, such as from a click, throws.
     */
    public ThemeDetailFragment() {
        viewModel = LazyKt.lazy(new Function0<DetailViewModel>() {
            @Override
            public DetailViewModel invoke() {
                return new ViewModelProvider(ThemeDetailFragment.this).get(DetailViewModel.class);
            }
        });
        skuId = LazyKt.lazy(new Function0<String>() {
            @Override
            public String invoke() {
                Bundle args = getArguments();
                // Missing arguments give a null sku; onCreate closes the page for that only when
                // the package name is empty too.
                return args != null ? Companion.readSkuId(args) : null;
            }
        });
        productType = LazyKt.lazy(new Function0<Product.ProductType>() {
            @Override
            public Product.ProductType invoke() {
                Bundle args = getArguments();
                return args != null ? Companion.readProductType(args) : null;
            }
        });
        errorCode = LazyKt.lazy(new Function0<Integer>() {
            @Override
            public Integer invoke() {
                Bundle args = getArguments();
                // readErrorCode returns null when the "error" key is absent, so only fragments
                // built with an error code other than -1 take the error path in onCreate.
                return args != null ? Companion.readErrorCode(args) : null;
            }
        });
        isMyTheme = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Bundle args = getArguments();
                // A missing Bundle or a missing "source" reads as null, which is not Me, so the
                // page then behaves as a store page that needs the network.
                return ProductSource.Me == (args != null ? Companion.readSource(args) : null);
            }
        });
        isWallpaper = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // A null product type is not Wallpaper, though onCreate already closes the page in
                // that case.
                return Product.ProductType.Wallpaper == getProductType();
            }
        });
        purchaseHelper = LazyKt.lazy(new Function0<ThemeApplier>() {
            @Override
            public ThemeApplier invoke() {
                // getActivity is read once, on first use, and the resulting ThemeApplier is kept
                // for this fragment's life.
                return new ThemeApplier(getActivity());
            }
        });
        // Before the view exists the getters return null. If the view is recreated, they return
        // the views of the new layout.
        offlineLayout = viewLookup(new Function0<View>() {
            @Override
            public View invoke() {
                View view = getView();
                return view == null
                        ? null
                        : view.findViewById(R.id.theme_detail_page_offline_layout);
            }
        });
        scrollView = viewLookup(new Function0<LockableScrollView>() {
            @Override
            public LockableScrollView invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (LockableScrollView) view.findViewById(R.id.scroll_view);
            }
        });
        previewGallery = viewLookup(new Function0<PreviewGallery>() {
            @Override
            public PreviewGallery invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (PreviewGallery) view.findViewById(R.id.preview_gallery);
            }
        });
        productDashboard = viewLookup(new Function0<ProductDashboard>() {
            @Override
            public ProductDashboard invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (ProductDashboard) view.findViewById(R.id.product_dashboard);
            }
        });
        buttonDashboard = viewLookup(new Function0<ButtonDashboard>() {
            @Override
            public ButtonDashboard invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (ButtonDashboard) view.findViewById(R.id.button_dashboard);
            }
        });
        toolbar = viewLookup(new Function0<Toolbar>() {
            @Override
            public Toolbar invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (Toolbar) view.findViewById(R.id.toolbar);
            }
        });
        authorView = viewLookup(new Function0<TextView>() {
            @Override
            public TextView invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (TextView) view.findViewById(R.id.wallpaper_author);
            }
        });
        retryButton = viewLookup(new Function0<Button>() {
            @Override
            public Button invoke() {
                View view = getView();
                return view == null
                        ? null
                        : (Button) view.findViewById(R.id.theme_detail_page_retry_button);
            }
        });
        hasScrolled = new AtomicBoolean(false);
        viewReady = new AtomicBoolean(false);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent == null ? null : intent.getAction();
                if (action != null) {
                    AppLog.info(
                            AppLog.LogTag.DetailPage,
                            "Detail page receives " + action
                    );
                }

                // A broadcast with no action reloads local info unconditionally. Actions not
                // listed below, which include THEME_APPLIED from the filter built in onCreate,
                // fall to the default branch and reload as well.
                if (action == null) {
                    loadLocalInfo();
                    return;
                }

                switch (action) {
                    case "com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED":
                    case "com.teltario.themeapp.CONTENT_INSTALL_FAILED":
                    case "com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED":
                        String downloadUrl = intent.getStringExtra("downloadUrl");
                        // Download and install events are matched against getAuthorUrl, the same
                        // value updateDashboardButton gives the button dashboard as its download
                        // URL. Events for other products, or with an empty URL, are ignored.
                        if (downloadUrl != null && !downloadUrl.isEmpty() &&
                                (Intrinsics.areEqual(downloadUrl, getProduct().getAuthorUrl()))) {
                            AppLog.info(
                                    AppLog.LogTag.DetailPage,
                                    "Download status changed " + (downloadUrl)
                            );
                            loadLocalInfo();
                        }
                        break;
                    case "com.teltario.themeapp.REMOVE_PACKAGE":
                        String packageName = intent.getStringExtra("packageName");
                        if (packageName != null && !packageName.isEmpty() &&
                                (Intrinsics.areEqual(packageName, getProduct().getPackageName()))) {
                            AppLog.info(
                                    AppLog.LogTag.DetailPage,
                                    "Package is removed " + (packageName)
                            );
                            // An installed-only page closes once its package is removed; a store
                            // page stays open and reloads local info instead.
                            if (isMyTheme()) {
                                finishFragment();
                            } else {
                                loadLocalInfo();
                            }
                        }
                        break;
                    case "com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE":
                        AppLog.info(AppLog.LogTag.DetailPage,
                                "Currency code updated"
                        );
                        // Only the button price depends on the currency, so only the button is
                        // refreshed and product info is not reloaded.
                        updateDashboardButton();
                        break;
                    default:
                        loadLocalInfo();
                        break;
                }
            }
        };
        // Continues the purchase once an account has been added
        accountLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any other result code, such as RESULT_CANCELED when the account screen
                        // is left, drops the purchase without a message.
                        if (Activity.RESULT_OK == result.getResultCode()) {
                            continuePurchase();
                        }
                    }
                }
        );
    }

    /**
     * Latch that the scroll listener sets once the similar-products block counts as seen. It is
     * never reset, and the analytics report in onDestroy reads it.
     */
    private final AtomicBoolean hasScrolled;

    /**
     * Set only by finishFragment. Once it is true, onViewCreated skips setupViews and onResume
     * skips its button refresh, so a closing page starts no loads and wires no listeners.
     */
    private final AtomicBoolean viewReady;

    private final Lazy skuId;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    private String getSkuId() {
        return (String) skuId.getValue();
    }

    private final Lazy productType;

    @Nullable
    private Product.ProductType getProductType() {
        return (Product.ProductType) productType.getValue();
    }

    private final Lazy errorCode;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    private Integer getErrorCode() {
        return (Integer) errorCode.getValue();
    }

    private final Lazy isMyTheme;

    private boolean isMyTheme() {
        return (boolean) isMyTheme.getValue();
    }

    private final Lazy isWallpaper;

    private boolean isWallpaper() {
        return (boolean) isWallpaper.getValue();
    }

    @NonNull
    private final ProductInfo getProduct() {
        // Read from the view model's current state on every call rather than cached here, so each
        // caller sees the latest loaded ProductInfo; the load callbacks use isEmpty to detect that
        // nothing was found.
        return getViewModel().getState();
    }

    @NonNull
    private final ArrayList getMixedThemeItems() {
        return getViewModel().getItems();
    }

    private boolean isPreviewSupported() {
        // Feeds setSupportMixedTheme in updateDashboardButton; wallpapers and the default system
        // theme are excluded.
        return !isWallpaper() && !SystemTheme.Companion.isDefault(getProduct().getPackageName());
    }

    private final Lazy purchaseHelper;

    @Nullable
    private ThemeApplier getPurchaseHelper() {
        return (ThemeApplier) purchaseHelper.getValue();
    }

    private final Lazy offlineLayout;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    private View getOfflineLayout() {
        return (View) offlineLayout.getValue();
    }

    private final Lazy scrollView;

    @Nullable
    private LockableScrollView getScrollView() {
        return (LockableScrollView) scrollView.getValue();
    }

    private final Lazy previewGallery;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    private PreviewGallery getPreviewGallery() {
        return (PreviewGallery) previewGallery.getValue();
    }

    private final Lazy productDashboard;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    private ProductDashboard getProductDashboard() {
        return (ProductDashboard) productDashboard.getValue();
    }

    private final Lazy buttonDashboard;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    public ButtonDashboard getButtonDashboard() {
        return (ButtonDashboard) buttonDashboard.getValue();
    }

    private final Lazy toolbar;

    @SuppressWarnings("DataFlowIssue")
    @Nullable
    public Toolbar getToolbar() {
        return (Toolbar) toolbar.getValue();
    }

    private final Lazy authorView;

    @Nullable
    private TextView getAuthorView() {
        return (TextView) authorView.getValue();
    }

    /** This page draws no background behind its toolbar. */
    @Nullable
    public View getHeaderBackground() {
        return null;
    }

    /** This page lays nothing over its previews. */
    @Nullable
    public View getImageOverlay() {
        return null;
    }

    /** The line at the bottom that shows only in full screen: the wallpaper's author. */
    @Nullable
    public View getBottomView() {
        return getAuthorView();
    }

    private final Lazy retryButton;

    @Nullable
    private Button getRetryButton() {
        return (Button) retryButton.getValue();
    }

    /**
     * Example: a 56 px action bar gives 84 px, and 147 px gives 220 because the 220.5 product is
     * truncated by the cast. setupViews uses the result as the gallery's top padding.
     */
    private final int getPreviewHeight() {
        int actionBarHeight = ViewUtils.instance.getActionBarHeight(getContext());
        return (int) (actionBarHeight * 1.5);
    }

    private final BroadcastReceiver downloadReceiver;

    private final ActivityResultLauncher accountLauncher;

    /**
     * Returns true when the scroll position is close enough to the end of the content for the
     * similar-products block to count as seen. A missing dashboard, or a block height that is null
     * or not positive, gives false.
     */
    private final boolean updateSimilarProductsVisibility(int scrollY) {
        boolean visible = false;
        ProductDashboard dashboard = getProductDashboard();
        if (dashboard != null) {
            Number layoutHeight = dashboard.getSimilarProductsLayoutHeight();
            if (!(layoutHeight != null && layoutHeight.intValue() > 0)) {
                layoutHeight = null;
            }
            if (layoutHeight != null) {
                int layoutHeight2 = layoutHeight.intValue();
                final double scrollYPosition = scrollY;
                final ViewGroup groupView = getScrollView();
                final View childView = groupView != null ? groupView.getChildAt(0) : null;
                final int childViewHeight = childView != null ? childView.getHeight() : 0;
                final int scrollViewHeight = getScrollViewHeight();
                // Example: content 3000 px tall, scroll view 1000 px and block 600 px give a
                // threshold of 396. Any scrollY above 3000 - 1000 - 396 = 1604 counts as visible;
                // the maximum scroll there is 2000.
                final double visibilityThreshold = layoutHeight2 * 0.66;
                visible = scrollYPosition > (childViewHeight - scrollViewHeight - visibilityThreshold);
                AppLog.debug(
                        AppLog.LogTag.DetailPage,
                        "Recommendation products are " + (visible ? "visible" : "invisible") + '.'
                );
            }
        }
        return visible;
    }

    /**
     * Gives 0 when there is no scroll view; before the first layout pass the measured height is
     * also 0.
     */
    private final int getScrollViewHeight() {
        final LockableScrollView view = getScrollView();
        return view != null ? view.getMeasuredHeight() : 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " onCreate"
        );
        super.onCreate(savedInstanceState);
        final CharSequence packageName = getProductPackageName();
        // Either identifier is enough to continue: loadLocalInfo reads the package name and
        // loadOnlineInfo reads the sku. Only when both are null or empty does the page close with
        // a not-found toast.
        if (packageName == null || packageName.length() <= 0) {
            final CharSequence productSkuId = getSkuId();
            if (productSkuId == null || productSkuId.length() <= 0) {
                ToastUtils.show(getContext(), R.string.asus_theme_chooser_theme_not_found);
                finishFragment();
                return;
            }
        }
        if (getProductType() != null) {
            // An error code means the page only reports a failed install. showPreviewDialog shows
            // the error if the product already has a name, then the page closes at once without
            // registering the receiver.
            if (getErrorCode() != null) {
                final Integer error = getErrorCode();
                if (error != null) {
                    showPreviewDialog(error.intValue());
                }
                finishFragment();
                return;
            }
            // Registers downloadReceiver for the six actions below; onDestroy unregisters it.
            final BroadcastHelper helper = BroadcastHelper.getInstance(getActivity());
            if (helper != null) {
                final IntentFilter filter = new IntentFilter();
                filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
                filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
                filter.addAction("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
                filter.addAction("com.teltario.themeapp.REMOVE_PACKAGE");
                filter.addAction("com.teltario.themeapp.THEME_APPLIED");
                filter.addAction("com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE");
                helper.registerReceiver(downloadReceiver, filter);
            }
            return;
        }
        // Reached only when the product type is missing.
        ToastUtils.show(getContext(), R.string.asus_theme_chooser_theme_not_found);
        finishFragment();
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " onCreateView"
        );

        // Recolors the navigation bar each time a view is created, not only on the first creation.
        WindowInsetsHelper.INSTANCE.setNavigationBarColor(
                getActivity(),
                ThemeUtils.bottomNavigationColor(getContext()),
                ThemeUtils.backgroundColor(getContext())
        );

        // With the no-argument constructor the base Fragment has no layout id and returns null
        // here, so the layout is inflated; the check also inflates whenever the page is not
        // closing.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null || !viewReady.get()) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.asus_theme_product_detail_page, container, false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " onDestroy"
        );
        final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(getActivity());
        // onCreate can return before registering the receiver, so the call is wrapped and any
        // Throwable is ignored.
        try {
            broadcastHelper.unregisterReceiver(downloadReceiver);
        } catch (Throwable ignored) {
        }
        final ThemeApplier helper = getPurchaseHelper();
        // Closes any progress dialog the ThemeApplier still holds, so it does not outlive the
        // page.
        helper.dismissProgressDialog();
        // Only store pages report similar-product and game-link analytics. They read the dashboard
        // that viewLookup keeps after the view is gone.
        if (!isMyTheme()) {
            reportSimilarProductClick();
            reportGameLink();
        }
        super.onDestroy();
    }

    private final void reportSimilarProductClick() {
        // Nothing is sent to the tracker unless hasScrolled has latched. The clicked index then
        // decides the event: -1 (also the value when there is no dashboard) logs (false, false), 0
        // logs (true, true), and any other index logs (true, false).
        if (isMyTheme() || !hasScrolled.get()) {
            AppLog.info(
                    AppLog.LogTag.Firebase,
                    "Similar products aren't saw"
            );
            return;
        }
        final ProductDashboard dashboard = getProductDashboard();
        final int index = dashboard != null ? dashboard.getClickedSimilarProduct() : -1;

        switch (index) {
            case -1:
                AppLog.info(
                        AppLog.LogTag.Firebase,
                        "Don't click any similar product"
                );
                EventTracker.INSTANCE.logSimilarProduct(false, false);
                break;
            case 0:
                AppLog.info(
                        AppLog.LogTag.Firebase,
                        "Click a free similar product"
                );
                EventTracker.INSTANCE.logSimilarProduct(true, true);
                break;
            default:
                AppLog.info(
                        AppLog.LogTag.Firebase,
                        "Click a paid similar product"
                );
                EventTracker.INSTANCE.logSimilarProduct(true, false);
                break;
        }
    }

    private final void reportGameLink() {
        final ProductDashboard dashboard = getProductDashboard();
        if (dashboard != null) {
            // The pair's String and Boolean go straight to the tracker; a null pair logs nothing.
            Pair gameLinkState = dashboard.getGameLinkState();
            if (gameLinkState != null) {
                EventTracker.INSTANCE.logGameLink((String) gameLinkState.first, (Boolean) gameLinkState.second);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " onViewCreated"
        );
        super.onViewCreated(view, savedInstanceState);
        // Skipped when the page is already closing, so no listeners are attached and no load
        // starts.
        if (!viewReady.get()) {
            setupViews();
        }
    }

    private final void setupViews() {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does a full reload only if nothing has loaded yet; otherwise it only shows
                // the held content again. When still offline, refreshContent returns false and a
                // toast is shown.
                boolean content = refreshContent(getProduct().isEmpty());
                if (!content) {
                    ToastUtils.show(getContext(), R.string.asus_theme_chooser_no_network_warning);
                }
            }
        };
        final Button retryButton = getRetryButton();
        if (retryButton != null) {
            retryButton.setOnClickListener(clickListener);
        }

        final Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeBackPressed();
                }
            });
        }
        WindowInsetsHelper.INSTANCE.applyInsetsToView(
                getToolbar(),
                false,
                false,
                true,
                true,
                true,
                false
        );

        final View view = getScrollView();
        if (view != null) {
            // Kept invisible until the first load's callback calls showContent(false), so the
            // half-filled page is not shown while loading.
            view.setVisibility(View.INVISIBLE);
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(
                        View view,
                        int scrollX,
                        int scrollY,
                        int oldScrollX,
                        int oldScrollY
                ) {
                    // Every scroll position is saved into the arguments for later restoring.
                    // hasScrolled is ORed with the new check, so it stays true even after
                    // scrolling back up.
                    saveScrollPosition(scrollY);

                    boolean closeToCache = hasScrolled.get();
                    hasScrolled.set(closeToCache
                            || updateSimilarProductsVisibility(scrollY));
                }
            });
        }

        final PreviewGallery gallery = getPreviewGallery();
        if (gallery != null) {
            gallery.setTopPadding(getPreviewHeight());
            gallery.setStretchPreview(
                    isWallpaper(),
                    isMyTheme()
            );
            // After a preview tap, the page re-reads the gallery's full-screen flag through
            // updateFullScreenUi and adjusts bars, toolbar and buttons to match.
            gallery.setOnClickPreviewListener(new Function0() {
                @Override
                public Object invoke() {
                    updateFullScreenUi();
                    return Unit.INSTANCE;
                }
            });
        }

        bindDashboardButton();

        // First pass: showContent(true) keeps the scroll view invisible and the info lookup
        // starts; its callback calls refreshContent(false) to reveal it.
        refreshContent(/*fullRefresh*/true);
    }

    /**
     * Attaches all seven button listeners once per view. applyState(null) then holds the dashboard
     * in its null state until updateDashboardButton supplies a real state.
     */
    private final void bindDashboardButton() {
        final ButtonDashboard dashboard = getButtonDashboard();
        if (dashboard == null) return;
        WindowInsetsHelper.INSTANCE.applyInsetsToView(
                dashboard,
                false,
                false,
                true,
                false,
                true,
                true
        );
        dashboard.setApplyAllOnClickListener(new BigClockClickListener());
        dashboard.setPurchaseOnClickListener(new PurchaseClickListener());
        dashboard.setDownloadOnClickListener(new DownloadClickListener());
        dashboard.setMixedThemeOnClickListener(new MixedThemeClickListener());
        dashboard.setDownloadCancelOnClickListener(new CancelDownloadClickListener());
        dashboard.setDeleteOnClickListener(new DeleteClickListener());
        dashboard.setDownloadProgressBarListener(new DownloadProgressListener());
        dashboard.applyState(null);
    }

    private final boolean isDownloadBlocked() {
        String packageName = getProduct().getPackageName();
        // True for any package that is not a system theme and for bumper packages; false only for
        // a system theme that is not a bumper package. updateDashboardButton passes the result to
        // setDeletable.
        return !SystemTheme.isSystemTheme(packageName) ||
                ThemePacks.instance.isBumperPackage(packageName);
    }

    private final boolean refreshContent(boolean fullRefresh) {
        // Installed pages skip the connectivity check because they only read local data. When
        // offline, the no-network layout replaces the content and nothing loads; the returned flag
        // lets the retry button warn.
        boolean networkConnected = RemoteThemeData.isNetworkConnected(getContext())
                || isMyTheme();
        if (networkConnected) {
            showContent(fullRefresh);

            if (fullRefresh) {
                if (isMyTheme()) {
                    loadLocalInfo();
                } else {
                    loadOnlineInfo();
                }
            }
        } else {
            showNoNetworkLayout();
        }
        return networkConnected;
    }

    /**
     * The flag is true on the first pass of a load: the scroll view stays invisible and no
     * previews or sounds are requested. False reveals the content. Both passes rebind the author
     * line and both dashboards.
     */
    private final void showContent(boolean loadingOnly) {
        final View offlineLayout = getOfflineLayout();
        if (offlineLayout != null) {
            offlineLayout.setVisibility(View.GONE);
        }

        final NestedScrollView scrollView = getScrollView();
        if (scrollView != null) {
            // The saved value is -1 when nothing was saved yet or when onPause detected a
            // rotation.
            final int scrollY = getSavedScrollPosition();
            AppLog.debug(
                    AppLog.LogTag.DetailPage,
                    "Scroll to " + scrollY
            );
            scrollView.scrollTo(/*scrollX*/0, scrollY);
        }

        final View scrollView2 = getScrollView();
        if (scrollView2 != null) {
            scrollView2.setVisibility(loadingOnly ? View.INVISIBLE : View.VISIBLE);
        }

        final View dashboardButton = getButtonDashboard();
        if (dashboardButton != null) {
            dashboardButton.setVisibility(View.VISIBLE);
        }

        updateLayoutVisibility();

        if (!loadingOnly) {
            // Type 0 is used for wallpapers and portrait screens, type 1 for themes in landscape;
            // loadPreviews falls back to 0 when type 1 returns nothing.
            final boolean usePortrait = isWallpaper() || ViewUtils.isPortrait(getContext());
            loadPreviews(usePortrait ? 0 : 1);

            observeSounds();
        }
        updateAuthorText();
        bindProductDashboard();
        updateDashboardButton();
    }

    /**
     * Looks the product up by the package name in the arguments, which loadOnlineInfo may have
     * filled in. An empty result closes the page; otherwise refreshContent(false) shows it.
     * downloadReceiver also calls this to pick up install and removal changes.
     */
    private final void loadLocalInfo() {
        final String packageName = getProductPackageName();
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                "Init local info " + getProductType() + " " + packageName
        );
        getViewModel().initLocalInfo(
                packageName,
                /*refresh*/false,
                new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        onLocalInfoLoaded((ProductInfo) o);
                        return Unit.INSTANCE;
                    }

                    public final void onLocalInfoLoaded(ProductInfo productInfo) {
                        AppLog.debug(
                                AppLog.LogTag.DetailPage,
                                "Local info " + getProduct().getLocalInfo()
                        );
                        if (productInfo.isEmpty()) {
                            ToastUtils.show(getContext(), R.string.asus_theme_chooser_theme_not_found);
                            finishFragment();
                        } else {
                            refreshContent(/*fullRefresh*/false);
                        }
                    }
                }
        );
    }

    /**
     * Looks the product up by type and sku. A non-empty package name from the result is written
     * into the arguments, so later loadLocalInfo calls and the sound dashboard use it.
     */
    private final void loadOnlineInfo() {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                "Init online info " + getProductType() + " " + getSkuId()
        );
        // The online lookup chains to the local one, so an installed pack older than the
        // catalog shows Update and its mixed-theme items are loaded.
        getViewModel().initOnlineInfo(
                getProductType(),
                getSkuId(),
                /*isDefault*/true,
                new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        onOnlineInfoLoaded((ProductInfo) o);
                        return Unit.INSTANCE;
                    }

                    public final void onOnlineInfoLoaded(ProductInfo productInfo) {
                        AppLog.debug(
                                AppLog.LogTag.DetailPage,
                                "Online info " + productInfo.getOnlineInfo()
                        );
                        if (productInfo.isEmpty()) {
                            ToastUtils.show(getContext(), R.string.asus_theme_chooser_theme_not_found);
                            finishFragment();
                        } else {
                            final String packageName = productInfo.getPackageName();
                            if (!packageName.isEmpty()) {
                                savePackageName(packageName);
                            }
                            refreshContent(/*fullRefresh*/false);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the previews of one type. A type 1 request that returns nothing recurses once with
     * type 0; type 0 never recurses, so there is at most one retry.
     */
    private final void loadPreviews(final int previewType) {
        getViewModel().loadPreviews(
                previewType,
                isMyTheme(),
                new Function2() {
                    @Override
                    public Object invoke(Object o, Object o2) {
                        onPreviewsLoaded((List) o, (Size) o2);
                        return Unit.INSTANCE;
                    }

                    public final void onPreviewsLoaded(List previews, Size imageSize) {
                        if (previews.isEmpty()
                                && previewType == 1) {
                            loadPreviews(0);
                        } else {
                            final PreviewGallery gallery = getPreviewGallery();
                            if (gallery != null) {
                                gallery.setVisibility(View.INVISIBLE);
                                gallery.setPreviews(
                                        previews,
                                        getProduct(),
                                        isWallpaper() ? null : (getProduct().getImageSize()
                                                == null ? imageSize
                                                : getProduct().getImageSize()),
                                        previewType
                                );

                                final int savedPosition = getPreviewPosition();
                                // A saved position of -1 means none, so the gallery's own initial
                                // position is used and saved. savePreview also records the
                                // orientation that onPause compares against.
                                final Integer initPosition = (savedPosition < 0
                                        ? null : savedPosition);
                                final int position;
                                if (initPosition != null) {
                                    position = initPosition;
                                } else {
                                    position = gallery.getInitPosition();
                                    savePreview(position);
                                }

                                AppLog.debug(
                                        AppLog.LogTag.DetailPage,
                                        previews.size() + " previews and scroll to " + position
                                );
                                // The gallery stays invisible for 100 ms after taking the
                                // previews, then jumps to the position without animation and
                                // appears, so the jump itself is not seen.
                                gallery.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                gallery.moveToPosition(position, false);
                                                gallery.setVisibility(View.VISIBLE);
                                            }
                                        },
                                        /*delayMillis*/100
                                );
                            }
                        }
                    }
                }
        );
    }

    /**
     * Refills the info dashboard from the current product on both passes of showContent.
     */
    private final void bindProductDashboard() {
        final ProductDashboard dashboard = getProductDashboard();
        if (dashboard == null) return;
        WindowInsetsHelper.INSTANCE.applyInsetsToView(
                dashboard,
                false,
                false,
                true,
                false,
                true,
                false
        );
        dashboard.setName(getProduct().getName());
        dashboard.setVersion(getProduct().getVersionName());
        dashboard.setAuthor(getProduct().getTitle());
        dashboard.setSize(getProduct().getFormattedSize(dashboard.getContext()));
        final String subtitle;
        final String previewUrl;
        // Example: subtitle "A" and preview URL "B" give "A<br>B"; an empty subtitle gives "B"; an
        // empty preview URL gives "A"; both empty give "".
        if (getProduct().getSubtitle().length() == 0) {
            subtitle = "";
            previewUrl = getProduct().getPreviewUrl();
        } else if (getProduct().getPreviewUrl().length() == 0) {
            previewUrl = "";
            subtitle = getProduct().getSubtitle();
        } else {
            subtitle = getProduct().getSubtitle();
            previewUrl = "<br>" + getProduct().getPreviewUrl();
        }
        dashboard.setAuthorInfo(subtitle + previewUrl);
        String description = getProduct().getDescription();
        // When the product has extras, a localized partial-support notice and two HTML line breaks
        // are placed before the description.
        if (!getProduct().getExtras().isEmpty()) {
            final String partialPrompt = dashboard.getContext().getString(
                    R.string.asus_mix_theme_partial_support
            ) + "<br><br>";
            description = partialPrompt + description;
        }
        dashboard.setDescription(description);

        // Installed-only pages clear tags, game info and similar products by passing nulls. Store
        // pages fill the first two at once and bind similar products when the view model's
        // callback delivers them.
        if (isMyTheme()) {
            dashboard.setTags(
                    null,
                    null,
                    null
            );
            dashboard.setGameInfo(
                    null,
                    null,
                    null
            );
            dashboard.setSimilarProducts(
                    null,
                    null,
                    null
            );
        } else {
            dashboard.setTags(
                    getProduct().getPricing(),
                    getProduct().getPermissions(),
                    getProduct().getReviews()
            );
            dashboard.setGameInfo(
                    getProduct().getDetailUrl(),
                    getProduct().getShareUrl(),
                    getProduct().getInstallUrl()
            );

            final Function1 dataCallback = new Function1() {
                @Override
                public Object invoke(Object o) {
                    onProductsLoaded((ProductList) o);
                    return Unit.INSTANCE;
                }

                public final void onProductsLoaded(ProductList products) {
                    // The list is bound together with this page's own sku and type.
                    dashboard.setSimilarProducts(
                            getSkuId(),
                            getProductType(),
                            products
                    );
                }
            };
            getViewModel().loadCurrentInfo(dataCallback);
        }

        dashboard.setClickable(true);
        dashboard.setThemeReminderView(!isWallpaper());
    }

    /**
     * Only wallpapers get an author line, made of the localized prefix followed by the product
     * title. Themes, or a null title, clear the text. updateLayoutVisibility shows the line only
     * in full screen.
     */
    private final void updateAuthorText() {
        final TextView authorView = getAuthorView();
        if (authorView != null) {
            final ProductInfo data = isWallpaper() ? getProduct() : null;
            final CharSequence text;
            final String authorName = data != null ? data.getTitle() : null;
            if (authorName != null) {
                final Context ctx = getContext();
                final String prefix = ctx != null ? ctx.getString(
                                R.string.asus_theme_fullscreen_wallpaper_author_prefix
                        ) : null;
                text = prefix + authorName;
            } else {
                text = null;
            }
            authorView.setText(text);
        }
    }

    /**
     * Called only on the revealing pass of showContent. The first callback puts the dashboard's
     * sound area into loading state. The second binds the sound map with the saved open flag, and
     * each later open or close is written back to the arguments, so a reused bundle restores it.
     */
    private final void observeSounds() {
        final Function0 refreshCallback = new Function0() {
            @Override
            public Object invoke() {
                refreshDashboard();
                return Unit.INSTANCE;
            }

            private final void refreshDashboard() {
                final ProductDashboard dashboard = getProductDashboard();
                if (dashboard != null) {
                    dashboard.showSoundLoading();
                }
            }
        };
        final Function1 dataCallback = new Function1() {
            @Override
            public Object invoke(Object o) {
                onSoundsLoaded((Map) o);
                return Unit.INSTANCE;
            }

            public final void onSoundsLoaded(Map sounds) {
                final ProductDashboard dashboard = getProductDashboard();
                if (dashboard != null) {
                    dashboard.setSounds(
                            getProductPackageName(),
                            sounds,
                            getSavedSoldaNiaOpen(),
                            new Function1() {
                                @Override
                                public Object invoke(Object o) {
                                    putSoldaNiaOpen(((Boolean) o).booleanValue());
                                    return Unit.INSTANCE;
                                }
                            }
                    );
                }
            }
        };
        getViewModel().loadSounds(
                isMyTheme(),
                refreshCallback,
                dataCallback
        );
    }

    /**
     * Applies the gallery's full-screen flag to the whole page. In full screen the scroll view is
     * locked, the system bars are hidden and the toolbar and buttons go. Otherwise edge-to-edge
     * layout, bar appearance and the back icon are restored.
     */
    private final void updateLayoutVisibility() {
        final boolean fullScreen = isPreviewFullScreen();

        final LockableScrollView scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.setLock(fullScreen);
        }

        final int visibility;
        if (fullScreen) {
            WindowInsetsHelper.INSTANCE.hideSystemBars(getActivity());
            visibility = View.GONE;
        } else {
            WindowInsetsHelper.setSystemBarsAppearance(getActivity());
            WindowInsetsHelper.INSTANCE.makeEdgeToEdge(getActivity());

            final Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                final FragmentActivity activity = getActivity();
                toolbar.setNavigationIcon(
                        activity != null ? ContextCompat.getDrawable(
                                activity,
                                R.drawable.ic_arrow_with_outline
                        ) : null
                );
            }
            visibility = View.VISIBLE;
        }

        final View dashboardButton = getButtonDashboard();
        if (dashboardButton != null) {
            dashboardButton.setVisibility(visibility);
        }

        final View toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }

        final View authorView = getAuthorView();
        if (authorView != null) {
            // The author line is visible only for a wallpaper page in full screen.
            authorView.setVisibility(isWallpaper() && View.GONE == visibility
                            ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counterpart of showContent: it shows the offline layout, whose retry button calls
     * refreshContent, and hides the scroll view, buttons and author line.
     */
    private final void showNoNetworkLayout() {
        final View offlineLayout = getOfflineLayout();
        if (offlineLayout != null) {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        final NestedScrollView scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }

        final View dashboardButton = getButtonDashboard();
        if (dashboardButton != null) {
            dashboardButton.setVisibility(View.GONE);
        }

        final View authorView = getAuthorView();
        if (authorView != null) {
            authorView.setVisibility(View.GONE);
        }
    }

    private final boolean isPreviewFullScreen() {
        final PreviewGallery gallery = getPreviewGallery();
        return gallery != null ? gallery.isFullScreen() : false;
    }

    /**
     * Returns true only when it left full screen, so a caller can treat that as handling the
     * event; when not in full screen nothing changes and it returns false.
     */
    public final boolean exitFullScreen() {
        final boolean full = isPreviewFullScreen();
        if (full) {
            final PreviewGallery gallery = getPreviewGallery();
            if (gallery != null) {
                gallery.setFullScreen(false);
            }
            updateFullScreenUi();
            return true;
        }
        return false;
    }

    /**
     * Logs one of three screen names, scrolls back to the top and reapplies layout visibility. It
     * runs after every preview tap and from exitFullScreen.
     */
    private final void updateFullScreenUi() {
        final String pageName = isPreviewFullScreen()
                ? "Detail Full Screen"
                : (isMyTheme()
                        ? "Detail Page My"
                        : "Detail Page");
        EventTracker.logScreenView(this, pageName);

        final NestedScrollView scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        updateLayoutVisibility();
    }

    /**
     * Writes both the position and the current orientation, so onPause can tell that a saved
     * position belongs to the other orientation.
     */
    private final void savePreview(int position) {
        putPreviewPosition(position);
        final boolean portrait = ViewUtils.isPortrait(getContext());
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                "Save preview : " + position + ", port : " + portrait
        );
        saveOrientation(portrait);
    }

    private final void saveScrollPosition(int position) {
        putScrollPosition(position);
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                "Save scroll : " + position
        );
    }

    @Override
    public void onPause() {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " onPause"
        );
        super.onPause();
        final boolean portrait = ViewUtils.isPortrait(getContext());
        final boolean savedOrientation = getSavedOrientation();
        // Example: positions were saved in portrait and the device is now landscape. The flags
        // differ, both positions become -1 and savePreview records landscape, so the next load
        // starts from defaults. Otherwise the live scroll offset and gallery page are saved.
        if (portrait != savedOrientation) {
            saveScrollPosition(-1);
            savePreview(-1);
        } else {
            final NestedScrollView scrollView = getScrollView();
            saveScrollPosition(scrollView != null ? scrollView.getScrollY() : -1);

            final PreviewGallery gallery = getPreviewGallery();
            savePreview(gallery != null ? gallery.getCurrentPosition() : -1);
        }

        final ProductDashboard dashboard = getProductDashboard();
        if (dashboard != null) {
            // The sound list is reset every time the page leaves the foreground.
            dashboard.resetSoundList();
        }

        final Activity activity = getActivity();
        if (activity != null) {
            final Application app = activity.getApplication();
            if (app != null) {
                // Installed pages cancel only the image loader's memory tasks; store pages cancel
                // its image tasks.
                if (isMyTheme()) {
                    ImageLoader.getInstance(app).cancelMemoryTasks();
                } else {
                    ImageLoader.getInstance(app).cancelImageTasks();
                }
            }
        }
    }

    @Override
    public void onResume() {
        AppLog.debug(
                AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " onResume"
        );
        super.onResume();

        // The button is refreshed only on a live page whose view model is idle and whose button
        // still shows a loading state.
        if (!viewReady.get() && !getViewModel().isBusy()) {
            final ButtonDashboard dashboard = getButtonDashboard();
            if (dashboard != null && dashboard.isLoading()) {
                updateDashboardButton();
            }
        }

        final Product.ProductType type = getProductType();
        if (type != null) {
            // The screen name is "Detail Page" or "Detail Page My" followed by the product type;
            // nothing is logged when the type is null.
            final String pageName = isMyTheme()
                    ? "Detail Page My"
                    : "Detail Page";
            EventTracker.logScreenView(
                    this,
                    pageName + " " + type
            );
        }

        // Downloads are synced on every resume, not only the first.
        Downloader.syncDownloads(getContext(), false);
    }

    private final void showMixedThemeDialog() {
        try {
            final FragmentManager fm = getParentFragmentManager();
            // The tag check stops repeated clicks from stacking a second dialog. Any Throwable,
            // such as from getParentFragmentManager on a detached fragment, is logged instead of
            // propagating.
            if (fm.findFragmentByTag("MixedThemeDialogFragment") == null) {
                final SafeDialogFragment dialog = ApplyThemeDialogFragment.Companion.newInstance(
                        getProduct().getPackageName(),
                        getProduct().getName(),
                        getMixedThemeItems());
                dialog.show(fm, "MixedThemeDialogFragment");
            }
        } catch (Throwable e) {
            AppLog.info(AppLog.LogTag.DetailPage,
                    "Fail to show MixedThemeDialogFragment. " + e.getMessage());
        }
    }

    /**
     * Shows the warning dialog when it is required.
     *
     * @return whether the warning dialog is required
     */
    private final boolean showWarningDialog() {
        boolean isToShow = WarningDialogFragment.shouldShow(getContext());
        if (isToShow) {
            final String tag = WarningDialogFragment.TAG;
            try {
                final FragmentManager fm = getParentFragmentManager();
                // If a warning is already showing, no second copy is added, but true is still
                // returned, so the caller still stops.
                if (fm.findFragmentByTag(tag) == null) {
                    final SafeDialogFragment dialog = new WarningDialogFragment();
                    dialog.show(fm, tag);
                }
            } catch (Throwable e) {
                AppLog.info(AppLog.LogTag.DetailPage,
                        "Fail to show " + tag + ". " + e.getMessage());
            }
        }
        return isToShow;
    }

    private final void showPreviewDialog(int errorCode) {
        String name = getProduct().getName();
        // The product name doubles as the fragment tag, so each product shows at most one such
        // dialog at a time. An empty name shows nothing, which includes the case where no product
        // has loaded yet.
        name = name.isEmpty() ? null : name;
        if (name == null) return;

        try {
            final FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag(name) == null) {
                final SafeDialogFragment dialog = InstallErrorDialog.Companion.newInstance(name, errorCode);
                dialog.show(fm, name);
            }
        } catch (Throwable e) {
            AppLog.info(AppLog.LogTag.DetailPage,
                    "Fail to show " + name + ". " + e.getMessage());
        }
    }

    /**
     * Read on every call rather than cached, because loadOnlineInfo can overwrite the stored
     * value.
     */
    private final String getProductPackageName() {
        final Bundle args = getArguments();
        return args != null ? Companion.readPackageName(args) : null;
    }

    private final void purchase() {
        final Context context = getContext();
        if (context == null) return;
        final boolean connected = RemoteThemeData.isNetworkConnected(context);
        if (!connected) {
            ToastUtils.show(context, R.string.asus_theme_chooser_no_network_warning);
            return;
        }

        // Without an account, the chooser is launched through accountLauncher. Its OK result calls
        // continuePurchase, which checks again and calls purchase anew.
        if (!AccountUtils.Instance.hasGoogleAccount(context)) {
            requestGoogleAccount();
            return;
        }

        final ProductInfo productInfo = getProduct();
        final ButtonDashboard buttonDashboard = getButtonDashboard();
        if (buttonDashboard != null) {
            // The button is reset to its null state before the billing flow starts.
            buttonDashboard.applyState(null);
        }

        final Function2 callback = new Function2() {
            @Override
            public Object invoke(Object o, Object o2) {
                onPurchasedSucceeded(((Boolean) o).booleanValue(), (String) o2);
                return Unit.INSTANCE;
            }

            private final void onPurchasedSucceeded(boolean success, String error) {
                // Two events are logged per result: first the slug, then success or the error
                // text.
                EventTracker.INSTANCE.logPurchase("Purchase " + productInfo.getSlug());
                EventTracker.INSTANCE.logPurchase(
                        success
                                ? "purchase success"
                                : ("purchase fail(" + (error) + ")")
                );

                // A successful purchase goes straight on to downloading; a failure refreshes the
                // button from the view model.
                if (success) {
                    onDownloadClick();
                } else {
                    updateDashboardButton();
                }
            }
        };

        final PurchaseManager manager = PurchaseManager.Companion.getInstance();
        if (manager != null) {
            manager.launchPurchase(
                    getActivity(),
                    productInfo.getSlug(),
                    callback
            );
        }
    }

    /**
     * The view model receives two callbacks. The first refreshes prices, the download URL and the
     * mixed-theme and delete flags and then resets the state to null. The second applies a
     * concrete state, with a price for buy states.
     */
    private final void updateDashboardButton() {
        final ButtonDashboard buttonDashboard = getButtonDashboard();
        if (buttonDashboard != null) {
            final Function0 wrongTypeCallback = new Function0() {
                @Override
                public Object invoke() {
                    refreshButton();
                    return Unit.INSTANCE;
                }

                private final void refreshButton() {
                    buttonDashboard.setPrice(getProduct().getCategory());
                    buttonDashboard.setOriginalPrice(getProduct().getDeveloperName());
                    buttonDashboard.setDownloadUrl(getProduct().getAuthorUrl());
                    buttonDashboard.setSupportMixedTheme(isPreviewSupported());
                    buttonDashboard.setDeletable(isDownloadBlocked());
                    buttonDashboard.applyState(null);
                }
            };
            final Function1 dataCallback = new Function1() {
                public final void updateStatus(ButtonDashboard.ButtonState state) {
                    final boolean buyButton = state == ButtonDashboard.ButtonState.Buy
                            || state == ButtonDashboard.ButtonState.LimitFree;

                    // Only the Buy and LimitFree states get a price. The billing manager's
                    // formatted price, with trailing decimal zeros stripped, is preferred over
                    // getCategory. Other states keep whatever price is already set.
                    String buttonPrice = null;
                    if (buyButton) {
                        final PurchaseManager manager = PurchaseManager.Companion.getInstance();
                        final String price = manager != null ? manager.getProductCurrency(
                                getProduct().getSlug()
                        ) : null;

                        final String stripPrice = price != null
                                ? TextSpans.INSTANCE.stripDecimalZeros(price) : null;
                        buttonPrice = stripPrice != null ? stripPrice
                                : getProduct().getCategory();
                    }
                    if (buttonPrice != null) {
                        buttonDashboard.setPrice(buttonPrice);
                    }
                    buttonDashboard.applyState(state);
                }

                @Override
                public Object invoke(Object o) {
                    ButtonDashboard.ButtonState it = (ButtonDashboard.ButtonState) o;
                    updateStatus(it);
                    return Unit.INSTANCE;
                }
            };
            getViewModel().refreshButton(wrongTypeCallback, dataCallback);
        }
    }

    /**
     * Public, and called from the account launcher's OK result. Does nothing while there is still
     * no account; purchase checks the network again itself.
     */
    public final void continuePurchase() {
        if (AccountUtils.Instance.hasGoogleAccount(getContext())) {
            final boolean connected = RemoteThemeData.isNetworkConnected(getContext());
            if (connected) {
                purchase();
            } else {
                ToastUtils.show(getContext(), R.string.asus_theme_chooser_no_network_warning);
            }
        }
    }

    private final void requestGoogleAccount() {
        try {
            AppLog.debug(
                    AppLog.LogTag.PurchaseManager,
                    "Require user to add a Google account because there has no account."
            );
            // Any exception from building or launching the chooser intent, such as
            // ActivityNotFoundException, is logged and the purchase stops there.
            accountLauncher.launch(AccountUtils.Instance.newChooseGoogleAccountIntent());
        } catch (Exception e) {
            AppLog.errorWithThrowable(
                    AppLog.LogTag.DetailPage,
                    "Fail to request account. " + e.getMessage(),
                    e
            );
        }
    }

    final class MixedThemeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The mixed-theme dialog opens only when no warning dialog had to be shown.
            if (!showWarningDialog())
                showMixedThemeDialog();
        }
    }

    /**
     * Start of the apply chain, BigClock to Slideshow to Apply. For themes a warning dialog can
     * stop it. For the default system theme, when the big clock is shown but not enabled, a
     * clock-style dialog must be confirmed first.
     */
    final class BigClockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isWallpaper() || !showWarningDialog()) {
                if (SystemTheme.Companion.isDefault(getProduct().getPackageName())) {
                    SystemSettings settings = SystemSettings.INSTANCE;
                    if (settings.isBigClockShown(view.getContext()) &&
                            (!settings.isBigClockEnabled(view.getContext()))) {
                        showBigClockDialog(view, new SlideshowClickListener());
                        return;
                    }
                }
                new SlideshowClickListener().onClick(view);
            }
        }

        /**
         * Confirming runs the given listener with the original view; without confirmation nothing
         * is applied.
         */
        final void showBigClockDialog(final View view, final View.OnClickListener listener) {
            try {
                final FragmentManager fm = getParentFragmentManager();
                if (fm.findFragmentByTag("BigClockDialogFragment") == null) {
                    final SafeDialogFragment dialog = ClockStyleDialog.newInstance().setOnConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface d, int i) {
                            if (listener != null) {
                                listener.onClick(view);
                            }
                        }
                    });
                    dialog.show(fm, "BigClockDialogFragment");
                }
            } catch (Throwable e) {
                AppLog.info(AppLog.LogTag.DetailPage,
                        "Fail to show BigClockDialogFragment. " + e.getMessage());
            }
        }
    }

    /**
     * Decides whether an active wallpaper option must be turned off before applying, and shows the
     * matching dialog.
     */
    final class SlideshowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isWallpaper() || !showWarningDialog()) {
                final ApplyClickListener listener = new ApplyClickListener();
                final int wallpaperOption = WallpaperOptionUtils.getWallpaperOption(view.getContext());
                if (isWallpaper()) {
                    listener.onClick(view);
                } else if (SystemTheme.isSystemTheme(getProduct().getPackageName())) {
                    listener.onClick(view);
                } else if (1 == wallpaperOption) {
                    int type = 2;
                    if (!isWallpaper()) {
                        final ThemePack pack = ThemePacks.loadThemeInfo(
                                getContext(),
                                getProduct().getPackageName()
                        );
                        if (pack == null || !pack.hasLivingModule()) {
                            type = 1;
                        }
                    }
                    showSlideshowTurnOffDialog(
                            view,
                            listener,
                            type,
                            wallpaperOption
                    );
                } else if (2 == wallpaperOption) {
                    showSlideshowTurnOffDialog(
                            view,
                            listener,
                            /*type*/0,
                            wallpaperOption
                    );
                } else {
                    listener.onClick(view);
                }
            }
        }

        /**
         * The positive button always applies and turns the option off. The negative button applies
         * and keeps the option only for type 1; types 0 and 2 just log and apply nothing.
         */
        final void showSlideshowTurnOffDialog(final View view, final ApplyClickListener listener, final int type, final int option) {
            try {
                final FragmentManager fm = getParentFragmentManager();
                if (fm.findFragmentByTag("SlideshowTurnOffDialogFragment") == null) {
                    final SafeDialogFragment dialog = SlideshowTurnOffDialogFragment.newDialog(type).setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface d, int i) {
                            listener.setKeepWallpaperOption(false);
                            listener.onClick(view);
                            AppLog.debug(
                                    AppLog.LogTag.Apply,
                                    type + " Apply " + getProduct().getSlug() + " and turn off wallpaper option " + (option)
                            );
                        }
                    }).setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface d, int i) {
                            switch (type) {
                                case 0:
                                case 2:
                                    AppLog.debug(
                                            AppLog.LogTag.Apply,
                                            type + " Not apply " + getProduct().getSlug() + " and keep wallpaper option " + (option)
                                    );
                                    break;
                                case 1:
                                    listener.setKeepWallpaperOption(true);
                                    listener.onClick(view);
                                    AppLog.debug(
                                            AppLog.LogTag.Apply,
                                            type + " Apply " + getProduct().getSlug() + " and keep wallpaper option " + (option)
                                    );
                                    break;
                            }
                        }
                    });
                    dialog.show(fm, "SlideshowTurnOffDialogFragment");
                }
            } catch (Throwable e) {
                AppLog.info(AppLog.LogTag.DetailPage,
                        "Fail to show SlideshowTurnOffDialogFragment. " + e.getMessage());
            }
        }
    }

    final class ApplyClickListener implements View.OnClickListener {

        /**
         * False by default; only the slideshow dialog sets it, right before calling onClick.
         */
        private boolean keep = false;

        /**
         * Sets whether to keep the wallpaper option when applying.
         */
        void setKeepWallpaperOption(boolean keep) {
            this.keep = keep;
        }

        @Override
        public void onClick(View view) {
            final ProductInfo product = getProduct();
            // getPricing supplies the product type here; types other than Theme and Wallpaper do
            // nothing.
            final Product.ProductType productType = product.getPricing();
            if (productType == Product.ProductType.Theme) {
                Integer color;
                try {
                    // The getThumbnailUrl string is parsed as a color. An unknown format makes
                    // Color.parseColor throw IllegalArgumentException, and any Throwable falls
                    // back to white.
                    color = Color.parseColor(getProduct().getThumbnailUrl());
                } catch (Throwable e) {
                    color = null;
                }

                getPurchaseHelper().applyThemeWithOptions(
                        product.getPackageName(),
                        product.getSlug(),
                        product.getName(),
                        /*positionToApply*/0,
                        keep,
                        color != null ? color : Color.WHITE,
                        getProduct().getCategory()
                );
            } else if (productType == Product.ProductType.Wallpaper) {
                // Applied either at once through ThemeApplier or through the apply-wallpaper
                // dialog. The apply event is logged in both cases, before the dialog has any
                // result.
                if (WallpaperHelper.INSTANCE.shouldApplyDirectly(getContext())) {
                    getPurchaseHelper().setWallpaper(
                            0,
                            product.getPackageName(),
                            product.getName()
                    );
                } else {
                    try {
                        final FragmentManager fm = getParentFragmentManager();
                        if (fm.findFragmentByTag("ApplyWallpaperDialogFragment") == null) {
                            final SafeDialogFragment dialog = ApplyWallpaperDialogFragment.newDialog(product.getPackageName(), product.getName());
                            dialog.show(fm, "ApplyWallpaperDialogFragment");
                        }
                    } catch (Throwable e) {
                        AppLog.info(AppLog.LogTag.DetailPage,
                                "Fail to show ApplyWallpaperDialogFragment. " + e.getMessage());
                    }
                }

                EventTracker.INSTANCE.logApplyTheme(product.getPackageName());
            }
        }
    }

    final class DownloadProgressListener implements TextProgressBar.ProgressStateListener {

        @Override
        public void onDownloading() {
        }

        @Override
        public void onDownloadFinished(boolean isSuccessful, int state) {
            // Only a failed download reacts: the state value is shown as the error code in the
            // install error dialog and the button is refreshed. Progress and network-waiting
            // events are ignored.
            if (!isSuccessful) {
                showPreviewDialog(state);
                updateDashboardButton();
            }
        }

        @Override
        public void onNetworkWaiting() {
        }
    }

    final class DownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onDownloadClick();
        }
    }

    /**
     * Three outcomes. Offline posts a no-network toast. An empty download URL opens the store page
     * and logs it. Otherwise a Downloading state is posted to the button and the view model starts
     * the download. Successful purchases also end here.
     */
    private final void onDownloadClick() {
        if (!RemoteThemeData.isNetworkConnected(getContext())) {
            showNoNetworkWarning();
        } else if (getProduct().getAuthorUrl().length() == 0) {
            // Without a download URL the product is opened in the store instead
            ThemeIntents.INSTANCE.openStorePage(getContext(), getProduct().getPackageName());
            EventTracker.INSTANCE.logOpenStorePage(getProduct().getSlug());
        } else {
            final View dashboardButton = getButtonDashboard();
            if (dashboardButton != null) {
                dashboardButton.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadingState();
                    }
                });
            }
            getViewModel().downloadTheme();
        }
    }

    private final void showNoNetworkWarning() {
        // The toast is posted to the page's view; with no view, no toast appears.
        final View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getContext(), R.string.asus_theme_chooser_no_network_warning);
                }
            });
        }
    }

    private final void showDownloadingState() {
        final ButtonDashboard dashboard = getButtonDashboard();
        if (dashboard != null) {
            dashboard.applyState(ButtonDashboard.ButtonState.Downloading);
        }
    }

    final class CancelDownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final String url = getProduct().getAuthorUrl().isEmpty()
                    ? null : getProduct().getAuthorUrl();
            // With no download URL the click does nothing; otherwise the download for that URL is
            // removed and the button is refreshed.
            if (url == null) return;
            Downloader.INSTANCE.removeByUrl(getContext(), url);
            EventTracker.logButton("Cancel ");
            updateDashboardButton();
        }
    }

    final class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            EventTracker.logDeleteProducts(getProduct().getPackageName());

            // The enum's name serves as the tag, so at most one delete dialog shows; the delete
            // event is logged before the dialog opens.
            final ThemeDialogFragment.DialogType dialogType = ThemeDialogFragment.DialogType.DELETE_THEME;
            final String targetTag = dialogType.name();
            try {
                final FragmentManager fm = getParentFragmentManager();
                if (fm.findFragmentByTag(targetTag) == null) {
                    final SafeDialogFragment dialog = ThemeDialogFragment.newInstance(
                            dialogType,
                            getProduct().getName(),
                            /*type*/0,
                            getProduct().getPackageName()
                    );
                    dialog.show(fm, targetTag);
                }
            } catch (Throwable e) {
                AppLog.info(AppLog.LogTag.DetailPage,
                        "Fail to show " + targetTag + ". " + e.getMessage());
            }
        }
    }

    final class PurchaseClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View button) {
            final boolean agreed = ThemePreferences.isGdprAgreedForever(getContext());
            // Once consent is recorded as permanent, purchase starts at once; otherwise the
            // consent dialog must be accepted first.
            if (agreed) {
                purchase();
            } else {
                try {
                    final FragmentManager fm = getParentFragmentManager();
                    if (fm.findFragmentByTag("GdprDialogFragment") == null) {
                        final SafeDialogFragment dialog = GdprDialog.newInstance().setOnAcceptListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface d, int p) {
                                        purchase();
                                    }
                                });
                        dialog.show(fm, "GdprDialogFragment");
                    }
                } catch (Throwable e) {
                    AppLog.info(AppLog.LogTag.DetailPage,
                            "Fail to show GdprDialogFragment. " + e.getMessage());
                }
            }
        }
    }

    /**
     * Argument-backed page state: the readers fall back to -1, true or false when there are no
     * arguments, and the writers then do nothing.
     */
    private final int getPreviewPosition() {
        final Bundle args = getArguments();
        return args != null ? Companion.readPreviewPosition(args) : -1;
    }

    private final void putPreviewPosition(int position) {
        final Bundle args = getArguments();
        if (args != null) {
            // These writers use the same keys the Companion readers use, so a bundle passed back
            // later as cachedState restores the page.
            args.putInt("preview_position", position);
        }
    }

    private final void putSoldaNiaOpen(boolean open) {
        final Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("sound_preview_open", open);
        }
    }

    private final void savePackageName(@NonNull String packageName) {
        final Bundle args = getArguments();
        if (args != null) {
            args.putString("package_name", packageName);
        }
    }

    private final int getSavedScrollPosition() {
        final Bundle args = getArguments();
        return args != null ? Companion.readScrollPosition(args) : -1;
    }

    private final boolean getSavedOrientation() {
        final Bundle args = getArguments();
        // Without arguments portrait is assumed; a bundle that lacks the key reads false through
        // getBoolean.
        return args != null ? Companion.readOrientation(args) : true;
    }

    private final boolean getSavedSoldaNiaOpen() {
        final Bundle args = getArguments();
        return args != null ? Companion.readSoldaNiaOpen(args) : false;
    }

    private final void putScrollPosition(int position) {
        final Bundle args = getArguments();
        if (args != null) {
            args.putInt("scroll_view_position", position);
        }
    }

    private final void saveOrientation(boolean isPortrait) {
        final Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("orientation", isPortrait);
        }
    }

    private final void finishFragment() {
        // getAndSet closes the page at most once, even when several paths ask, such as onCreate
        // and a load callback. It also sets viewReady, which later lifecycle steps check.
        if (!viewReady.getAndSet(true)) {
            invokeBackPressed();
        }
    }

    private final void invokeBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Back is sent only when the activity itself implements OnBackInvokedCallback;
            // otherwise neither this nor the toolbar arrow does anything.
            final OnBackInvokedCallback callback = activity instanceof OnBackInvokedCallback
                    ? (OnBackInvokedCallback) activity : null;
            if (callback != null) {
                callback.onBackInvoked();
            }
        }
    }

    /**
     * Required by ThemeDialogFragment.DialogListener; nothing happens here.
     */
    @Override
    public void onDialogDismissed() {
    }

    public static final class Companion {

        public final ThemeDetailFragment newInstance(
                String skuId,
                String packageName,
                Product.ProductType productType,
                ThemeDetailFragment.ProductSource source,
                int errorCode,
                Bundle cachedState
        ) {
            final ThemeDetailFragment fragment = newInstance(
                    skuId,
                    packageName,
                    productType,
                    source,
                    cachedState
            );

            // -1 means no error and is not stored; any other value is written under "error",
            // including into a reused cachedState bundle, and onCreate then reports it and closes.
            final Integer validError = errorCode != -1 ? errorCode : null;
            if (validError != null) {
                final int errorArg = validError.intValue();
                final Bundle args = fragment.getArguments();
                if (args != null) {
                    args.putInt("error", errorArg);
                }
            }

            return fragment;
        }

        /**
         * Reuses cachedState as the arguments only when sku, package name, type and source all
         * match, which brings back saved scroll, preview, orientation and sound state. A mismatch
         * or a null bundle builds fresh arguments with only the four identifiers.
         */
        public final ThemeDetailFragment newInstance(
                String skuId,
                String packageName,
                Product.ProductType productType,
                ThemeDetailFragment.ProductSource source,
                Bundle cachedState
        ) {
            final ThemeDetailFragment fragment = new ThemeDetailFragment();

            if (cachedState != null) {
                final boolean compatibleArgs = Intrinsics.areEqual(
                        skuId,
                        Companion.readSkuId(cachedState)
                ) && Intrinsics.areEqual(
                        packageName,
                        Companion.readPackageName(cachedState)
                ) && productType == Companion.readProductType(cachedState)
                        && source == Companion.readSource(cachedState);
                if (compatibleArgs) {
                    fragment.setArguments(cachedState);
                    return fragment;
                }
            }

            // A newly constructed fragment has no arguments, so a new Bundle is created here.
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("sku_id", skuId);
            args.putString("package_name", packageName);
            args.putSerializable("product_type", productType);
            args.putSerializable("source", source);
            fragment.setArguments(args);
            return fragment;
        }

        private final String readSkuId(Bundle args) {
            return args.getString("sku_id");
        }

        private final String readPackageName(Bundle args) {
            return args.getString("package_name");
        }

        private final Integer readErrorCode(Bundle args) {
            final boolean hasError = args.containsKey("error");
            return hasError ? Integer.valueOf(args.getInt("error")) : null;
        }

        private final Product.ProductType readProductType(Bundle args) {
            // Bundle.getSerializable with a Class argument exists only from API level 33.
            return args.getSerializable(
                    "product_type",
                    Product.ProductType.class
            );
        }

        private final ThemeDetailFragment.ProductSource readSource(Bundle args) {
            return args.getSerializable(
                    "source",
                    ThemeDetailFragment.ProductSource.class
            );
        }

        private final int readScrollPosition(Bundle args) {
            // -1 is the "nothing saved" value used throughout for scroll and preview positions.
            return args.getInt("scroll_view_position", -1);
        }

        private final boolean readOrientation(Bundle args) {
            return args.getBoolean("orientation");
        }

        private final boolean readSoldaNiaOpen(Bundle args) {
            return args.getBoolean("sound_preview_open");
        }

        private final int readPreviewPosition(Bundle args) {
            return args.getInt("preview_position", -1);
        }

        private Companion() {
        }
    }

    /**
     * Me marks installed-only pages: no network check, local lookup only, no tags, game info or
     * similar products, and removing the package closes the page.
     */
    public enum ProductSource {
        Store, Me
    }
}
