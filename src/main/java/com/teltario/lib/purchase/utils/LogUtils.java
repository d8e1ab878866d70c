/*
 * Wraps android.util.Log and prefixes every tag with PurchaseManager-, as in
 * PurchaseManager-PMUtils. Debug messages are emitted only when Constants.DEBUG is true; the other
 * levels are always emitted.
 */
package com.teltario.lib.purchase.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "PurchaseManager";

    public static void d(final String tag, final String str) {
        if (Constants.DEBUG) {
            Log.d(TAG + "-" + tag, str);
        }
    }

    public static void w(final String tag, final String str) {
        Log.w(TAG + "-" + tag, str);
    }
    
    public static void e(final String tag, final String str) {
        Log.e(TAG + "-" + tag, str);
    }
    
    public static void i(final String tag, final String str) {
        Log.i(TAG + "-" + tag, str);
    }
}
