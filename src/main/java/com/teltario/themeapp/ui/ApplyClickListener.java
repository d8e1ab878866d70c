package com.teltario.themeapp.ui;

import android.view.View;

import app.support.ThemeApplier;

/**
 * Apply button of an installed theme in MyThemeGridViewAdapter: applies the package held in the
 * button's tag through the current apply path, with the theme's title on its progress dialog.
 */
class ApplyClickListener implements View.OnClickListener {
    private final MyThemeGridViewAdapter adapter;
    private final String title;

    ApplyClickListener(MyThemeGridViewAdapter adapter, String title) {
        this.adapter = adapter;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        new ThemeApplier(adapter.mActivity).applyThemeByPackage((String) v.getTag(), title, 1);
    }
}
