package com.teltario.themeapp;

import android.view.View;

/** The offline page's retry button draws the page again. */
class RetryClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    RetryClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshLayout();
    }
}
