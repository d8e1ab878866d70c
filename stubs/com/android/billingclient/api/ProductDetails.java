/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which cannot run here. It answers
 * unpaid: setup fails with BILLING_UNAVAILABLE, the client is never ready and every query answers
 * BILLING_UNAVAILABLE with an empty list. Only a test may change the answer, through
 * BillingClient.answerForTest. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Product details read from their JSON text (productId, oneTimePurchaseOfferDetails.{priceCurrencyCode,formattedPrice}). */
public final class ProductDetails {
    private final String jsonString;
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        final JSONObject json = new JSONObject(jsonString);
        this.productId = json.optString("productId");
        final JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        this.oneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String priceCurrencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.priceCurrencyCode = json.optString("priceCurrencyCode");
            this.formattedPrice = json.optString("formattedPrice");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
