package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.utils.PMError;

import java.util.ArrayList;
import java.util.List;

public class PMResult {
    // Is function success
    public boolean mIsSuccess = false;
    // Error object
    public PMError mError = null;
    /**
     * List of SKU, input as parameter for getting result or returned list
     */
    public List<String> mSkuList;

    /**
     * The SKU list is copied, so later changes to the caller's list are not seen. Null becomes an
     * empty list, so mSkuList is never null here.
     */
    public PMResult(boolean result, PMError error, List<String> m) {
        mIsSuccess = result;
        mError = error;
        mSkuList = (m != null) ? new ArrayList<String>(m) : new ArrayList<String>();
    }
}
