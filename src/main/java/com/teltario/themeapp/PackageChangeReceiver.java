package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * System package events: when the shown package is added, replaced, changed or removed, the page
 * is drawn again.
 */
class PackageChangeReceiver extends BroadcastReceiver {
    private final ProductDetailPageActivity activity;

    PackageChangeReceiver(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (TextUtils.equals(packageName, activity.themeInfo.getPackageName())) {
            activity.refreshLayout();
        }
    }
}
