/*
 * Handles the detail page's buy button. It reads the product's SKU and looks up the billing
 * manager held by ThemePurchaseManager. When a manager is there, it starts a purchase of one unit,
 * and the page reacts to the result in the callback.
 */
package com.teltario.themeapp;

import android.view.View;

import com.teltario.lib.purchase.PurchaseManager;
import com.teltario.lib.purchase.result.PMIabPurchaseResult;
import com.teltario.themeapp.util.ThemeUtils;

/**
 * Buys the product through the page's billing manager; a completed purchase is recorded and the
 * download starts. Without billing only a message shows.
 */
class PurchaseClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    PurchaseClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String sku = activity.themeInfo.getSku();
        final PurchaseManager pm = ThemePurchaseManager.getExistingInstance().getPurchaseManager();
        if (pm == null) {
            ThemeUtils.showToast(activity, R.string.asus_theme_chooser_not_purchased);
            return;
        }
        pm.purchaseSKU(activity, sku, 1, new PurchaseManager.OnIabPurchaseListener() {
            @Override
            public void OnIabPurchase(PMIabPurchaseResult result) {
                // Three things must hold: a result, a success flag and a purchase object. Anything
                // less skips the recording and the download.
                if (result != null && result.mIsSuccess && result.mPurchase != null) {
                    // The SKU is recorded before the download starts and before updateUi runs.
                    ThemePurchaseManager.getExistingInstance().markPurchased(sku);
                    activity.downloadTheme();
                }
                // This runs on every result, successful or not.
                activity.updateUi();
            }
        }, "", false);
    }
}
