/*
 * Shows a product list as a grid of theme or wallpaper cards, picking the holder kind from the
 * product type given to the constructor. onCreateViewHolder sizes each card from the display width
 * less two side insets, the item gap and the grid layout manager's span count. onBindViewHolder
 * fills a card from the product at its position and attaches a click listener. A click logs the
 * product's SKU with its one-based position, then opens the store detail screen through the
 * hosting activity. setItems replaces the list without sending any change notification.
 */
package app.listing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ui.ThemeViewHolder;
import com.teltario.themeapp.ui.WallpaperViewHolder;

import java.util.List;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.catalog.Product.ProductType;
import app.catalog.ProductList;
import app.support.ViewUtils;

/**
 * Grid of products. setLayoutManager must be called before the first view is created, since the
 * span comes from layoutManager.getSpanCount().
 */
class GridProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Picks the holder kind in onCreateViewHolder and is sent with every click event; a null type
     * blocks clicks in ProductClickListener.
     */
    private ProductType type;
    /**
     * Raw list whose entries are cast to Product when bound; it stays null until setItems, and
     * getItemCount reports 0 for that case.
     */
    private List        items;
    private GridLayoutManager layoutManager;

    GridProductAdapter(ProductType type) {
        this.type = type;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Only the reference is stored, so a grid already on screen keeps its rows until one of the
     * adapter's notify methods runs.
     */
    void setItems(ProductList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast needs every entry to be a Product; a null list is never reached here because
        // getItemCount returns 0 for it.
        final Product product = (Product) items.get(position);

        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;

            themeHolder.bindProduct(product);
            // The listener keeps the position from bind time, and that is the rank it logs.
            themeHolder.setItemClickListener(new ProductClickListener(product.getSku(), position));
        } else if (holder instanceof WallpaperViewHolder) {
            // Without the layout manager, or with a span count at zero or below, a wallpaper holder is
            // left unbound and keeps its old content.
            if (layoutManager == null || layoutManager.getSpanCount() <= 0) {
                return;
            }

            WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
            wallpaperHolder.bindProduct(product);
            wallpaperHolder.setItemClickListener(new ProductClickListener(product.getSku(), position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final Resources resources = context.getResources();

        int itemGap = resources.getDimensionPixelSize(R.dimen.product_item_gap);
        // The width comes from the display metrics of the hosting activity, so the parent's
        // context must be an Activity or the cast throws.
        int listWidth = ViewUtils.getDisplayMetricsSize((Activity)parent.getContext()).getWidth();
        int startGap = resources.getDimensionPixelSize(R.dimen.product_list_gap_side);
        // For example, a 1080 px display with a 16 px side gap leaves 1080 - 32 = 1048 px for the
        // cards.
        int containerWidth = listWidth - 2 * startGap; // inset start/end
        // Throws a NullPointerException if setLayoutManager has not run before the first holder is
        // created.
        int span = layoutManager.getSpanCount();

        switch (type) {
            case Theme:
                return ThemeViewHolder.create(parent, ThemeViewHolder.ItemStyle.Online,
                        ViewUtils.computeItemSize(containerWidth, itemGap, span), true);
            case Wallpaper:
                return WallpaperViewHolder.create(parent, WallpaperViewHolder.ItemStyle.Online,
                        ViewUtils.computeItemSize(containerWidth, itemGap, span));
        }

        // Product types other than Theme and Wallpaper reach this line and get no holder.
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) holder).recycle();
        } else if (holder instanceof WallpaperViewHolder) {
            ((WallpaperViewHolder) holder).recycle();
        }

        // The holder's own recycle runs before the base class sees it.
        super.onViewRecycled(holder);
    }

    private class ProductClickListener implements View.OnClickListener {
        private String productName;
        private int position;

        ProductClickListener(String productName, int position) {
            this.productName = productName;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view != null
                    && view.getContext() instanceof ThemeAppActivity
                    && type != null) {

                // The rank is sent one-based, so the item at position 0 is logged as "1".
                EventTracker.logStoreClick(type, productName, String.valueOf(position + 1));

                ThemeAppActivity activity = (ThemeAppActivity) view.getContext();
                activity.getFragmentController().openStoreDetail(type, productName);
            }
        }
    }
}
