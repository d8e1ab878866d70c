/*
 * Fills a RecyclerView with catalog products, shown as theme or wallpaper cells depending on the
 * one product type given at construction rather than on per-row view types. onCreateViewHolder
 * builds that kind of holder sized for the column count. onBindViewHolder binds the product at a
 * position and attaches a click listener carrying its SKU and free flag. onViewRecycled releases
 * holder resources. A click opens the store detail screen through the hosting ThemeAppActivity and
 * updates selectedPosition, which package code reads back.
 */
package com.teltario.themeapp.ui.detailpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ui.ThemeViewHolder;
import com.teltario.themeapp.ui.WallpaperViewHolder;

import app.support.ViewUtils;

import app.catalog.Product;
import app.catalog.ProductList;

public class DetailPageAdapter extends RecyclerView.Adapter {

    private Product.ProductType itemType;
    private ProductList items;
    private int columns;
    /**
     * Stays -1 until the first click; after that it is only ever 1 or 0.
     */
    private int selectedPosition = -1;

    DetailPageAdapter(Product.ProductType type, ProductList items, int columns) {
        this.itemType = type;
        this.items = items;
        this.columns = columns;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and items.get is never
        // reached on null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the holder without a product and without a new click listener.
        Product product = (Product)items.get(position);
        if (product != null) {
            if (holder instanceof ThemeViewHolder) {
                ThemeViewHolder themeHolder = (ThemeViewHolder)holder;
                themeHolder.bindProduct(product);
                // A fresh listener per bind ties the click to this row's SKU and free flag, since
                // holders are reused for other positions.
                themeHolder.setItemClickListener(new ItemClickListener(product.getSku(), product.isFree()));
            }
            else if (holder instanceof WallpaperViewHolder) {
                WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder)holder;
                wallpaperHolder.bindProduct(product);
                wallpaperHolder.setItemClickListener(new ItemClickListener(product.getSku(), product.isFree()));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null or unlisted type gets an empty view.
        if (itemType != null) {
            switch (itemType) {
                case Theme:
                    {
                        ThemeViewHolder newHolder = ThemeViewHolder.create(parent, ThemeViewHolder.ItemStyle.Online, columns, true);
                        // Both branches size the cell from the same column count that was passed
                        // to the holder factory.
                        ViewUtils.setSize(newHolder.itemView, columns, null);
                        return newHolder;
                    }
                case Wallpaper:
                    {
                        WallpaperViewHolder newHolder = WallpaperViewHolder.create(parent, WallpaperViewHolder.ItemStyle.Online, columns);
                        ViewUtils.setSize(newHolder.itemView, columns, null);
                        return newHolder;
                    }
            }
        }
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder)holder).recycle();
        }
        else if (holder instanceof WallpaperViewHolder) {
            ((WallpaperViewHolder)holder).recycle();
        }
        // Holder-specific cleanup runs before the base adapter's handling.
        super.onViewRecycled(holder);
    }

    private class ItemClickListener implements View.OnClickListener
    {
        private String name;
        private boolean selected;

        ItemClickListener(String n, boolean sel){
            name = n;
            selected = sel;
        }

        @Override
        public void onClick(View view) {
            // Only a ThemeAppActivity context can reach the fragment controller; any other
            // context, or a null type, makes the click do nothing.
            if (view != null) {
                if (view.getContext() instanceof ThemeAppActivity) {
                    if (itemType != null) {
                        // Here selected holds the product's free flag, so a free product records 0
                        // and a paid one records 1.
                        selectedPosition = !selected? 1 : 0;
                        ((ThemeAppActivity)view.getContext()).getFragmentController().openStoreDetail(itemType, name);
                    }
                }
            }
        }
    }
}
