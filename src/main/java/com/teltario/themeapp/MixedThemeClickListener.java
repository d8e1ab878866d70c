package com.teltario.themeapp;

import android.view.View;

/** Opens the mixed-theme dialog, which applies parts of the pack. */
class MixedThemeClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    MixedThemeClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMixedThemeDialog();
    }
}
