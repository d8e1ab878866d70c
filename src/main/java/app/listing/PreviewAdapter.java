/*
 * Feeds one horizontal row of fixed-width preview cards for a section, using the product type to
 * pick theme or wallpaper holders. Binding builds a label from the one-based section and item
 * numbers. A click logs that label with the SKU, then opens the store detail screen through the
 * hosting activity. With no usable type, a blank holder is created instead.
 */
package app.listing;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ui.ThemeViewHolder;
import com.teltario.themeapp.ui.WallpaperViewHolder;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.catalog.Product.ProductType;
import app.catalog.ProductList;
import app.support.ViewUtils;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ProductType type;
    /**
     * Zero-based index of the section row, shown one-based in the click label.
     */
    private final int        sectionNumber;
    private final ProductList products;
    /**
     * Pixel width passed both to the holder factory and to the layout size of itemView.
     */
    private final int        itemWidth;

    PreviewAdapter(ProductType type, int sectionNumber, ProductList products, int itemWidth) {
        this.type = type;
        this.sectionNumber = sectionNumber;
        this.products = products;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        // A null product list counts as empty, so onBindViewHolder is never called for it.
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Product product = (Product) products.get(position);

        // A null entry leaves the holder unbound, so it keeps whatever it showed before.
        if (product != null) {
            // For example, section 0 and position 2 give the label "1-3".
            String logLabel = "" + (sectionNumber + 1) + "-" + (position + 1);

            if (holder instanceof ThemeViewHolder) {
                ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
                themeViewHolder.bindProduct(product);
                // Unlike GridProductAdapter, preview cards turn on the holder's fake text view
                // here, and the title becomes multi-line for wallpapers.
                themeViewHolder.setFakeTextVisible(true);
                themeViewHolder.setItemClickListener(
                        new PreviewClickListener(product.getSku(), product.isFree(), logLabel)
                );
            } else if (holder instanceof WallpaperViewHolder) {
                WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
                wallpaperViewHolder.bindProduct(product);
                wallpaperViewHolder.setTitleMultiline(true);
                wallpaperViewHolder.setItemClickListener(
                        new PreviewClickListener(product.getSku(), product.isFree(), logLabel)
                );
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (type != null) {
            switch (type) {
                case Theme:
                    ThemeViewHolder themeViewHolder = ThemeViewHolder.create(
                            parent, ThemeViewHolder.ItemStyle.Online, itemWidth, true);
                    // Both holder kinds size itemView to the same itemWidth given to create.
                    ViewUtils.setSize(themeViewHolder.itemView, itemWidth, null);
                    return themeViewHolder;
                case Wallpaper:
                    WallpaperViewHolder wallpaperViewHolder = WallpaperViewHolder.create(
                            parent, WallpaperViewHolder.ItemStyle.Online, itemWidth);
                    ViewUtils.setSize(wallpaperViewHolder.itemView, itemWidth, null);
                    return wallpaperViewHolder;
            }
        }

        // A null type, or a type the switch does not handle, gets an empty plain View so that a
        // holder is always returned; onBindViewHolder then matches neither holder check and binds
        // nothing.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        // Holders are recycled before super.onViewRecycled runs.
        if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) holder).recycle();
        } else if (holder instanceof WallpaperViewHolder) {
            ((WallpaperViewHolder) holder).recycle();
        }

        super.onViewRecycled(holder);
    }

    private class PreviewClickListener implements View.OnClickListener {
        private final String productName;
        private final boolean showBadge;
        private final String label;

        PreviewClickListener(String productName, boolean showBadge, String label) {
            this.productName = productName;
            this.showBadge = showBadge;
            this.label = label;
        }

        @Override
        public void onClick(View view) {
            if (view != null
                    && view.getContext() instanceof ThemeAppActivity
                    && type != null) {

                // The section-and-item label takes the place of the single position that
                // GridProductAdapter logs.
                EventTracker.logStoreClick(type, productName, label);

                ThemeAppActivity activity = (ThemeAppActivity) view.getContext();
                activity.getFragmentController().openStoreDetail(type, productName);
            }
        }
    }
}
