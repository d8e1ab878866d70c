/*
 * Describes a purchase-manager error either as a numeric code plus a message, with matching
 * constant sets in CODE and MESSAGE, or as a raw JSON error string. The code and message fields
 * carry the Gson names errorCode and message, so Gson maps them to and from JSON under those keys.
 */
package com.teltario.lib.purchase.utils;

import com.google.gson.annotations.SerializedName;

public class PMError {
	public class CODE {
		/**
		 * RESULT_OK is 256, which lies outside the 0xe01 to 0xeff range used by the failure codes.
		 */
		public static final int RESULT_OK = 256;
        public static final int EMAIL_INVALID 			= 0xe01;
        public static final int HOST_INVALID 			= 0xe02;
        public static final int SOMETHING_NULL 			= 0xe03;
        public static final int DEPRECATED_METHOD		= 0xe04;
        public static final int NETWORK_FAIL			= 0xe05;
        public static final int IAB_FAIL			= 0xe06;
        public static final int UNDEF = 0xeff;
	}
	public class MESSAGE {
		public static final String RESULT_OK = "OK";
		public static final String EMAIL_INVALID = "Email not found";
		public static final String HOST_INVALID = "Host not found";
		public static final String SOMETHING_NULL = "Something is null";
		public static final String DEPRECATED_METHOD = "You use deprecated method.";
		public static final String NETWORK_FAIL = "Network connection fail.";
		public static final String IAB_FAIL = "IAB fail.";
		public static final String UNDEF = "Undefine error";
	}
	
	private static final String KEY_CODE = "errorCode";
	
	private static final String KEY_MESSAGE = "message";
	
	@SerializedName(KEY_CODE)
	public int mErrorCode = -1;
	
	@SerializedName(KEY_MESSAGE)
	public String mMessage = null;
	
	/**
	 * Set only by the String constructor. The int/String constructor leaves it null, while the
	 * String constructor leaves the code at -1 and the message null.
	 */
	public String mErrorJson;
	
	public PMError(int code, String message){
		mErrorCode = code;
		mMessage = message;
	}

	public PMError(String errorJson){
		mErrorJson = errorJson;
	}
}
