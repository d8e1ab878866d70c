/*
 * Adds a server time, 0 unless supplied, to the shared result. Its constructor takes the time
 * before the error.
 */
package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.utils.PMError;

import java.util.List;

public class PMSrvListResult extends PMResult {
    public long mTime = 0;

    public PMSrvListResult(boolean result,long time, PMError error, List<String> m) {
        super(result, error, m);
        mTime = time;
    }
}
