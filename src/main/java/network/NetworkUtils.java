package network;

import android.content.Context;

import app.product.data.RemoteThemeData;

/**
 * Network state for callers without a context at hand, and the CDN path suffix that
 * RemoteThemeData appends to its host. The application calls init once at start.
 */
public final class NetworkUtils {
    private static volatile Context appContext;

    /**
     * Path under the CDN host when a test CDN is in use; empty for the release path, which makes
     * RemoteThemeData use its default base URL.
     */
    public static volatile String pathSuffix = "";

    private NetworkUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getPathSuffix() {
        return pathSuffix;
    }

    public static boolean isNetworkConnected(Context context) {
        return RemoteThemeData.isNetworkConnected(context);
    }

    /** Same as isNetworkConnected with the context given to init; false before init. */
    public static boolean isAvailable() {
        return isNetworkConnected(appContext);
    }

    /** Access to a test CDN, which keeps analytics off (AnalyticsSetup). */
    public static final class Access {
        private Access() {
        }

        public static boolean isAllowed() {
            return pathSuffix.length() > 0;
        }
    }
}
