package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * App-local download, install, removal and apply events for the old detail page. An event about
 * the shown product reloads its local state and buttons; when its package is removed, a page
 * opened by package name closes.
 */
class ContentChangeReceiver extends BroadcastReceiver {
    private final ProductDetailPageActivity activity;

    ContentChangeReceiver(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ThemeProduct product = activity.themeInfo;
        final String action = intent.getAction();
        if ("com.teltario.themeapp.REMOVE_PACKAGE".equals(action)) {
            if (!TextUtils.equals(intent.getStringExtra("packageName"), product.getPackageName())) {
                return;
            }
            if (activity.fromPackageName) {
                activity.finish();
                return;
            }
        } else if (!"com.teltario.themeapp.THEME_APPLIED".equals(action)
                && !TextUtils.equals(intent.getStringExtra("downloadUrl"), product.getDownloadUrl())) {
            return;
        }
        product.setThemeInfo(null);
        product.setPackageInfo(null);
        activity.loadPackageInfo(product.getPackageName());
        activity.updateUi();
    }
}
