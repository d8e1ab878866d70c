/*
 * Recomputes every limited-time theme's expiry job whenever this receiver gets a broadcast,
 * whatever the intent holds.
 */
package com.teltario.themeapp.limitedtimeoffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RescheduleRestoreReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        LimitedTimeOfferManager.rescheduleAllThemes(context);
    }
}
