/*
 * Adds to RecyclerFragment a product type kept in the arguments bundle, an adapter field and a
 * scroll position to apply later. After a configuration change it drops the adapter and clears the
 * list. It then calls the subclass's reloadContent to fill it again.
 */
package app.store.fragment;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Product;

public abstract class ProductListFragment extends RecyclerFragment {

    protected Product.ProductType getProductType() {
        Bundle args = getArguments();
        return args == null ? null : (Product.ProductType) args.getSerializable("arg_product_type");
    }

    protected void setProductType(Product.ProductType productType) {
        // When getArguments() returns null, the type is silently not stored.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putSerializable("arg_product_type", productType);
        }
    }

    protected RecyclerView.Adapter adapter;
    protected int pendingScrollPosition = 0;

    public abstract void reloadContent();

    /**
     * Refreshes the adapter's items and resets pendingScrollPosition before the base class records
     * the current scroll position in the arguments.
     */
    @Override
    public void saveState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            pendingScrollPosition = 0;
        }

        super.saveState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getRecyclerView() != null) {
            // The rebuild runs on a later turn of the main loop, after super has already saved the
            // scroll position. The view is looked up again inside the task because it may be gone
            // by then.
            getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    pendingScrollPosition = 0;
                    adapter = null;
                    if (getRecyclerView() != null) {
                        getRecyclerView().setAdapter(null);
                        getRecyclerView().removeAllViews();
                    }
                    reloadContent();
                }
            });
        }
    }
}
