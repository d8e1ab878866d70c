package com.teltario.themeapp;

import app.catalog.Product;

/**
 * Takes the catalog item found for the page's SKU, binds the local pack of the same package when
 * none is bound yet, and draws the page again.
 */
class ProductLoadCallback {
    private final ProductDetailPageActivity activity;

    ProductLoadCallback(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    void onProductLoaded(Product product) {
        if (product == null) {
            return;
        }
        activity.themeInfo.setThemeItem(product);
        if (activity.themeInfo.getThemeInfo() == null) {
            activity.loadPackageInfo(product.getPackageName());
        }
        activity.refreshLayout();
    }
}
