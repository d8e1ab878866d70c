package com.teltario.themeapp.ui;

import android.view.View;

import app.support.ThemeIntents;

/**
 * Button of the theme pack row in MyThemeGridViewAdapter: the row stands for the installed theme
 * packs, so it opens the app's page of them (My Theme).
 */
class ThemePackClickListener implements View.OnClickListener {
    private final MyThemeGridViewAdapter adapter;

    ThemePackClickListener(MyThemeGridViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ThemeIntents.INSTANCE.openMyTheme(adapter.mActivity);
    }
}
