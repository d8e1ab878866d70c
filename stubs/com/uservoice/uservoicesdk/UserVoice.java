/*
 * Stand-in for the UserVoice feedback SDK's entry class. The SDK's portal screens and its hosted
 * service are not here, so launching the portal only logs that it is unavailable. The SDK classes
 * in stubs/com/uservoice hold only the members the in-tree SDK files and the app call.
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;

import com.uservoice.uservoicesdk.util.LogUtils;

public final class UserVoice {
    private UserVoice() {
    }

    public static void launchUserVoice(Activity activity) {
        LogUtils.w("UserVoice", "Feedback portal is not available; nothing launched from " + activity.getClass().getName());
    }
}
