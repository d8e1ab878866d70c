/*
 * Carries a list of device purchases alongside the shared result fields. The purchase list
 * reference is stored as given, while the base class copies the SKU list.
 */
package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.utils.PMError;

import java.util.List;

public class PMIabPurchaseListResult extends PMResult {
    public List<Purchase> mPurchaseList;

    public PMIabPurchaseListResult(boolean result, PMError error, List<Purchase> l) {
        this(result, error, null, l);
    }

    public PMIabPurchaseListResult(boolean result, PMError error, List<String> m, List<Purchase> l) {
        super(result, error, m);
        mPurchaseList = l;
    }
}
