/*
 * Shows the categories of one product type in a grid where large categories span several columns.
 * reloadContent reads the current CategoryIndex from ProductRepository and uses the inherited
 * pendingScrollPosition field to hold the hashCode of the data last bound. It pushes new data to
 * the adapter and refreshes only when that hash changes. saveState and onConfigurationChanged
 * empty the adapter; onConfigurationChanged also flips the stored hash so the next reload binds
 * again.
 */
package app.listing;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.teltario.themeapp.R;

import java.util.AbstractCollection;

import app.catalog.CatalogCategory;
import app.catalog.CategoryIndex;
import app.catalog.Product.ProductType;
import app.product.data.ProductRepository;

import app.support.AppLog;
import app.support.ViewUtils;

public class CategoryListFragment extends app.store.fragment.ProductListFragment {

	/**
	 * The span lookup asks the adapter for the view type at layout time, so it follows data
	 * changes without a new layout manager.
	 */
	private RecyclerView.LayoutManager createLayoutManager(Context context, RecyclerView recyclerView) {
		Resources res = getResources();
		int spanCount = res.getInteger(R.integer.category_fragment_column_span);
		int largeSpanSize = res.getInteger(R.integer.category_fragment_large_span_size);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// Large items take largeSpanSize columns. Other items, and all positions before an
				// adapter is set, take one.
				return ((adapter != null) && (CatalogCategory.Layout.Large == CatalogCategory.Layout.fromViewType(adapter.getItemViewType(position)))) ? largeSpanSize : 1;
			}
		});
		return gridLayoutManager;
	}

	/**
	 * May return null when the repository has no metadata for the type.
	 */
	private static CategoryIndex getCategories(ProductType type) {
		return ProductRepository.getMetadata(type);
	}

	public static CategoryListFragment newInstance(ProductType type) {
		CategoryListFragment fragment = new CategoryListFragment();
		fragment.setProductType(type);
		return fragment;
	}

	/**
	 * A null or empty index counts as having no categories.
	 */
	public static boolean hasCategories(ProductType type) {
		AbstractCollection collection = getCategories(type);
		return (null != collection) && !collection.isEmpty();
	}

	@Override
	public void reloadContent() {
		ProductType type = getProductType();
		CategoryIndex categories = getCategories(type);
		// A null index reuses the stored hash, so the adapter keeps its previous data. For
		// example, stored 0x1a2b and a new index hashing to 0x1a2b causes no rebind; any other
		// hash rebinds.
		int hash = (null == categories) ? pendingScrollPosition : categories.hashCode();
		if (adapter == null) {
			adapter = new CategoryAdapter(type);
		}

		if (pendingScrollPosition != hash) {
			AppLog.debug(AppLog.LogTag.DynamicQuery, AppLog.describe(this) + " update data " + Integer.toHexString(pendingScrollPosition) + " to " + Integer.toHexString(hash));
			pendingScrollPosition = hash;
			((CategoryAdapter) adapter).setCategories(categories);
			adapter.notifyDataSetChanged();
		}
	
		RecyclerView recyclerView = getRecyclerView();
		// The adapter is set only when the view does not already hold it, so repeated reloads do
		// not reset the view.
		if ((null != recyclerView) && !adapter.equals(recyclerView.getAdapter())) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			// With a staggered layout manager, it is detached first and the scroll restore is
			// posted so it runs after the adapter has been set.
			if (layoutManager instanceof StaggeredGridLayoutManager) {
				layoutManager.onDetachedFromWindow(recyclerView, null);
				recyclerView.setAdapter(adapter);
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						hideAndRestoreScroll();
					}
				});
			} else {
				recyclerView.setAdapter(adapter);
				hideAndRestoreScroll();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		RecyclerView recyclerView = getRecyclerView();
		// The layout manager is set before reloadContent so the adapter is attached to a
		// configured view.
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(createLayoutManager(getContext(), recyclerView));
		Resources res = recyclerView.getResources();
		int top = res.getDimensionPixelSize(R.dimen.product_list_gap_top);
		int gap = res.getDimensionPixelSize(R.dimen.product_list_gap_side);
		// Top padding plus a bottom gap; the side gaps are applied as margins on the next line.
		recyclerView.setPadding(0, top, 0, gap);
		ViewUtils.setMargins(recyclerView, gap, gap, null, null);
		reloadContent();
		return view;
	}

	@Override
	public void saveState() {
		// Empties the adapter without notifying it; the stored hash is left as it is.
		if (null != adapter) {
			((CategoryAdapter) adapter).setCategories(null);
		}
		super.saveState();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		if (null != adapter) {
			((CategoryAdapter) adapter).setCategories(null);
			// Bitwise complement always gives a different int (0x1a2b becomes 0xffffe5d4), so the
			// next reload with the same index sees a mismatch and rebinds it.
			pendingScrollPosition = ~pendingScrollPosition;
			adapter.notifyDataSetChanged();
		}
		super.onConfigurationChanged(configuration);
	}
}
