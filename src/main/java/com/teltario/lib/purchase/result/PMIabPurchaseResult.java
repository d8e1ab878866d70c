/*
 * Result of a single purchase flow: the Purchase plus a response code, which stays -1 unless the
 * second constructor sets it.
 */
package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.utils.PMError;

public class PMIabPurchaseResult extends PMResult {
    public Purchase mPurchase;
    public int mResponseCode = -1;

    public PMIabPurchaseResult(boolean result, PMError error, Purchase i) {
        super(result, error, null);
        mPurchase = i;
    }

    public PMIabPurchaseResult(IabResult iabResult, Purchase i, int responseCode) {
        // The base constructor runs with placeholder values first, and they are then overwritten
        // from the IabResult. A null IabResult gives a failure with a fixed code and message.
        super(false, null, null);
        if (iabResult != null) {
            mIsSuccess = iabResult.isSuccess();
            mError = new PMError(iabResult.getResponse(), iabResult.getMessage());
        } else {
            mIsSuccess = false;
            mError = new PMError(3587, "Something is null");
        }
        this.mPurchase = i;
        this.mResponseCode = responseCode;
    }
}
