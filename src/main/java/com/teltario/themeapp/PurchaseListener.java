package com.teltario.themeapp;

import com.teltario.lib.purchase.PurchaseManager;
import com.teltario.lib.purchase.iab.IabResult;

/**
 * Told by ThemePurchaseManager when billing setup has finished. The manager is null unless setup
 * succeeded.
 */
public interface PurchaseListener {
    void onSetupFinished(PurchaseManager purchaseManager, IabResult result);
}
