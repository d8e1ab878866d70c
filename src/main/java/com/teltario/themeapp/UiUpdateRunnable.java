/*
 * Asks ProductStatusHandler for the current product's status. When the callback answers, it saves
 * that status on the product and only then rebinds the page's buttons.
 */
package com.teltario.themeapp;

import com.teltario.themeapp.ui.detailpage.ProductStatusHandler;
import com.teltario.themeapp.ui.detailpage.StatusCallback;

/** Works out the product's state (download, install, price, purchase) and binds the buttons. */
class UiUpdateRunnable implements Runnable {
    private final ProductDetailPageActivity activity;

    UiUpdateRunnable(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProductStatusHandler.determineStatus(activity.themeInfo, new StatusCallback() {
            @Override
            public void onStatus(ProductStatusHandler.Status status) {
                activity.themeInfo.setPurchaseState(status);
                activity.bindButtons();
            }
        });
    }
}
