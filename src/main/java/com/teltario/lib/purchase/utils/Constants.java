/*
 * Holds the build-dependent debug flags and the constant values the purchase library shares:
 * storage directory name, timeouts, server endpoints, request parameter names, request types and
 * error codes. SERVER derives its timeouts and full endpoint URLs from the outer values when that
 * class is initialised.
 */
package com.teltario.lib.purchase.utils;

import android.os.Build;

import java.util.Locale;

public class Constants {
	/**
	 * True only on userdebug or eng builds, compared case-insensitively. It gates debug logging
	 * and stack trace printing.
	 */
	public static final boolean DEBUG = 	Build.TYPE.toLowerCase(Locale.ENGLISH).equals("userdebug") 
											|| Build.TYPE.toLowerCase(Locale.ENGLISH).equals("eng");
    public static final boolean DEBUG_IAB = DEBUG;

    public static final String PM_DIR = "pm";
	
	/**
	 * Not final, so SERVER's doubled timeouts take whatever these hold when SERVER is first
	 * initialised. Changes made after that do not reach them.
	 */
	public static int SOCKET_TIMEOUT = 3000;
	public static int CONNECT_TIMEOUT = 3000;
	public static int MAX_SPLIT_ITEMS = 10;
	// Restore data from server after 24hr.
	public static final long SERVER_RELOAD_PERIOD = 1000 * 60 * 60 * 24;
	// The date of Jan 01, 2015 in milliseconds
    public static final long DATE_20150101 = 1420041600000L;
    // The parameter that enable json encryption
	public static final boolean ENCRYPT_JSON = true;
    
    public static class SERVER {
		public static final String HOST = "https://purchase.example/api";
		private static final String HOST_AZURE = "https://purchase.example/api";
		public static final boolean IS_VERIFY = true;
		/**
		 * Twice the base value: 2 * 3000 = 6000 ms with the current defaults.
		 */
		public static final int SOCKET_TIMEOUT = 2 * Constants.SOCKET_TIMEOUT;
		public static final int CONNECT_TIMEOUT = 2 * Constants.CONNECT_TIMEOUT;
		public static final String DECODE = "UTF-8";
		public static final String API_VERIFY = "/verifyPurchase";
		public static final String API_GET_PURCHASE = "/getPurchased";
		public static final String PARAM_SHA = "hash";
		public static final String PARAM_SKU = "sku";
		public static final String PARAM_TS = "timestamp";
		public static final String PARAM_MAIL = "email";
		public static final String PARAM_APKVERSION = "apkVersion";
		public static final String PARAM_SDKVERSION = "sdkVersion";
		public static final String PARAM_PACKAGENAME = "packageName";
		public static final String PARAM_MODELNAME = "modelName";
		/**
		 * Plain concatenation of HOST and /verifyPurchase.
		 */
		public static final String VERIFY_PURCHASE = HOST + API_VERIFY;
		public static final String GET_PURCHASE = HOST + API_GET_PURCHASE;
		
		/**
		 * Request kinds for WWWPostConnection, whose post() builds a URL only for VERIFY and
		 * GET_LIST.
		 */
		public static class TYPE {
			public static final int NOT_DEF = 0;
			public static final int VERIFY = 1;
			public static final int VERIFY_AS_JSON = 2;
			public static final int GET_LIST = 3;
		}

		/**
		 * Setup errors sit at ERROR_SHIFT + n (for example CIF = 0xe001) and caught exceptions at
		 * EXCEPTION_SHIFT + n (for example IOE = 0xee02), so the two groups do not overlap.
		 */
		public class Error {
        	private static final int ERROR_SHIFT        	= 0xe000;
        	private static final int EXCEPTION_SHIFT     	= 0xee00;
            public static final int CIF 					= 0x1 + ERROR_SHIFT;        //Connection init fail
            public static final int TDE 					= 0x2 + ERROR_SHIFT;        //Type is not defined.
            public static final int UCE 					= 0x0 + EXCEPTION_SHIFT;    //Unknow connection error
            public static final int MURLE 					= 0x1 + EXCEPTION_SHIFT;	//Malformed URL exception
            public static final int IOE 					= 0x2 + EXCEPTION_SHIFT;	//I/O exception
            public static final int NSAE 					= 0x3 + EXCEPTION_SHIFT;	//NOT SUCH ALGORITHM EXCEPTION
            public static final int KME						= 0x4 + EXCEPTION_SHIFT;	//KEY MANAGEMENT EXCEPTION            
            public static final int NPE 					= 0x5 + EXCEPTION_SHIFT; 	//NULL POINTER EXCEPTION      	
        }
	}
}
