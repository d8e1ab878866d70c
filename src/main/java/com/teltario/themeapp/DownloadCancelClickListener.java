/*
 * Removes the download of the shown product, found by its download URL, from ContentDownloader. It
 * then redraws the buttons so the page no longer shows that download.
 */
package com.teltario.themeapp;

import android.view.View;

import com.teltario.themeapp.downloader.ContentDownloader;

/** Cancels the product's download and draws the buttons again. */
class DownloadCancelClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    DownloadCancelClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContentDownloader.getInstance().removeDownload(activity.themeInfo.getDownloadUrl());
        activity.updateUi();
    }
}
