package com.teltario.themeapp;

import android.view.View;

import permission.PermissionManager;

/**
 * Starts the download; where storage access is missing it is asked for first, and the download
 * starts from the permission result (request code 4).
 */
class DownloadClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    DownloadClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!PermissionManager.getInstance(activity).hasPermission()) {
            activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            activity.downloadTheme();
            activity.updateUi();
        }
    }
}
