// Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics): each hit goes to logcat.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "tracker 0x" + Integer.toHexString(configResId) + " hit " + params);
    }
}
