/*
 * Handles the end of billing setup. While holding ThemePurchaseManager's instance lock, it stores
 * the result, sets the status to done or failed and flags the manager as initialized. It then
 * takes the listeners queued so far and calls them with the manager and the result.
 */
package com.teltario.themeapp;

import com.teltario.lib.purchase.PurchaseManager;
import com.teltario.lib.purchase.iab.IabResult;

import java.util.ArrayList;

/**
 * Records the billing setup result on ThemePurchaseManager and tells the listeners queued while
 * setup ran, outside the lock.
 */
class PurchaseSetupListener implements PurchaseManager.OnIabSetupListener {
    private final ThemePurchaseManager manager;

    PurchaseSetupListener(ThemePurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void OnIabSetup(IabResult result) {
        final ArrayList<PurchaseListener> listeners = new ArrayList<>();
        synchronized (ThemePurchaseManager.instanceLock) {
            manager.setupResult = result;
            // A null result counts as a failed setup.
            manager.setupStatus = result != null && result.isSuccess()
                    ? ThemePurchaseManager$SetupStatus.SETUP_DONE : ThemePurchaseManager$SetupStatus.SETUP_FAIL;
            manager.initialized = true;
            // The queue is copied and then cleared under the lock, so each queued listener is
            // handed to this call once.
            listeners.addAll(manager.mListeners);
            manager.mListeners.clear();
        }
        manager.notifyListeners(listeners, manager.getPurchaseManager(), result);
    }
}
