/*
 * On click, the listener reads the activity's current product and passes it to a new ThemeApplier.
 * Wallpaper products go to setWallpaper; every other type goes to applyThemeWithOptions with a
 * color taken from the product's cache tag.
 */
package com.teltario.themeapp;

import android.graphics.Color;
import android.view.View;

import app.catalog.Product;
import app.support.ThemeApplier;

/**
 * Applies the whole product through the current apply path: a theme with its options, a wallpaper
 * as the wallpaper.
 */
class ApplyAllClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    ApplyAllClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final ThemeProduct product = activity.themeInfo;
        final ThemeApplier applier = new ThemeApplier(activity);
        if (product.getType() == Product.ProductType.Wallpaper) {
            applier.setWallpaper(0, product.getPackageName(), product.getName(activity));
            return;
        }
        int color;
        // A tag such as "#FF0000" gives red. Any string that parseColor rejects falls back to
        // white.
        try {
            color = Color.parseColor(product.getCacheTag());
        } catch (RuntimeException e) {
            color = Color.WHITE;
        }
        applier.applyThemeWithOptions(product.getPackageName(), product.getSku(), product.getName(activity),
                0, false, color, product.getPrice());
    }
}
