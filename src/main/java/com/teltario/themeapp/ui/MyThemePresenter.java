/*
 * Picks the child of the My Themes page from storage access: the downloaded-themes list while
 * PermissionManager reports permission, else a notice page.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.catalog.Product.ProductType;
import app.product.DownloadedListFragment;
import app.product.ThemeTabFragment;
import app.store.fragment.NoAvailableFragment;
import permission.PermissionManager;

/**
 * Children of MyThemePageFragment: the downloaded themes, or a notice while storage access
 * is missing.
 */
class MyThemePresenter implements FragmentPresenter {
    private final Activity activity;

    MyThemePresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public FragmentStatus getDefaultStatus() {
        // Permission is read on each call, so the default follows the grant state at the moment
        // the page asks.
        return PermissionManager.getInstance(activity).hasPermission()
                ? MyThemePageFragment.MyThemeFragmentStatus.MY_THEME
                : MyThemePageFragment.MyThemeFragmentStatus.NO_STORAGE_PERMISSION;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        // Any status other than NO_STORAGE_PERMISSION, MY_THEME included, gets the downloaded list
        // for the Theme type.
        if (status == MyThemePageFragment.MyThemeFragmentStatus.NO_STORAGE_PERMISSION) {
            return new NoAvailableFragment();
        }
        return DownloadedListFragment.Companion.newInstance(ProductType.Theme, ThemeTabFragment.ThemeTab.Downloaded);
    }
}
