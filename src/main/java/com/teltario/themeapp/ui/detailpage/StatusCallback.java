package com.teltario.themeapp.ui.detailpage;

/**
 * Receives the state ProductStatusHandler works out for a product.
 */
public interface StatusCallback {
    void onStatus(ProductStatusHandler.Status status);
}
