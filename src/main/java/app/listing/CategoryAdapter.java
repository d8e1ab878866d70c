/*
 * Feeds a grid of catalog categories from a CategoryIndex to a RecyclerView. Each category's style
 * gives its view type, and that type decides whether a large or a normal card is created. Card
 * widths come from the window width minus the side gaps, split across columns. Clicks log the
 * category's page key and open the category list through the hosting ThemeAppActivity.
 */
package app.listing;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import analytics.tracking.EventTracker;
import app.catalog.CatalogCategory;
import app.catalog.CategoryIndex;
import app.catalog.Product.ProductType;
import app.support.ViewUtils;

class CategoryAdapter extends RecyclerView.Adapter {
	private ProductType source;
	private CategoryIndex categories;

	CategoryAdapter(ProductType source) {
		this.source = source;
	}

	/**
	 * Does not notify observers; the caller must call notifyDataSetChanged. Passing null makes the
	 * list empty.
	 */
	void setCategories(CategoryIndex categories) {
		this.categories = categories;
	}

	@Override
	public int getItemCount() {
		// With no index the count is 0, so RecyclerView asks for no positions.
		return (null == categories) ? 0 : categories.size();
	}

	@Override
	public int getItemViewType(int position) {
		// No null check is needed here, because positions are only requested below getItemCount,
		// which is 0 when there is no index.
		return categories.get(position).getStyle().getViewType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CatalogCategory category = (null == categories) ? null : categories.get(position);
		if ((null != category) && (holder instanceof CategoryViewHolder)) {
			CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
			categoryHolder.bindCategory(category, new CategoryClickListener(category.getKey(), category.getPageKey()));
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Resources res = parent.getResources();

		int itemSpacing = res.getDimensionPixelSize(R.dimen.category_list_item_gap);
		// The parent's context is cast to Activity, so the list has to live in an Activity
		// context.
		int displayWidth = ViewUtils.getWindowSize((Activity) parent.getContext()).getWidth();
		int displayGap = res.getDimensionPixelSize(R.dimen.product_list_gap_side);
		int spanColumnCount = res.getInteger(R.integer.category_fragment_column_span);
		int spanSize = res.getInteger(R.integer.category_fragment_large_span_size);

		// Usable row width, for example 1080 px minus 2 × 24 px gaps = 1032 px.
		int width = displayWidth - displayGap * 2;
		if (CatalogCategory.Layout.Large == CatalogCategory.Layout.fromViewType(viewType)) {
			// Large cards are sized for spanColumnCount / spanSize columns, using integer
			// division; with 4 columns and a large span of 2 each large card gets half the row.
			// This matches the span lookup in CategoryListFragment.
			return CategoryViewHolder.create(parent, CategoryViewHolder.CardStyle.CategoryLarge, ViewUtils.computeItemSize(width, itemSpacing, (spanColumnCount / spanSize)));
		}

		return CategoryViewHolder.create(parent, CategoryViewHolder.CardStyle.Category, ViewUtils.computeItemSize(width, itemSpacing, spanColumnCount));
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Releases the cover image so a recycled holder does not keep the previous bitmap.
		if (holder instanceof CategoryViewHolder) {
			((CategoryViewHolder) holder).recycle();
		}
		super.onViewRecycled(holder);
	}

	private class CategoryClickListener implements View.OnClickListener {
		private String categoryKey;
		private String pageKey;

		CategoryClickListener(String categoryKey, String pageKey) {
			this.categoryKey = categoryKey;
			this.pageKey = pageKey;
		}

		@Override
		public void onClick(View view) {
			if ((null != view) && (view.getContext() instanceof ThemeAppActivity)) {
				// Logging needs a non-empty page key and a source. Navigation is separate and
				// needs only a non-empty category key. Both need a ThemeAppActivity context.
				if (!TextUtils.isEmpty(pageKey) && (null != source)) {
					EventTracker.logTags(pageKey, source);
				}

				if (!TextUtils.isEmpty(categoryKey)) {
					((ThemeAppActivity) view.getContext()).getFragmentController().openCategoryList(source, categoryKey);
				}
			}

		}
	}
}
