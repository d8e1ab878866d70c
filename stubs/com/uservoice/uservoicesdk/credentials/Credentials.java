/*
 * Stand-in for the UserVoice SDK's credentials holder: keeps the application context that the
 * SDK's services work in (SignedOkClient keeps its HTTP cache under its cache folder).
 */
package com.uservoice.uservoicesdk.credentials;

import android.content.Context;

public final class Credentials {
    private static Context sContext;

    private Credentials() {
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized Context getContext() {
        return sContext;
    }
}
