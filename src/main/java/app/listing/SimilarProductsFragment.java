/*
 * Shows the product sections for one product type. Data comes from ProductRepository.getSummary
 * and is fed to a SimilarProductsAdapter, for which this fragment is also the visibility listener.
 * Each section's horizontal scroll is written into the arguments bundle when the row detaches or
 * the fragment pauses. It is read back when the row attaches, when the fragment resumes, and when
 * the adapter is installed. reloadContent uses pendingScrollPosition as a data fingerprint and
 * pushes data to the adapter only when that fingerprint changes. saveState and
 * onConfigurationChanged empty the adapter's data.
 */
package app.listing;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

import app.catalog.PrefectureIndex;
import app.catalog.Product.ProductType;
import app.product.data.ProductRepository;
import app.store.fragment.ProductListFragment;
import app.support.AppLog;
import app.support.ViewUtils;

/**
 * Vertical list of product sections. It keeps each section's horizontal scroll state in the bundle
 * from getArguments(), under the section's adapter position as a string.
 */
public class SimilarProductsFragment extends ProductListFragment
        implements SimilarProductsAdapter.ItemVisibilityListener
{
    private RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Applies the same test as the adapter's getItemCount: the summary must exist and report
     * isHit.
     */
    public static boolean hasProducts(ProductType type) {
        PrefectureIndex products = getProducts(type);
        return (products != null && products.isHit());
    }

    private static PrefectureIndex getProducts(ProductType type) {
        return ProductRepository.getSummary(type);
    }

    public static SimilarProductsFragment newInstance(ProductType type) {
        SimilarProductsFragment fragment = new SimilarProductsFragment();
        fragment.setProductType(type);

        return fragment;
    }

    private void restoreScrollState(int position) {
        if (getRecyclerView() == null) {
            return;
        }

        // Returns null for a position that is not laid out now, including NO_POSITION; the cast
        // needs every row holder to be a SectionViewHolder.
        SectionViewHolder holder = (SectionViewHolder) getRecyclerView().findViewHolderForAdapterPosition(position);
        Bundle savedState = getArguments();
        if (holder == null || savedState == null) {
            return;
        }

        View view = holder.previews;
        if (view instanceof RecyclerView) {
            // The key is the section's adapter position as a string, the same key saveScrollState
            // writes.
            Bundle viewStates = savedState.getBundle(String.valueOf(position));
            restoreLinearScroll((RecyclerView) view, viewStates);
        }
    }

    private void saveScrollState(int position) {
        if (getRecyclerView() == null) {
            return;
        }

        SectionViewHolder holder = (SectionViewHolder) getRecyclerView().findViewHolderForAdapterPosition(position);
        Bundle savedState = getArguments();
        if (holder == null || savedState == null) {
            return;
        }

        View view = holder.previews;
        if (view instanceof RecyclerView) {
            Bundle viewStates = new Bundle();
            RecyclerView target = (RecyclerView) view;
            // The flag comes from the row's own layout manager, which SectionViewHolder creates as
            // horizontal, so canScrollVertically gives false here.
            writeScrollPosition(viewStates, target, target.getLayoutManager().canScrollVertically());
            // Position 3 is stored under "3", replacing any earlier state for that position; the
            // state survives only as long as the arguments bundle does.
            savedState.putBundle(String.valueOf(position), viewStates);
        }
    }

    @Override
    protected void hideAndRestoreScroll() {
        if (getRecyclerView() == null) {
            return;
        }
        super.hideAndRestoreScroll();

        // The cast relies on onCreateView having installed a LinearLayoutManager.
        LinearLayoutManager layoutManager
                = (LinearLayoutManager) getRecyclerView().getLayoutManager();

        // Only rows attached at this moment are restored; rows that appear later are restored
        // through onItemAttached.
        for (int index = 0; index < layoutManager.getChildCount(); ++index) {
            View itemView = layoutManager.getChildAt(index);
            int position = layoutManager.getPosition(itemView);

            restoreScrollState(position);
        }
    }

    @Override
    public void onItemAttached(int position) {
        restoreScrollState(position);
    }

    @Override
    protected void saveScrollPosition() {
        if (getRecyclerView() == null) {
            return;
        }
        super.saveScrollPosition();

        LinearLayoutManager layoutManager
                = (LinearLayoutManager) getRecyclerView().getLayoutManager();

        for (int index = 0; index < layoutManager.getChildCount(); ++index) {
            View itemView = layoutManager.getChildAt(index);
            int position = layoutManager.getPosition(itemView);

            saveScrollState(position);
        }
    }

    @Override
    public void reloadContent() {
        ProductType type = getProductType();
        PrefectureIndex products = getProducts(type);
        // With a null summary, the key equals the stored value, so no update happens; otherwise
        // the summary's hashCode is the fingerprint.
        int cacheKey = products == null ? pendingScrollPosition : products.hashCode();

        if (adapter == null) {
            adapter = new SimilarProductsAdapter(type);
            ((SimilarProductsAdapter) adapter).setListener(this);
        }

        // Data reaches the adapter only when the fingerprint changes, so a repeated reload with
        // the same summary skips notifyDataSetChanged.
        if (pendingScrollPosition != cacheKey) {
            AppLog.debug(AppLog.LogTag.DynamicQuery, AppLog.describe(this) + " update data "
                    + Integer.toHexString(pendingScrollPosition) + " to " + Integer.toHexString(cacheKey));

            pendingScrollPosition = cacheKey;
            ((SimilarProductsAdapter) adapter).setProducts(products);
            adapter.notifyDataSetChanged();
        }

        RecyclerView recyclerView = getRecyclerView();
        // The adapter is attached only if it is not already there, and the scroll of the visible
        // rows is restored right after.
        if (recyclerView != null && !adapter.equals(recyclerView.getAdapter())) {
            recyclerView.setAdapter(adapter);
            hideAndRestoreScroll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(createLayoutManager(getContext()));

        Resources resources = view.getResources();
        int paddingTop = resources.getDimensionPixelSize(R.dimen.product_list_gap_top);
        int paddingBottom = resources.getDimensionPixelSize(R.dimen.product_list_gap_side);
        recyclerView.setPadding(0, paddingTop, 0, paddingBottom);

        int sideMargin = resources.getDimensionPixelSize(R.dimen.product_list_gap_side);
        ViewUtils.setMargins(recyclerView, sideMargin, 0, null, null);

        // reloadContent runs after the layout manager is set, because hideAndRestoreScroll casts
        // it to LinearLayoutManager.
        reloadContent();

        return view;
    }

    @Override
    public void saveState() {
        // The adapter's data is dropped without a notify, so the rows on screen stay until the
        // next change.
        if (adapter != null) {
            ((SimilarProductsAdapter) adapter).setProducts(null);
        }
        super.saveState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scroll positions are saved after super.onPause() has run.
        saveScrollPosition();
    }

    @Override
    public void onItemDetached(int position) {
        saveScrollState(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scroll positions are restored after super.onResume() has run.
        hideAndRestoreScroll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (adapter != null) {
            ((SimilarProductsAdapter) adapter).setProducts(null);
            // Flipping every bit makes the stored key differ from the previous hash, for example
            // 0x1A2B becomes 0xFFFFE5D4, so the next reloadContent with a summary pushes data
            // again.
            pendingScrollPosition = ~pendingScrollPosition;
            // With the index now null, getItemCount is 0 and the list stays empty until
            // reloadContent supplies data.
            adapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }
}
