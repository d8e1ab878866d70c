package com.teltario.themeapp.ui;

import android.view.View;

import com.teltario.themeapp.ProductDetailPageActivity;

import app.catalog.Product;

/**
 * Image of a theme in MyThemeGridViewAdapter: opens the detail page of its package.
 */
class ItemClickListener implements View.OnClickListener {
    private final MyThemeGridViewAdapter adapter;
    private final String packageName;

    ItemClickListener(MyThemeGridViewAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        ProductDetailPageActivity.start(adapter.mActivity, packageName, Product.ProductType.Theme);
    }
}
