/*
 * Wraps the purchases that Gson reads from the JSON key "result".
 */
package com.teltario.lib.cv.parse.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PurchasedList {

    @SerializedName("result")
    private ArrayList<Purchase> mPurchaseList;

    /**
     * Only deserialization sets this list, so an instance made with new, as PurchaseManager makes
     * on a non-OK response, returns null.
     */
    public ArrayList<Purchase> getList(){
        return mPurchaseList;
    }

    public void addPurchase(String sub){
        mPurchaseList.add(new Purchase(sub));
    }

    public void addPurchase(Purchase sub){
        mPurchaseList.add(sub);
    }
}
