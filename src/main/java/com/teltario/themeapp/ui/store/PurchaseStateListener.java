package com.teltario.themeapp.ui.store;

import android.app.Activity;

import billing.PurchaseCache;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Refreshes the list page once billing has answered, so prices and owned items show.
 */
class PurchaseStateListener implements Function1<PurchaseCache, Unit> {
    private final ProductListContainerFragment container;

    PurchaseStateListener(ProductListContainerFragment container) {
        this.container = container;
    }

    @Override
    public Unit invoke(PurchaseCache cache) {
        Activity activity = container.getActivity();
        if (activity != null) {
            activity.runOnUiThread(container::refreshChildFragment);
        }
        return Unit.INSTANCE;
    }
}
