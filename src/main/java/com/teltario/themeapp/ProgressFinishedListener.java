package com.teltario.themeapp;

import com.teltario.themeapp.ui.TextProgressBar;

/** When the download ends the buttons are drawn again; a failure also shows the error dialog. */
class ProgressFinishedListener implements TextProgressBar.ProgressStateListener {
    private final ProductDetailPageActivity activity;

    ProgressFinishedListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadFinished(boolean isSuccessful, int state) {
        if (!isSuccessful) {
            activity.showErrorDialog(state);
        }
        activity.updateUi();
    }

    @Override
    public void onNetworkWaiting() {
    }

    @Override
    public void onDownloading() {
    }
}
