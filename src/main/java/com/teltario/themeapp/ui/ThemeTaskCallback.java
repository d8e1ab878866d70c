/*
 * Delivers a finished ThemeListTask result to ThirdPartyFragment. The list goes into the
 * fragment's presenter first, and then the fragment shows its default page, which the presenter
 * picks from that list.
 */
package com.teltario.themeapp.ui;

import com.teltario.themeapp.ThemePackInfo;

import java.util.List;

import app.support.ProgressTask;

/**
 * Hands the themes ThemeListTask found to ThirdPartyFragment's presenter and shows the page
 * that fits them.
 */
class ThemeTaskCallback implements ProgressTask.ResultCallback {
    private final ThirdPartyFragment fragment;

    ThemeTaskCallback(ThirdPartyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object result, ProgressTask task) {
        // When the presenter is any other type, the result is dropped and the page stays as it is.
        FragmentPresenter presenter = fragment.fragmentFactory;
        if (presenter instanceof ThirdPartyPresenter) {
            ((ThirdPartyPresenter) presenter).setItems((List<ThemePackInfo>) result);
            fragment.showDefaultStatus();
        }
    }
}
