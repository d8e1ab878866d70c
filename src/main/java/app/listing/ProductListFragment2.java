/*
 * Shows a grid of products for one product type inside the recycler view that RecyclerFragment
 * provides. Items arrive through updateProducts, which a host may call before onCreateView. Both
 * paths build and then share one GridProductAdapter created on demand, so a list set early is
 * shown once the view attaches the adapter. Between onStart and onStop a receiver registered
 * through BroadcastHelper listens for the primary-currency-code update action and redraws the
 * grid. saveState clears the items.
 */
package app.listing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.catalog.ProductList;
import app.store.fragment.RecyclerFragment;
import app.support.ViewUtils;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;

/**
 * Product grid for one product type. The adapter may be needed before the view exists, so both
 * updateProducts and onCreateView create it on demand and share the one instance.
 */
public class ProductListFragment2 extends RecyclerFragment {
    /**
     * Null until updateProducts or onCreateView first runs. After that, every call reuses this
     * instance, so its items outlive the view that displays them.
     */
    private GridProductAdapter adapter;

    /**
     * Lives from onStart to onStop, so currency updates are applied only while the fragment is
     * started.
     */
    private final BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers a broadcast that arrives before either creator has run. A full
            // notifyDataSetChanged rebinds every cell, so all prices are redrawn with the new
            // currency.
            if ("com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE".equals(intent.getAction()) && ProductListFragment2.this.adapter != null) {
                ProductListFragment2.this.adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Can run before onCreateView. Creating the adapter here keeps the items until the view attaches it.
     */
    public void updateProducts(ProductList list) {
        if (adapter == null) {
            adapter = new GridProductAdapter(getProductType());
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void saveState() {
        super.saveState();
        GridProductAdapter recyclerAdapter = adapter;
        if (recyclerAdapter != null) {
            // With the items dropped, a later onCreateView shows an empty grid until
            // updateProducts supplies a new list.
            recyclerAdapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE");
        // Registration happens before super.onStart, mirroring onStop, which unregisters before
        // super.onStop.
        BroadcastHelper.getInstance(getActivity()).registerReceiver(themeUpdateReceiver, filter);
        super.onStart();
    }

    private Product.ProductType getProductType() {
        Bundle args = getArguments();
        // Null when no arguments were set or the key is absent; in that case GridProductAdapter is
        // built with a null type.
        return args == null ? null : (Product.ProductType) args.getSerializable("product_type");
    }

    public static ProductListFragment2 newInstance(Product.ProductType type) {
        ProductListFragment2 fragment = new ProductListFragment2();
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            fragment.setArguments(bundle);
        }
        // product_type is written after setArguments has received the bundle.
        bundle.putSerializable("product_type", type);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = getRecyclerView();
        // The column count is a resource, so it can vary by configuration. The same manager goes
        // to both the adapter and the recycler view, so they agree on the span count.
        int spanCount = getResources().getInteger(R.integer.product_fragment_column_span);
        int gapSide = getResources().getDimensionPixelSize(R.dimen.product_list_gap_side);
        ViewUtils.setMargins(recyclerView, gapSide, gapSide, 0, 0);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

        if (adapter == null) {
            adapter = new GridProductAdapter(getProductType());
        }

        adapter.setLayoutManager(gridLayoutManager);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        hideAndRestoreScroll();

        // For a type whose toString gives Theme, this builds "Product List Theme". With no type
        // set the name is just "Product List".
        String typeSuffix = getProductType() == null ? "" : " " + getProductType().toString();
        String screenName = "Product List" + typeSuffix;
        EventTracker.logScreenView(this, screenName);

        return rootView;
    }

    /**
     * Redraws the current items without replacing them, and does nothing before an adapter exists.
     * The host calls it once its view model reports ready.
     */
    public void reloadAdapter() {
        GridProductAdapter recyclerAdapter = adapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // Unregistering failures are swallowed so that super.onStop still runs.
        try {
            BroadcastHelper.getInstance(getActivity()).unregisterReceiver(themeUpdateReceiver);
        } catch (Exception ex) {}
        super.onStop();
    }
}
