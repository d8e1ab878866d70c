/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot run here. It answers
 * unpaid: setup fails with BILLING_UNAVAILABLE, the client is never ready and every query answers
 * BILLING_UNAVAILABLE with an empty list. Only a test may change the answer, through
 * BillingClient.answerForTest. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every client built here answers from the static test settings rather than from a store: setup,
 * flows and acknowledgements reply on the calling thread before returning, while the two queries
 * reply later on the main thread.
 */
public abstract class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** The answer every client gives. Unpaid unless a test sets another. */
    private static volatile int answerCode = BillingResponseCode.BILLING_UNAVAILABLE;
    private static volatile List<ProductDetails> storeProducts = Collections.emptyList();
    private static volatile List<Purchase> storePurchases = Collections.emptyList();

    /**
     * For tests only: the response code of setup, queries, flows and acknowledgements, the products
     * the store knows and the purchases the account holds (a launched flow answers with the
     * purchases of the launched product).
     */
    public static void answerForTest(int code, List<ProductDetails> products, List<Purchase> purchases) {
        answerCode = code;
        storeProducts = products == null ? Collections.<ProductDetails>emptyList() : new ArrayList<>(products);
        storePurchases = purchases == null ? Collections.<Purchase>emptyList() : new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Unlike the library, whose build() throws when no purchases listener has been set, this
         * build accepts a null listener; the context given to newBuilder is ignored.
         */
        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    /** Query answers arrive later on the main thread, as the library's do. */
    private static final class StandInClient extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        StandInClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            final int code = answerCode;
            ready = code == BillingResponseCode.OK;
            // The library reports setup later on the main thread; this stub calls the listener
            // before startConnection returns.
            stateListener.onBillingSetupFinished(new BillingResult(code));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            final int code = ready ? answerCode : BillingResponseCode.SERVICE_DISCONNECTED;
            if (code == BillingResponseCode.OK && listener != null) {
                final List<Purchase> bought = new ArrayList<>();
                for (Purchase purchase : storePurchases) {
                    if (purchase.getProducts().contains(params.getProductId())) {
                        bought.add(purchase);
                    }
                }
                // The library reports a purchase only after the user acts in the store screen;
                // this stub calls the listener before launchBillingFlow returns and ignores the
                // activity.
                listener.onPurchasesUpdated(new BillingResult(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : code), bought);
            }
            return new BillingResult(code);
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
            final boolean ok = ready && answerCode == BillingResponseCode.OK;
            final BillingResult result = new BillingResult(ready ? answerCode : BillingResponseCode.SERVICE_DISCONNECTED);
            final List<Purchase> found = ok ? new ArrayList<>(storePurchases) : new ArrayList<Purchase>();
            main.post(() -> responseListener.onQueryPurchasesResponse(result, found));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
            final List<ProductDetails> found = new ArrayList<>();
            if (ready && answerCode == BillingResponseCode.OK) {
                for (ProductDetails details : storeProducts) {
                    if (params.getProductIds().contains(details.getProductId())) {
                        found.add(details);
                    }
                }
            }
            final BillingResult result = new BillingResult(ready ? answerCode : BillingResponseCode.SERVICE_DISCONNECTED);
            main.post(() -> responseListener.onProductDetailsResponse(result, found));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(ready ? answerCode : BillingResponseCode.SERVICE_DISCONNECTED));
        }
    }
}
