/*
 * Click handler that hides the detail page's mixed-theme tutorial view.
 */
package com.teltario.themeapp;

import android.view.View;

/** The mixed-theme tutorial's OK button hides the tutorial. */
class TutorialClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;

    TutorialClickListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // GONE, unlike INVISIBLE, also frees the space the tutorial took in the layout.
        activity.mixThemeTutorial.setVisibility(View.GONE);
    }
}
