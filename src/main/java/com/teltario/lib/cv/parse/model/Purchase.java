/*
 * Holds one purchased item's SKU, read from the JSON key "sku".
 */
package com.teltario.lib.cv.parse.model;

import com.google.gson.annotations.SerializedName;

public class Purchase {
    @SerializedName("sku")
    private String mSku;

    public String getID(){
        return mSku;
    }

    public Purchase(String sku){
        mSku = sku;
    }
}
