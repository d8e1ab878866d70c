package com.teltario.themeapp;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import analytics.tracking.EventTracker;
import app.store.fragment.ThemeDialogFragment;

/**
 * Asks to delete the installed product, in the dialog the current detail page uses. A package
 * that the system installed (hasOtaFlag) is not offered for deletion.
 */
class DeleteClickListener implements View.OnClickListener {
    private final ProductDetailPageActivity activity;
    private final boolean hasOtaFlag;

    DeleteClickListener(ProductDetailPageActivity activity, boolean hasOtaFlag) {
        this.activity = activity;
        this.hasOtaFlag = hasOtaFlag;
    }

    @Override
    public void onClick(View v) {
        if (hasOtaFlag) {
            return;
        }
        final ThemeProduct product = activity.themeInfo;
        EventTracker.logDeleteProducts(product.getPackageName());
        final String tag = ThemeDialogFragment.DialogType.DELETE_THEME.name();
        final FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            ThemeDialogFragment.newInstance(ThemeDialogFragment.DialogType.DELETE_THEME,
                    product.getName(activity), 0, product.getPackageName()).show(fm, tag);
        }
    }
}
