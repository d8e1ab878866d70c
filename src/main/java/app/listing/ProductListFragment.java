/*
 * Shows the products of one type in a vertical staggered grid. It reloads when the hashCode of the
 * repository's ProductList differs from the one stored in the inherited pendingScrollPosition
 * field. A broadcast receiver registered in onCreate refreshes all items when an install-failed
 * action arrives, and it is unregistered in onDestroyView. The adapter is created lazily in
 * reloadContent, which onCreateView calls after the RecyclerView is set up.
 */
package app.listing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;

import java.util.AbstractCollection;
import java.util.List;

import app.catalog.Product.ProductType;
import app.catalog.ProductList;
import app.product.data.ProductRepository;

import app.support.AppLog;
import app.support.ViewUtils;

public class ProductListFragment extends app.store.fragment.ProductListFragment {
    /**
     * Rebinds every item so install state is redrawn after a failed install.
     */
    private final BroadcastReceiver installFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.teltario.themeapp.CONTENT_INSTALL_FAILED".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * These sub items are passed to the adapter as its header list.
     */
    private static List getProducts(ProductType type) {
        return ProductRepository.getSubItems(type);
    }

    private static ProductList getQuery(ProductType type) {
        return ProductRepository.getProducts(type);
    }

    public static ProductListFragment newInstance(ProductType type) {
        ProductListFragment fragment = new ProductListFragment();
        fragment.setProductType(type);
        return fragment;
    }

    /**
     * A null or empty list counts as having no products.
     */
    public static boolean hasProducts(ProductType type) {
        AbstractCollection collection = getQuery(type);
        return (null != collection) && !collection.isEmpty();
    }

    @Override
    public void reloadContent() {
        ProductType type = getProductType();
        ProductList list = getQuery(type);
        // A null list reuses the stored hash, so the adapter keeps its previous lists.
        int hash = (null == list) ? pendingScrollPosition : list.hashCode();
        if (adapter == null) {
            adapter = new ProductAdapter(type);
        }

        if (pendingScrollPosition != hash) {
            AppLog.debug(AppLog.LogTag.DynamicQuery, AppLog.describe(this) + " update data " + Integer.toHexString(pendingScrollPosition) + " to " + Integer.toHexString(hash));
            pendingScrollPosition = hash;
            ((ProductAdapter) adapter).submitLists(list, getProducts(type));
        }

        // Runs on every reload, even when the hash did not change, so all visible items are
        // rebound each time; submitLists does not notify by itself.
        adapter.notifyDataSetChanged();
        RecyclerView recyclerView = getRecyclerView();
        // Setting the adapter triggers its first attach, which moves any pending lists into its
        // delegate.
        if ((null != recyclerView) && !adapter.equals(recyclerView.getAdapter())) {
            recyclerView.setAdapter(adapter);
            hideAndRestoreScroll();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        BroadcastHelper.getInstance(getActivity()).registerReceiver(installFailedReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Resources res = getResources();
        int lineSpanCount = res.getInteger(R.integer.product_fragment_column_span);
        int sideSpacing = res.getDimensionPixelSize(R.dimen.product_list_gap_side);
        int topSpacing = res.getDimensionPixelSize(R.dimen.product_list_gap_top);
        RecyclerView recyclerView = getRecyclerView();
        // Only top padding; the side spacing is applied as margins so the grid lines up with the
        // gaps used to size items.
        recyclerView.setPadding(0, topSpacing, 0, 0);
        ViewUtils.setMargins(recyclerView, sideSpacing, sideSpacing, null, null);
        // 1 is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(lineSpanCount, 1);
        recyclerView.setLayoutManager(layoutManager);
        reloadContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(installFailedReceiver);
        super.onDestroyView();
    }

    @Override
    public void saveState() {
        // After the first attach this clears the delegate's lists; before it, it clears the
        // pending ones.
        if (null != adapter) {
            ((ProductAdapter) adapter).submitLists(null, null);
        }
        super.saveState();
    }
}
