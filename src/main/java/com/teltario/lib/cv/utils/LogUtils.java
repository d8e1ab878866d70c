/*
 * Wraps android.util.Log so that each tag is prefixed with the ContentVendor class name and a
 * dash: tag "CVUtils" logs as "ContentVendor-CVUtils". Debug messages print only when
 * Constants.DEBUG is set, while info, warning and error messages always print.
 */
package com.teltario.lib.cv.utils;

import android.util.Log;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.ContentVendor;

public class LogUtils {

	private static final String TAG = ContentVendor.class.getSimpleName();

	public static void i(String tag, String msg) {
		Log.i(TAG + "-" + tag, msg);
	}

	public static void d(String tag, String msg) {
		if (Constants.DEBUG)
			Log.d(TAG + "-" + tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(TAG + "-" + tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG + "-" + tag, msg);
	}
}
