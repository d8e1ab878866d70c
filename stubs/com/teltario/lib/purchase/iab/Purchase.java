/*
 * Stand-in for the in-app billing helper's purchase (see IabHelper): the store's purchase JSON, its
 * signature and item type ("inapp" or "subs"), with the fields read from the JSON.
 */
package com.teltario.lib.purchase.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String mItemType;
    public final String mOriginalJson;
    public final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final int mPurchaseState;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        final JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId", null);
        mSku = o.optString("productId", null);
        mPurchaseState = o.optInt("purchaseState");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
