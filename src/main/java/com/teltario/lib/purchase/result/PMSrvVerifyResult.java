/*
 * Server verification outcome for one purchase, reusing the purchase-result shape with the
 * response code left at -1.
 */
package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.utils.PMError;

public class PMSrvVerifyResult extends PMIabPurchaseResult {
    public PMSrvVerifyResult(boolean result, PMError error, Purchase i) {
        super(result, error, i);
    }
}
