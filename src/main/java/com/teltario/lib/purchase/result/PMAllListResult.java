/*
 * Bundles a device purchase-list result and a server SKU-list result under one overall result, so
 * callers can read both outcomes together. Either sub-result can be given to the constructor or
 * rebuilt later by the setters. Each setter replaces the stored object rather than updating it.
 */
package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.utils.PMError;

import java.util.List;

public class PMAllListResult extends PMResult {
    public PMIabPurchaseListResult mPMPurchaseResult;
    public PMSrvListResult mPMPmSrvResult;

    public PMAllListResult(boolean result, PMError error, List<String> m) {
        super(result, error, m);
    }

    public PMAllListResult(boolean result, PMError error, List<String> m, PMIabPurchaseListResult purchaseResult, PMSrvListResult srvResult) {
        super(result, error, m);
        mPMPurchaseResult = purchaseResult;
        mPMPmSrvResult = srvResult;
    }


    /**
     * The new device sub-result starts with an empty SKU list, because the three-argument
     * constructor passes null and the base class turns null into an empty list.
     */
    public void setIabResult(boolean result, PMError err, List<Purchase> purchaseList) {
        mPMPurchaseResult = new PMIabPurchaseListResult(result, err, purchaseList);
    }

    public void setIabResult(boolean result, PMError err, List<String> m, List<Purchase> purchaseList) {
        mPMPurchaseResult = new PMIabPurchaseListResult(result, err, m, purchaseList);
    }


    /**
     * The server time defaults to 0 when the caller has none.
     */
    public void setSrvResult(boolean result, PMError err, List<String> sku) {
        setSrvResult(result, err, sku, 0);
    }


    public void setSrvResult(boolean result, PMError err, List<String> sku, long time) {
        mPMPmSrvResult = new PMSrvListResult(result, time, err, sku);
    }
}
