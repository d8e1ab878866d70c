package callback;

import app.catalog.ProductList;

/**
 * Callbacks of the older detail page's product lookups.
 */
public interface ProductCallbacks {

    /** Receives the products similar to the page's product; null when its catalog is not loaded. */
    interface OnProductInfoLoaded {
        void onProductInfoLoaded(ProductList info);
    }
}
