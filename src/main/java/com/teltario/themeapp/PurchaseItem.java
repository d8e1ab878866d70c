package com.teltario.themeapp;

/**
 * A priced SKU in the PurchaseCache, and whether it is owned.
 */
public class PurchaseItem {
    final String sku;
    public String mPrice;
    final String priceCode;
    public boolean purchased = false;

    PurchaseItem(PurchaseCache cache, String sku, String price, String priceCode) {
        this.sku = sku;
        this.mPrice = price;
        this.priceCode = priceCode;
    }
}
