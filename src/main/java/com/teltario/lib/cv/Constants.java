/*
 * Gathers static configuration in one place. It holds a debug flag taken from the build type,
 * feature names, and file, folder and URL names. It also has test paths under external storage,
 * server timeouts derived from the download timeouts, and sizes and names for the download pools.
 * Most fields are constants, but the Download values are mutable statics.
 */
package com.teltario.lib.cv;

import android.os.Build;
import android.os.Environment;

public class Constants{
    /**
     * True only for "userdebug" builds, so "eng" and "user" builds both give false.
     */
    public final static boolean DEBUG = Build.TYPE.equals("userdebug") ? true : false;

    public final static boolean ENCRYPT_JSON = true;
    public final static String FEATURE_STANDBY = "asus.contentvendor.standby";
    public final static String FEATURE_TEST = "asus.contentvendor.test";
    /**
     * Worked out in long arithmetic: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms.
     */
    public final static long TWO_WEEK_MILIONSEC = 14L * 24L * 60L * 60L * 1000L;
    public final static String LOCALE_DEFAULT = "default";

    public final static class File {
        public final static String PREVIEW = "preview";
        public final static String SAMPLE = "sample";
        public final static String THUMBNAIL = "thumbnail";

        public final static String OLD_JSON = "old.json";
        public final static String DEFAULT_JSON = "default.json";
        public final static String PURCHASE_LIST = "purchaselist.json";
    }

    public final static class PathURL{
        public final static String INDEX_JSON = "index.json";
        public final static String INDEX_TEST_JSON = "index_test.json";
    }

    public final static class Folder {
        public final static String TEMP = "temp";
        public final static String DEFAULT = "default";
        /**
         * Joining this with a name, as in "/." + "temp", gives a path segment starting with a dot,
         * which Unix-like systems treat as hidden.
         */
        public final static String HideFolder = "/.";
    }

    public final static class HostURL {
        public final static String OFFICIAL_DEV_CDN_PREFIX = "http://cdn.example/Dev/App";
        public final static String OFFICIAL_REL_CDN_PREFIX = "http://cdn.example/Rel/App";

        public final static String MIS_CDN_TEST = "http://cdn-test.example";
    }

    public static class TEST{
        /**
         * Both paths are built once at class load from the external storage root and stay fixed
         * for the process.
         */
        public final static String PATH_TEST = Environment.getExternalStorageDirectory().getAbsolutePath() + "/A5U5TestCDN";
        public final static String PATH_STANDBY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/A5U5OfficialDevCDN";
    }

    public static class SERVER {
        private final static String HOST_PARSE = "https://store-iab.example";
        private final static String HOST_AZURE = "";
        public final static String HOST = HOST_AZURE;

        public final static boolean IS_VERIFY = true;

        private final static String API_GET_PURCHASE = "/getPurchased";
        private final static String API_VERIFY = "/verifyPurchase";

        /**
         * Public aliases for the private API paths.
         */
        public final static String GET_PURCHASE = API_GET_PURCHASE;
        public final static String VERIFY_PURCHASE = API_VERIFY;

        public final static String PARAM_SHA = "hash";

        //interval time from Download
        public final static int SOCKET_TIMEOUT = Download.SOCKET_TIMEOUT * 2;
        /**
         * Both SERVER timeouts are fixed at class init to twice the Download values, 3000 × 2 =
         * 6000 ms. Later changes to the non-final Download fields do not reach them.
         */
        public final static int CONNECT_TIMEOUT = Download.CONNECT_TIMEOUT * 2;

        public final static String DECODE = "UTF-8";
    }

    public static class Download{
        /**
         * 512 × 1024 = 524,288 bytes.
         */
        public final static int BUFFER_SIZE = 512 * 1024;
        public final static int MAX_RETRY_TIMES = 3;
        /**
         * Not final, so the value can change at runtime, but SERVER's timeouts keep the value
         * taken at class init.
         */
        public static int SOCKET_TIMEOUT = 3 * 1000; // milliseconds
        public static int CONNECT_TIMEOUT = 3 * 1000; // milliseconds

        /**
         * Each pool size pairs with the pool name of the same prefix below, for example JSON with
         * 1 and "[Download JSON]".
         */
        public static int JSON_POOL_SIZE = 1;
        public static int IMAGE_POOL_SIZE = 2;
        public static int BANNER_POOL_SIZE = 1;
        public static int CONTENT_POOL_SIZE = 3;

        public static String JSON_POOL_NAME = "[Download JSON]";
        public static String IMAGE_POOL_NAME = "[Download Image]";
        public static String BANNER_POOL_NAME = "[Download Banner]";
        public static String CONTENT_POOL_NAME = "[Download Content]";
    }
}
