/*
 * Feeds a staggered product grid that mixes Banner items with Product items through an
 * InterleavedItems delegate. Lists submitted before the adapter is first attached are held as
 * pending. On the first attach the delegate is created and takes them. View type 2 is a banner
 * card; type 1 becomes a theme or wallpaper holder depending on the source type. Product clicks
 * log the position and open the store detail, while banner clicks are only logged.
 */
package app.listing;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ui.ThemeViewHolder;
import com.teltario.themeapp.ui.WallpaperViewHolder;

import java.util.List;

import analytics.tracking.EventTracker;
import app.catalog.Banner;
import app.catalog.Product;
import app.catalog.Product.ProductType;
import app.support.ViewUtils;

public class ProductAdapter extends RecyclerView.Adapter {
    /**
     * These hold the lists only until the first attach moves them into the delegate.
     */
    private List pendingHeaders;
    private List pendingItems;
    private InterleavedItems delegate;
    private ProductType source;

    ProductAdapter(ProductType source) {
        this.source = source;
    }

    /**
     * Does not notify observers; ProductListFragment calls notifyDataSetChanged after it.
     */
    public void submitLists(List items, List headers) {
        if (null == delegate) {
            pendingItems = items;
            pendingHeaders = headers;
        } else {
            delegate.setItems(items, headers);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the first attach, even if lists were submitted.
        return (null == delegate) ? 0 : delegate.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Banners are type 2; everything else, including positions read before the delegate
        // exists, is type 1.
        return ((null != delegate) && (delegate.getItem(position) instanceof Banner)) ? 2 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A delegate is created on the first attach and given whatever lists are pending at that
        // moment. Later attaches keep it.
        if (null == delegate) {
            delegate = new InterleavedItems();
            delegate.setItems(pendingItems, pendingHeaders);
            pendingItems = null;
            pendingHeaders = null;
        }
    }

    /**
     * Both the holder class and the item class have to match, so a type mismatch leaves the holder
     * unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = (null == delegate) ? null : delegate.getItem(position);
        if ((holder instanceof CategoryViewHolder) && (item instanceof Banner)) {
            Banner banner = (Banner) item;
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.bindProduct(banner, new BannerClickListener(banner));
        } else if ((holder instanceof ThemeViewHolder) && (item instanceof Product)) {
            Product product = (Product) item;
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
            themeHolder.bindProduct(product);
            // The position is captured at bind time and logged 1-based by ItemClickListener.
            themeHolder.setItemClickListener(new ItemClickListener(product.getSku(), position));
        } else if ((holder instanceof WallpaperViewHolder) && (item instanceof Product)) {
            Product product = (Product) item;
            WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
            wallpaperHolder.bindProduct(product);
            wallpaperHolder.setItemClickListener(new ItemClickListener(product.getSku(), position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources resources = parent.getContext().getResources();
        int itemSpacing = resources.getDimensionPixelSize(R.dimen.product_item_gap);
        // The parent's context is cast to Activity, so the list has to live in an Activity
        // context.
        int displayWidth = ViewUtils.getDisplayMetricsSize((Activity) parent.getContext()).getWidth();
        int displayGap = resources.getDimensionPixelSize(R.dimen.product_list_gap_side);
        int spanColumnCount = resources.getInteger(R.integer.product_fragment_column_span);
        // Usable row width, for example 1080 px minus 2 × 24 px gaps = 1032 px, split across the
        // product columns.
        int width = displayWidth - displayGap * 2;
        if (2 == viewType) {
            return CategoryViewHolder.create(parent, CategoryViewHolder.CardStyle.Banner, ViewUtils.computeItemSize(width, itemSpacing, spanColumnCount));
        }

        // source must be non-null here, because a switch on a null enum throws
        // NullPointerException.
        switch (source) {
            case Theme:
                return ThemeViewHolder.create(parent, ThemeViewHolder.ItemStyle.Online, ViewUtils.computeItemSize(width, itemSpacing, spanColumnCount), true);

            case Wallpaper:
                return WallpaperViewHolder.create(parent, WallpaperViewHolder.ItemStyle.Online, ViewUtils.computeItemSize(width, itemSpacing, spanColumnCount));
        }

        // Only the Theme and Wallpaper sources get a product holder; any other type returns null
        // from here.
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Each holder type releases its own image loads before the holder is reused.
        if (holder instanceof WallpaperViewHolder) {
            ((WallpaperViewHolder) holder).recycle();
        } else if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) holder).recycle();
        } else if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).recycle();
        }
        super.onViewRecycled(holder);
    }

    private static class BannerClickListener implements View.OnClickListener {
        private Banner banner;

        BannerClickListener(Banner banner) {
            this.banner = banner;
        }

        @Override
        public void onClick(View view) {
            // Banner clicks only record the event, with "-1" in the position slot; no screen is
            // opened.
            if (null != banner) {
                EventTracker.logBanner(banner.getKey(), banner.getLocalizedName(view.getContext()), "-1");
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private String key;
        private int position;

        ItemClickListener(String key, int position) {
            this.key = key;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if ((null != view) && (view.getContext() instanceof ThemeAppActivity) && (null != source)) {
                // Logs the 1-based position, so the item at index 2 is reported as "3", and then
                // opens the detail screen.
                EventTracker.logStoreClick(source, key, String.valueOf(position + 1));
                ((ThemeAppActivity) view.getContext()).getFragmentController().openStoreDetail(source, key);
            }
        }
    }
}
