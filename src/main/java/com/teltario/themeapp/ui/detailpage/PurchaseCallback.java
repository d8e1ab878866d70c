package com.teltario.themeapp.ui.detailpage;

import com.teltario.lib.purchase.PurchaseManager;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.themeapp.PurchaseItem;
import com.teltario.themeapp.PurchaseListener;
import com.teltario.themeapp.ThemePurchaseManager;

/**
 * Answers a paid product's state once the purchases are queried: Purchased when the SKU is
 * owned, Buy when it is not, and Illegal when billing could not be set up.
 */
class PurchaseCallback implements PurchaseListener {
    private final String sku;
    private final String price;
    private final StatusCallback callback;

    PurchaseCallback(String sku, String price, StatusCallback callback) {
        this.sku = sku;
        this.price = price;
        this.callback = callback;
    }

    @Override
    public void onSetupFinished(PurchaseManager purchaseManager, IabResult result) {
        if (purchaseManager == null) {
            callback.onStatus(ProductStatusHandler.Status.Illegal);
            return;
        }
        final PurchaseItem item = ThemePurchaseManager.getExistingInstance().getPurchaseCache().getItem(sku);
        callback.onStatus(item != null && item.purchased ? ProductStatusHandler.Status.Purchased
                : ProductStatusHandler.Status.Buy);
    }
}
