/*
 * Stand-in for the UserVoice SDK's log helper: writes to logcat.
 */
package com.uservoice.uservoicesdk.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }
}
