/*
 * Stand-in for the in-app billing helper's exception (see IabHelper): carries the failed IabResult.
 */
package com.teltario.lib.purchase.iab;

public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
