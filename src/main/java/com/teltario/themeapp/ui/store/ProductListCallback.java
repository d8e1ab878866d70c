package com.teltario.themeapp.ui.store;

import app.catalog.ProductList;
import app.listing.ProductListFragment2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands the products of a list, loaded from the catalog, to the list page.
 */
class ProductListCallback implements Function1<ProductList, Unit> {
    private final ProductListFragment2 view;

    ProductListCallback(ProductListFragment2 view) {
        this.view = view;
    }

    @Override
    public Unit invoke(ProductList products) {
        view.updateProducts(products);
        view.reloadAdapter();
        return Unit.INSTANCE;
    }
}
