/*
 * Stand-in for the in-app billing v3 helper (IabHelper and its listeners), a billing client that
 * cannot run here. It answers unpaid: setup reports BILLING_UNAVAILABLE and never completes, queries
 * find nothing, and a purchase flow ends with BILLING_UNAVAILABLE and no purchase. Listeners are
 * called later on the main thread, as the helper's are. Only the members the app calls are here;
 * lib.cv and lib.purchase both use this one copy.
 */
package com.teltario.lib.purchase.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    /** Stays false: billing is never set up. */
    public boolean mSetupDone = false;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** Thrown when another asynchronous operation is running; never thrown here. */
    public static class IabAsyncInProgressException extends RuntimeException {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (listener != null) {
            mMain.post(() -> listener.onIabSetupFinished(unavailable()));
        }
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        return new Inventory();
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        if (listener != null) {
            mMain.post(() -> listener.onQueryInventoryFinished(unavailable(), new Inventory()));
        }
    }

    /** Adds the owned purchases of the given type to inv; none here. Returns the response code. */
    public int queryPurchases(Inventory inv, String itemType) {
        return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            mMain.post(() -> listener.onIabPurchaseFinished(unavailable(), null));
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, requestCode, listener, extraData);
    }

    /** No purchase flow is ever pending, so no activity result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mMain.removeCallbacksAndMessages(null);
    }

    public void disposeWhenFinished() {
        dispose();
    }
}
