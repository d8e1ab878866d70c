/*
 * Defines shared result keys and error codes. Each code is paired with a readable message in the
 * MSG array, which is indexed by the code's value. Since the codes run from 0 to 17 with no gaps
 * and MSG lists the texts in the same order, MSG[code] gives the text for any defined code.
 */
package com.teltario.lib.cv;

public class CVResult {
    /**
     * The key values contain spaces, as in "error code", so lookups must use these constants
     * rather than retyped text.
     */
    public final static class KEY {
        public final static String NONE = "none";
        public final static String SUCCESS = "success";

        public final static String SAMPLE_PATH = "data sample path";

        /**
         * Keys for the parts of a downloaded data set: the whole set, its categories, items and
         * banners.
         */
        public final static String DATA_SET = "data set";
        public final static String CATEGORIES = "data categories";
        public final static String ITEMS = "data items";
        public final static String BANNERS = "data banners";

        /**
         * Keys for progress, an error code and a server status in a result.
         */
        public final static String PROGRESS = "progress";
        public final static String ERROR_CODE = "error code";
        public final static String SERVER_STATUS = "server code";
    }

    public final static class ERROR{
        /**
         * The values are consecutive from 0 to 17, which is what MSG relies on. A new code must
         * take the next value, and its text must be appended to MSG at the same position.
         */
        public final static class CODE{
            /**
             * 0 means no error, and MSG[0] is "none".
             */
            public final static int NONE = 0;
            public final static int SOCKET_TIME_OUT = 1;
            public final static int CONNECT_TIME_OUT = 2;
            public final static int SERVER_STATUS = 3;
            public final static int INCORRECT_SIZE = 4;
            public final static int SSL_UNVERIFY = 5;
            public final static int IO = 6;
            public final static int CANCEL = 7;
            public final static int ALREAFDY_EXIST = 8;
            public final static int IAB_ERROR = 9;
            public final static int UNKNOW_HOST = 10;
            public final static int NO_ROUTE_TO_HOST = 11;
            public final static int UNKNOW = 12;
            public final static int ENCRYPTO = 13;
            public final static int FileNotFound = 14;
            public final static int EndOfFile = 15;
            public final static int ObjectStream = 16;
            public final static int NO_OBJECT_TO_DOWNLOAD = 17;
        }
        /**
         * Messages for the codes above under the same names, except that the last one is
         * NoObjectToDownload while its code is NO_OBJECT_TO_DOWNLOAD.
         */
        public final static class CONTENT{
            public final static String NONE = "none";
            public final static String SOCKET_TIME_OUT = "socket time out";
            public final static String CONNECT_TIME_OUT = "connection time out";
            public final static String SERVER_STATUS = "server error status code";
            public final static String INCORRECT_SIZE = "download file size incorrect";
            public final static String SSL_UNVERIFY = "ssl unverification";
            public final static String IO = "io exception";
            public final static String CANCEL = "cancle action";
            public final static String ALREAFDY_EXIST = "file already exist";
            public final static String IAB_ERROR = "IAB error";
            public final static String UNKNOW_HOST = "unknow host";
            public final static String NO_ROUTE_TO_HOST = "no route to host";
            public final static String UNKNOW = "unknow";
            public final static String ENCRYPTO = "encrpyto error";
            public final static String FileNotFound = "file not found";
            public final static String EndOfFile = "error at the end of a file or stream during an input operation";
            public final static String ObjectStream = "the problem during serialization objects";
            public final static String NoObjectToDownload = "No object to download";
        }
        /**
         * Contains 18 entries in code order, so MSG[CODE.IO] is MSG[6], which is "io exception". A
         * value outside 0 to 17 throws ArrayIndexOutOfBoundsException.
         */
        public final static String MSG[] = { CONTENT.NONE, CONTENT.SOCKET_TIME_OUT,
                CONTENT.CONNECT_TIME_OUT, CONTENT.SERVER_STATUS, CONTENT.INCORRECT_SIZE, CONTENT.SSL_UNVERIFY,
                CONTENT.IO, CONTENT.CANCEL, CONTENT.ALREAFDY_EXIST, CONTENT.IAB_ERROR, CONTENT.UNKNOW_HOST, CONTENT.NO_ROUTE_TO_HOST,
                CONTENT.UNKNOW, CONTENT.ENCRYPTO,CONTENT.FileNotFound,CONTENT.EndOfFile,CONTENT.ObjectStream,CONTENT.NoObjectToDownload};
    }
}
