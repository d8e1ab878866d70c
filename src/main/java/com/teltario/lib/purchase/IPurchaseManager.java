package com.teltario.lib.purchase;

import android.app.Activity;
import android.content.Intent;

import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.result.PMAllListResult;
import com.teltario.lib.purchase.result.PMIabInvResult;
import com.teltario.lib.purchase.result.PMIabPurchaseListResult;
import com.teltario.lib.purchase.result.PMSrvListResult;
import com.teltario.lib.purchase.result.PMSrvVerifyResult;

import java.util.List;

/**
 * Purchase Manager functions
 */
interface IPurchaseManager {
    /**
     * To purchase a sku
     *
     * @param activity     {@link android.app.Activity}
     * @param sku          String, its ID
     * @param requestCode  int
     * @param listener     {@link PurchaseManager.OnIabPurchaseListener}
     * @param signCode     String
     * @param needDigest   boolean
     */
    void purchaseSKU(Activity activity,
                     String sku,
                     int requestCode,
                     PurchaseManager.OnIabPurchaseListener listener,
                     String signCode,
                     boolean needDigest);

    /**
     * To purchase a subscription sku
     *
     * @param activity         {@link android.app.Activity}
     * @param sku              String, its ID
     * @param requestCode      int
     * @param purchaseLintener {@link PurchaseManager.OnIabPurchaseListener}
     * @param signCode         String
     * @param needDigest       boolean
     */
    void subscriptionPurchaseSKU(Activity activity,
                                 String sku,
                                 int requestCode,
                                 PurchaseManager.OnIabPurchaseListener purchaseLintener,
                                 String signCode,
                                 boolean needDigest);

    /**
     * Verify Iab impurchased SKU to check its validity
     *
     * @param purchase {@link Purchase}
     * @param listener {@link PurchaseManager.OnIabPurchaseListener}
     * @return {@link PMSrvVerifyResult}
     */
    PMSrvVerifyResult verifyAIabPurchased(Purchase purchase, PurchaseManager.OnIabPurchaseListener listener);

    /**
     * Verify Iab impurchased SKU to check its validity
     *
     * @param purchase {@link Purchase}
     * @param listener {@link PurchaseManager.OnIabPurchaseListener}
     */
    void verifyAIabPurchasedAsync(Purchase purchase, PurchaseManager.OnIabPurchaseListener listener);

    /**
     * Get sku details result by sku list
     *
     * @param skuList a List composed of skus which wants to get detail information
     * @return {@link PMIabInvResult}
     */
    PMIabInvResult getIabSKUs(List<String> skuList);

    /**
     * Get sku details by sku list
     *
     * @param skuList  a List composed of skus which wants to get detail information
     * @param listener {@link PurchaseManager.OnInventoryQueryLintener}
     */
    void getIabSKUsAsync(List<String> skuList, PurchaseManager.OnInventoryQueryLintener listener);

    /**
     * To handle {@link Activity#onActivityResult} of Activity
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        {@link Intent}
     * @return boolean
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    ////////Server-side//////////

    /**
     * Get server purchased sku list
     *
     * @return {@link PMSrvListResult}
     */
    PMSrvListResult getServerPurchasedList();

    /**
     * Get server purchased sku list
     *
     * @param listener {@link PurchaseManager.OnServerPurchasedListGetListener}
     */
    void getServerPurchasedListAsync(PurchaseManager.OnServerPurchasedListGetListener listener);

    ////////Local-side//////////

    /**
     * Get purchased sku list on the device
     *
     * @return {@link PMIabPurchaseListResult}
     */
    @Deprecated
    PMIabPurchaseListResult getIabPurchasedList();

    /**
     * Get purchased sku list on the device
     *
     * @param listener {@link PurchaseManager.OnIabPurchasedListGetListener}
     */
    @Deprecated
    void getIabPurchasedListAsync(PurchaseManager.OnIabPurchasedListGetListener listener);

    /**
     * Get purchased Iab SKU list
     *
     * @return {@link PMAllListResult}
     */
    @Deprecated
    PMAllListResult getAllPurchasedList();

    /**
     * Get purchased Iab SKU list
     *
     * @param listener {@link PurchaseManager.OnAllPurchasedListGetListener}
     */
    @Deprecated
    void getAllPurchasedListAsync(PurchaseManager.OnAllPurchasedListGetListener listener);

    /**
     * Sync Iab purchased list to server
     *
     * @param iablist {@link Purchase} List
     */
    void syncIabPurchasedList2Server(List<Purchase> iablist);

    /**
     * Sync Iab purchased list to server
     *
     * @param iablist {@link Purchase} List
     */
    void syncIabPurchasedList2ServerAsync(List<Purchase> iablist);
}
