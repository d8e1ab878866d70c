package com.teltario.themeapp;

import com.teltario.lib.purchase.PurchaseManager;
import com.teltario.lib.purchase.iab.IabResult;

import app.support.AppLog;

/**
 * After the purchases are queried the page's buttons are drawn again, so an owned product shows
 * as purchased.
 */
class PurchaseCheckListener implements PurchaseListener {
    private final ProductDetailPageActivity activity;
    private final boolean isAppStartUp;

    PurchaseCheckListener(ProductDetailPageActivity activity, boolean isAppStartUp) {
        this.activity = activity;
        this.isAppStartUp = isAppStartUp;
    }

    @Override
    public void onSetupFinished(PurchaseManager purchaseManager, IabResult result) {
        AppLog.debug(AppLog.LogTag.DetailPage, "Purchases checked (start up " + isAppStartUp + "): " + result);
        activity.updateUi();
    }
}
