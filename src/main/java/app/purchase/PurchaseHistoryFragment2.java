/*
 * Shows the user's purchased themes in a grid and lets them download one item or every item not
 * yet downloaded. Data comes from ThemeDownloadViewModel. loadPurchases requests the purchase
 * history, and PurchaseHistoryCallback fills the adapter and switches between the list, the empty
 * layout and the parent's download container. refreshDownloadStatus requests current downloads,
 * and DownloadStatusCallback re-marks each listed item. A receiver registered in onCreate reloads
 * or refreshes on install and download broadcasts, and shows an error dialog when an install
 * fails.
 */
package app.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.tracking.EventTracker;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;

import app.store.fragment.LoadingIndicator;
import app.store.fragment.InstallErrorDialog;
import common.NavigationHost;
import app.store.fragment.RecyclerFragment;
import app.store.fragment.SafeDialogFragment;

import app.download.DownloadInfo;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import network.NetworkUtils;

import app.theme.ThemeUtils;

import app.support.AppLog;
import app.support.TextSpans;
import app.support.ToastUtils;
import app.support.ViewUtils;
import app.support.WindowInsetsHelper;

public final class PurchaseHistoryFragment2 extends RecyclerFragment {
    /**
     * Read only by isScrollRestoreEnabled.
     */
    private boolean loaded;

    /**
     * Built on first use with the column span at that moment and a ProductClickHandler, so row
     * clicks reach startPurchase.
     */
    private final Lazy adapter = LazyKt.lazy(new AdapterInitializer());
    /**
     * Read once from an integer resource on first access. getResources needs the fragment to be
     * attached.
     */
    private final Lazy columnSpan = LazyKt.lazy(new ColumnSpanInitializer());
    /**
     * Kotlin's lazy keeps whatever the first lookup returns, a null included, for the fragment's
     * lifetime. Later views are not looked up again.
     */
    private final Lazy emptyLayout = LazyKt.lazy(new EmptyLayoutInitializer());
    /**
     * A single instance per fragment, so onDestroyView unregisters the same object that onCreate
     * registered.
     */
    private final BroadcastReceiver installReceiver = new InstallReceiver();

    /**
     * ViewModelProvider(this) scopes the view model to this fragment's ViewModelStore, so every
     * getViewModel call shares one instance and its state.
     */
    private final Lazy viewModel = LazyKt.lazy(new ViewModelInitializer());

    private final class AdapterInitializer extends Lambda implements Function0 {
        AdapterInitializer() {
            super(0);
        }

        @Override
        public final PurchaseListAdapter invoke() {
            return new PurchaseListAdapter(getColumnSpanOf(PurchaseHistoryFragment2.this), new ProductClickHandler(PurchaseHistoryFragment2.this));
        }
    }

    private final class ColumnSpanInitializer extends Lambda implements Function0 {
        ColumnSpanInitializer() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            return Integer.valueOf(PurchaseHistoryFragment2.this.getResources().getInteger(R.integer.product_fragment_column_span));
        }
    }

    private final class EmptyLayoutInitializer extends Lambda implements Function0 {
        EmptyLayoutInitializer() {
            super(0);
        }

        public final View findEmptyLayout() {
            // Returns null while the fragment has no view.
            View rootView = PurchaseHistoryFragment2.this.getView();
            if (rootView == null) {
                return null;
            }
            return rootView.findViewById(R.id.purchase_empty_layout);
        }

        @Override
        public Object invoke() {
            return findEmptyLayout();
        }
    }

    private final class ViewModelInitializer extends Lambda implements Function0 {
        ViewModelInitializer() {
            super(0);
        }

        public final ThemeDownloadViewModel createViewModel() {
            return (ThemeDownloadViewModel) new ViewModelProvider(PurchaseHistoryFragment2.this).get(ThemeDownloadViewModel.class);
        }

        @Override
        public Object invoke() {
            return createViewModel();
        }
    }

    /* Marks each listed purchase as downloading, downloaded or not downloaded. */
    private final class DownloadStatusCallback extends Lambda implements Function1 {
        DownloadStatusCallback() {
            super(1);
        }

        public final void onResult(List result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // For each listed purchase, the loop takes the first DownloadInfo in result with the
            // same package name. For example, with listed items A and B and a result holding only
            // B, B becomes Downloading, and A becomes Downloaded or NotDownloaded depending on
            // isItemDownloaded for A's package.
            Iterable iterable = PurchaseHistoryFragment2.getAdapterOf(PurchaseHistoryFragment2.this).getProductList();
            PurchaseHistoryFragment2 purchaseHistoryFragment = PurchaseHistoryFragment2.this;
            for (PurchaseInfo purchaseInfo : (Iterable<PurchaseInfo>) iterable) {
                Iterator iterator = result.iterator();
                Object match = null;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    DownloadInfo downloadInfo = (DownloadInfo) next;
                    downloadInfo.getStatus();
                    if (Intrinsics.areEqual(purchaseInfo.getPackageName(), downloadInfo.getPackageName())) {
                        match = next;
                        break;
                    }
                }
                // A matching entry in result takes precedence over the view model's downloaded
                // check.
                purchaseInfo.setStatus(match != null ? PurchaseInfo.DownloadStatus.Downloading : PurchaseHistoryFragment2.getViewModelOf(purchaseHistoryFragment).isItemDownloaded(purchaseInfo.getPackageName()) ? PurchaseInfo.DownloadStatus.Downloaded : PurchaseInfo.DownloadStatus.NotDownloaded);
            }
            // Statuses are changed in place on the existing items, so a full refresh is needed for
            // the rows to redraw.
            PurchaseHistoryFragment2.getAdapterOf(PurchaseHistoryFragment2.this).notifyDataSetChanged();
        }

        @Override
        public Object invoke(Object obj) {
            onResult((List) obj);
            return Unit.INSTANCE;
        }
    }

    private final class PurchaseHistoryCallback extends Lambda implements Function1 {
        PurchaseHistoryCallback() {
            super(1);
        }

        public final void onResult(PurchaseHistory purchaseHistory) {
            Intrinsics.checkNotNullParameter(purchaseHistory, "result");
            // An empty purchase list skips this block and takes the empty-state path at the end.
            boolean hasPurchases = !purchaseHistory.getPurchaseList().isEmpty();
            // 8 is View.GONE and 0 is View.VISIBLE. The parent's container stays hidden unless at
            // least one purchase is not downloaded.
            int visibility = 8;
            if (hasPurchases) {
                // A non-empty list uses the bottom navigation color together with the background
                // color. The empty case passes the background color and null.
                WindowInsetsHelper.INSTANCE.setNavigationBarColor(PurchaseHistoryFragment2.this.getActivity(), ThemeUtils.bottomNavigationColor(PurchaseHistoryFragment2.this.getContext()), ThemeUtils.backgroundColor(PurchaseHistoryFragment2.this.getContext()));
                View recyclerView = PurchaseHistoryFragment2.getRecyclerViewOf(PurchaseHistoryFragment2.this);
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                View view = PurchaseHistoryFragment2.getEmptyViewOf(PurchaseHistoryFragment2.this);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                // The container and button lookups return null when the parent is not a
                // PurchaseHistoryFragment. In that case both the label update and the visibility
                // change are skipped.
                View listRootView = PurchaseHistoryFragment2.getListRootView(PurchaseHistoryFragment2.this);
                if (listRootView != null) {
                    int notDownloadedCount = purchaseHistory.getNotDownloadedCount();
                    PurchaseHistoryFragment2 purchaseHistoryFragment2 = PurchaseHistoryFragment2.this;
                    // For example, three purchases with one not downloaded set the button text to
                    // the label followed by "(1)" and show the container.
                    if (notDownloadedCount > 0) {
                        Button purchaseButton = PurchaseHistoryFragment2.getPurchaseButtonOf(purchaseHistoryFragment2);
                        if (purchaseButton != null) {
                            purchaseButton.setText(PurchaseHistoryFragment2.formatPurchasedTitle(purchaseHistoryFragment2, purchaseHistory.getNotDownloadedCount()));
                        }
                        visibility = 0;
                    }
                    listRootView.setVisibility(visibility);
                }
                // Items are replaced before notifyDataSetChanged(), so the refresh sees the new list.
                PurchaseHistoryFragment2.getAdapterOf(PurchaseHistoryFragment2.this).setProducts(purchaseHistory.getPurchaseList());
                PurchaseHistoryFragment2.getAdapterOf(PurchaseHistoryFragment2.this).notifyDataSetChanged();
                return;
            }
            // Empty history: the list becomes INVISIBLE, so it keeps its layout space. The empty
            // layout is shown and the download container is removed. The adapter keeps its
            // previous items.
            WindowInsetsHelper.INSTANCE.setNavigationBarColor(PurchaseHistoryFragment2.this.getActivity(), ThemeUtils.backgroundColor(PurchaseHistoryFragment2.this.getContext()), null);
            View recyclerView2 = PurchaseHistoryFragment2.getRecyclerViewOf(PurchaseHistoryFragment2.this);
            if (recyclerView2 != null) {
                recyclerView2.setVisibility(View.INVISIBLE);
            }
            View view2 = PurchaseHistoryFragment2.getEmptyViewOf(PurchaseHistoryFragment2.this);
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
            }
            View listRootView2 = PurchaseHistoryFragment2.getListRootView(PurchaseHistoryFragment2.this);
            if (listRootView2 != null) {
                listRootView2.setVisibility(View.GONE);
            }
        }

        @Override
        public Object invoke(Object obj) {
            onResult((PurchaseHistory) obj);
            return Unit.INSTANCE;
        }
    }

    private final class InstallReceiver extends BroadcastReceiver {
        InstallReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // Every received action is logged, including actions the switch below ignores.
            AppLog.debug(AppLog.LogTag.Purchased, "Purchase history page receives " + intent.getAction());
            String action = intent.getAction();
            if (action != null) {
                // The switch first selects by the action string's hash, then confirms with equals.
                // Any other action, or a hash collision that fails equals, returns without doing
                // anything.
                switch (action.hashCode()) {
                    case -1267887284:
                        if (action.equals("com.teltario.themeapp.CONTENT_INSTALL_FAILED")) {
                            // The list is reloaded first, with true passed through to
                            // refreshThemes. A missing or empty downloadUrl extra shows no dialog.
                            // When the errorCode extra is absent, 1000 is used.
                            PurchaseHistoryFragment2.this.loadPurchases(true);
                            String stringExtra = intent.getStringExtra("downloadUrl");
                            if (stringExtra != null) {
                                if (!(stringExtra.length() > 0)) {
                                    stringExtra = null;
                                }
                                if (stringExtra != null) {
                                    PurchaseHistoryFragment2.showInstallFailure(PurchaseHistoryFragment2.this, stringExtra, intent.getIntExtra("errorCode", 1000));
                                }
                            }
                        }
                        return;
                    case -581492621:
                        if (action.equals("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED")) {
                            // A status change only re-marks the items already listed and does not
                            // reload the history.
                            PurchaseHistoryFragment2.this.refreshDownloadStatus();
                            return;
                        }
                        return;
                    case -205932334:
                        if (action.equals("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED")) {
                            // A successful install reloads the history with true, the same as a
                            // failed install but without a dialog.
                            PurchaseHistoryFragment2.this.loadPurchases(true);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    // Static accessors used by callbacks outside this class's private scope.
    public static final void handleProductClick(PurchaseHistoryFragment2 fragment, PurchaseInfo purchaseInfo) {
        fragment.startPurchase(purchaseInfo);
    }

    public static final PurchaseListAdapter getAdapterOf(PurchaseHistoryFragment2 fragment) {
        return fragment.getAdapter();
    }

    public static final View getListRootView(PurchaseHistoryFragment2 fragment) {
        return fragment.getFragmentListView();
    }

    public static final int getColumnSpanOf(PurchaseHistoryFragment2 fragment) {
        return fragment.getColumnSpan();
    }

    public static final Button getPurchaseButtonOf(PurchaseHistoryFragment2 fragment) {
        return fragment.getPurchaseButton();
    }

    /**
     * For example, a count of 3 gives the download label followed directly by "(3)".
     */
    public static final String formatPurchasedTitle(PurchaseHistoryFragment2 fragment, int count) {
        return fragment.formatDownloadLabel(count);
    }

    public static final View getEmptyViewOf(PurchaseHistoryFragment2 fragment) {
        return fragment.getEmptyStateView();
    }

    public static final RecyclerView getRecyclerViewOf(PurchaseHistoryFragment2 fragment) {
        return fragment.getRecyclerView();
    }

    public static final ThemeDownloadViewModel getViewModelOf(PurchaseHistoryFragment2 fragment) {
        return fragment.getViewModel();
    }

    public static final void showInstallFailure(PurchaseHistoryFragment2 fragment, String url, int errorCode) {
        // Matches the purchase by URL and shows the install error dialog for it.
        fragment.openProductDetail(url, errorCode);
    }

    private final void startPurchase(PurchaseInfo purchaseInfo) {
        // Checks connectivity at click time. When offline, only a warning toast is shown and
        // nothing is queued.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            getViewModel().downloadItem(purchaseInfo);
        } else {
            ToastUtils.show(getContext(), R.string.asus_theme_chooser_no_network_warning);
        }
    }

    private final void downloadPurchases() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            // Sends the adapter's current not-downloaded items as one batch, so the result depends
            // on the statuses most recently set by the two callbacks.
            getViewModel().downloadItems(getAdapter().getNotDownloadedItems());
        } else {
            ToastUtils.show(getContext(), R.string.asus_theme_chooser_no_network_warning);
        }
    }

    private final PurchaseListAdapter getAdapter() {
        return (PurchaseListAdapter) this.adapter.getValue();
    }

    private final View getFragmentListView() {
        PurchaseHistoryFragment purchaseHistoryFragment;
        // Only a parent of type PurchaseHistoryFragment supplies the container. Otherwise the
        // result is null, and callers null-check it.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PurchaseHistoryFragment) {
            purchaseHistoryFragment = (PurchaseHistoryFragment) parentFragment;
        } else {
            purchaseHistoryFragment = null;
        }
        if (purchaseHistoryFragment != null) {
            return purchaseHistoryFragment.getContainer();
        }
        return null;
    }

    private final int getColumnSpan() {
        return ((Number) this.columnSpan.getValue()).intValue();
    }

    private final Button getPurchaseButton() {
        PurchaseHistoryFragment purchaseHistoryFragment;
        // As with the container, the download button exists only under a PurchaseHistoryFragment
        // parent.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PurchaseHistoryFragment) {
            purchaseHistoryFragment = (PurchaseHistoryFragment) parentFragment;
        } else {
            purchaseHistoryFragment = null;
        }
        if (purchaseHistoryFragment != null) {
            return purchaseHistoryFragment.getDownloadButton();
        }
        return null;
    }

    private final String formatDownloadLabel(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.asus_theme_chooser_download_purchased_theme));
        // The count goes in parentheses right after the label text, with no space in between.
        sb.append('(');
        sb.append(count);
        sb.append(')');
        return sb.toString();
    }

    private final View getEmptyStateView() {
        return (View) this.emptyLayout.getValue();
    }

    public static void loadPurchases$default(PurchaseHistoryFragment2 fragment, boolean z5, int mask, Object obj) {
        // Kotlin default-argument bridge: when bit 0 of mask is set, z5 is treated as omitted and
        // false is used. onViewCreated passes a mask of 1, so its first load uses false.
        fragment.loadPurchases((mask & 1) != 0 ? false : z5);
    }

    private final ThemeDownloadViewModel getViewModel() {
        return (ThemeDownloadViewModel) this.viewModel.getValue();
    }

    /**
     * Each call creates its own loading dialog; onViewCreated calls this once per view, observing
     * with getViewLifecycleOwner() as the owner.
     */
    private final void observeViewModel() {
        LoadingIndicator loadingDialog = new LoadingIndicator();
        LiveData flags = getViewModel().getFlags();
        LifecycleOwner owner = getViewLifecycleOwner();
        ConnectivityObserver observer = new ConnectivityObserver(loadingDialog, this);
        // LiveData drops this observer when the view lifecycle is destroyed, so the dialog
        // callback does not outlive the view.
        flags.observe(owner, new CallbackObserver(observer));
    }

    private static final void onPurchaseButtonClick(PurchaseHistoryFragment2 purchaseHistoryFragment2, View view) {
        Intrinsics.checkNotNullParameter(purchaseHistoryFragment2, "this$0");
        // The event is logged after the download attempt, whether or not the network was
        // connected.
        purchaseHistoryFragment2.downloadPurchases();
        EventTracker.INSTANCE.logPurchase("Download Purchase Products");
    }

    private static final void onExploreButtonClick(PurchaseHistoryFragment2 purchaseHistoryFragment2, View view) {
        Intrinsics.checkNotNullParameter(purchaseHistoryFragment2, "this$0");
        FragmentActivity activity = purchaseHistoryFragment2.getActivity();
        // Only a host activity that implements NavigationHost receives the navigation action.
        // Otherwise the click does nothing.
        if (activity != null && (activity instanceof NavigationHost)) {
            ((NavigationHost) activity).onAction(3);
        }
    }

    /* Shows the install error dialog for the purchase whose download URL matches, once per tag. */
    private final void openProductDetail(String url, int errorCode) {
        // Takes the first listed purchase whose URL equals url. If none matches, no dialog is
        // shown.
        Iterator iterator = getAdapter().getProductList().iterator();
        PurchaseInfo purchaseInfo = null;
        while (iterator.hasNext()) {
            PurchaseInfo item = (PurchaseInfo) iterator.next();
            if (Intrinsics.areEqual(url, item.getUrl())) {
                purchaseInfo = item;
                break;
            }
        }
        if (purchaseInfo != null) {
            String tag = purchaseInfo.getName();
            if (tag != null) {
                // The purchase name doubles as the dialog tag. A null or empty name, or a false
                // isAdded(), skips the dialog. A non-null findFragmentByTag result for that tag prevents a second
                // dialog.
                if (tag.length() <= 0 || !isAdded()) {
                    tag = null;
                }
                if (tag != null) {
                    FragmentManager manager = getChildFragmentManager();
                    if (manager.findFragmentByTag(tag) == null) {
                        SafeDialogFragment dialog = InstallErrorDialog.Companion.newInstance(tag, errorCode);
                        dialog.show(manager, tag);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The same receiver instance must stay paired with the unregister in onDestroyView.
        super.onCreate(bundle);
        // Registers for exactly the three actions that InstallReceiver handles.
        BroadcastHelper instance = BroadcastHelper.getInstance(getContext());
        BroadcastReceiver broadcastReceiver = this.installReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
        intentFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        intentFilter.addAction("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
        instance.registerReceiver(broadcastReceiver, intentFilter);
    }

    public final void refreshDownloadStatus() {
        // Each call creates a new callback, which applies the result to whatever list the adapter
        // holds when the result arrives.
        getViewModel().loadThemes(new DownloadStatusCallback());
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView().
        BroadcastHelper.getInstance(getContext()).unregisterReceiver(this.installReceiver);
        super.onDestroyView();
    }

    public final void loadPurchases(boolean z5) {
        // Forwards the flag unchanged and passes a new callback, which replaces the adapter's
        // items on a non-empty result.
        getViewModel().refreshThemes(z5, new PurchaseHistoryCallback());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The observer is attached before the load at the end of this method, so the loading
        // dialog can react to flag changes that the load causes.
        observeViewModel();
        View fragmentListView = getFragmentListView();
        if (fragmentListView != null) {
            // The container starts hidden, and PurchaseHistoryCallback decides whether to show it
            // once the history arrives.
            fragmentListView.setVisibility(View.GONE);
        }
        View purchaseButton = getPurchaseButton();
        if (purchaseButton != null) {
            PurchaseHistoryFragment2 fragment = this;
            purchaseButton.setOnClickListener(clicked -> onPurchaseButtonClick(fragment, clicked));
        }
        getAdapter().setFragment(this);
        RecyclerView recyclerView2 = getRecyclerView();
        if (recyclerView2 != null) {
            // The same side gap is passed as the first two margin arguments.
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.product_list_gap_side);
            ViewUtils.setMargins(recyclerView2, dimensionPixelSize, dimensionPixelSize, null, null);
            // A grid with getColumnSpan() columns. An orientation of 1 is RecyclerView.VERTICAL.
            LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), getColumnSpan());
            linearLayoutManager.setOrientation(1);
            recyclerView2.setLayoutManager(linearLayoutManager);
            recyclerView2.setAdapter(getAdapter());
        }
        View emptyStateView = getEmptyStateView();
        if (emptyStateView != null) {
            TextView textView = (TextView) emptyStateView.findViewById(R.id.empty_product_text_explore);
            if (textView != null) {
                // The explore text is built from HTML, so its markup is rendered as styled spans.
                textView.setText(TextSpans.fromHtml(getString(R.string.asus_theme_product_empty_purchase_history_text)));
            }
            View exploreButton = emptyStateView.findViewById(R.id.empty_product_explore_button);
            if (exploreButton != null) {
                PurchaseHistoryFragment2 fragment = this;
                exploreButton.setOnClickListener(clicked -> onExploreButtonClick(fragment, clicked));
            }
        }
        // The first load runs last, after the adapter and layout manager are attached, so the
        // callback's refresh reaches a connected list.
        loadPurchases$default(this, false, 1, null);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.asus_theme_fragment_purchase_list, viewGroup, false);
        // Throws if inflate returned null, so the method never returns a null view.
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026e_list, container, false)");
        return inflate;
    }

    @Override
    protected boolean isScrollRestoreEnabled() {
        return this.loaded;
    }
}
