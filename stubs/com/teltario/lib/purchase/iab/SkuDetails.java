/*
 * Stand-in for the in-app billing helper's product details (see IabHelper): sku, price text and
 * price currency code.
 */
package com.teltario.lib.purchase.iab;

public class SkuDetails {
    public final String mSku;
    public final String mPrice;
    public final String mPriceCode;

    public SkuDetails(String sku, String price, String priceCode) {
        mSku = sku;
        mPrice = price;
        mPriceCode = priceCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCode() {
        return mPriceCode;
    }
}
