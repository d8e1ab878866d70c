/*
 * Holds one card from the shared category item layout, used both for catalog categories and for
 * banners. create derives the card height from the given width and the cover aspect-ratio
 * integers, and chooses the title size according to the CardStyle. The bind methods reset the
 * cover, load the image by URL under a cache name, and attach the click listener. recycle clears
 * the loaded image.
 */
package app.listing;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

import app.catalog.Banner;
import app.catalog.CatalogCategory;
import app.imageloader.ImageLoader;
import app.support.ViewUtils;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
	TextView title;
	ImageView cover;

	public CategoryViewHolder(View itemView) {
		super(itemView);
		cover = itemView.findViewById(R.id.category_item_cover);
		title = itemView.findViewById(R.id.category_item_title);
	}

	/**
	 * size is the item width in pixels from ViewUtils.computeItemSize. Only the height is set
	 * here; the width stays as the layout gives it.
	 */
	public static CategoryViewHolder create(ViewGroup parent, CardStyle style, int size) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		CategoryViewHolder holder = new CategoryViewHolder(inflater.inflate(R.layout.category_item_layout, parent, false));

		int width = context.getResources().getInteger(R.integer.category_cover_aspect_ratio_width);
		int height = context.getResources().getInteger(R.integer.category_cover_aspect_ratio_height);
		// result first holds a pixel height and is then reused to hold the dimension resource id
		// for the title size.
		int result;

		Resources res = parent.getContext().getResources();
		switch (style) {
			// Banner cards add both gap dimensions to the height and also apply them as margins.
			case Banner:
				result = ViewUtils.scaleToInt(size, width, height) +
						res.getDimensionPixelSize(R.dimen.product_item_gap_bottom) +
						res.getDimensionPixelSize(R.dimen.small_banner_gap_bottom);
				ViewUtils.setSize(holder.itemView, null, result);
				ViewUtils.setMargins(holder.itemView, null, null, res.getDimensionPixelSize(R.dimen.product_item_gap_bottom), res.getDimensionPixelSize(R.dimen.small_banner_gap_bottom));
				result = R.dimen.small_banner_title_size;
				break;
			case CategoryLarge:
				result = ViewUtils.scaleToInt(size, width, height);
				ViewUtils.setSize(holder.itemView, null, result);
				result = R.dimen.category_list_item_title_size_large;
				break;
			default:
				result = ViewUtils.scaleToInt(size, width, height);
				ViewUtils.setSize(holder.itemView, null, result);
				result = R.dimen.category_list_item_title_size_small;
				break;
		}
		// getDimension already returns pixels, so the size is applied in PX units to avoid scaling
		// it twice.
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(result));
		return holder;
	}

	public void bindProduct(Banner banner, View.OnClickListener listener) {
		title.setText(banner.getTitle());
		// Clears the old bitmap first so a reused holder does not show the previous cover while
		// the new one loads.
		cover.setImageBitmap(null);
		ImageLoader.getInstance(null).displayUrlNamed(banner.getImageUrl(), cover, ViewUtils.getLayoutSize(cover), banner.getCacheName());
		itemView.setOnClickListener(listener);
	}

	public void bindCategory(CatalogCategory category, View.OnClickListener listener) {
		title.setText(category.getName());
		cover.setImageBitmap(null);
		ImageLoader.getInstance(null).displayUrlNamed(category.getCoverUrl(), cover, ViewUtils.getLayoutSize(cover), category.getCacheName());
		itemView.setOnClickListener(listener);
	}

	/**
	 * The cover is null-checked because the layout might not contain it. The pending load is
	 * cleared before the bitmap is dropped.
	 */
	public void recycle() {
		if (null != cover) {
			ImageLoader.getInstance(null).clearView(cover);
			cover.setImageBitmap(null);
		}
	}

	/**
	 * Category is the default branch of create; only Banner and CategoryLarge are handled
	 * differently.
	 */
	public enum CardStyle {
		Banner,
		Category,
		CategoryLarge;
	}
}
