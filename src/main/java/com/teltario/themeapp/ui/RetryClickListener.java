package com.teltario.themeapp.ui;

import android.view.View;

import app.catalog.Product;
import app.product.data.ProductRepository;

/**
 * Retry button of a failed download in MyThemeGridViewAdapter: starts the download of the package
 * again from its catalog entry, as the older My Themes list does; the pack is unzipped unless it
 * counts as updated.
 */
class RetryClickListener implements View.OnClickListener {
    private final String title;
    private final String packageName;
    private final int contentType;

    RetryClickListener(MyThemeGridViewAdapter adapter, String title, String version, String packageName, int contentType) {
        this.title = title;
        this.packageName = packageName;
        this.contentType = contentType;
    }

    @Override
    public void onClick(View v) {
        final Product product = ProductRepository.INSTANCE.findProductByPackageName(Product.ProductType.Theme, packageName);
        RetryListener.restart(v.getContext(), product == null ? null : product.getDownloadPath(), packageName, contentType,
                product == null ? "" : product.getSku(), Product.ProductType.Theme, title);
    }
}
