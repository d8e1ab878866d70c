/*
 * Picks the child of the My Wallpapers page from storage access: the downloaded-wallpapers list
 * while PermissionManager reports permission, else a notice page.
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
 * Children of MyWallpaperPageFragment: the downloaded wallpapers, or a notice while storage access
 * is missing.
 */
class MyWallpaperPresenter implements FragmentPresenter {
    private final Activity activity;

    MyWallpaperPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public FragmentStatus getDefaultStatus() {
        // Permission is read on each call, so the default follows the grant state at the moment
        // the page asks.
        return PermissionManager.getInstance(activity).hasPermission()
                ? MyWallpaperPageFragment.MyWallpaperFragmentStatus.MY_WALLPAPER
                : MyWallpaperPageFragment.MyWallpaperFragmentStatus.NO_STORAGE_PERMISSION;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        // Any status other than NO_STORAGE_PERMISSION, MY_WALLPAPER included, gets the downloaded
        // list for the Wallpaper type.
        if (status == MyWallpaperPageFragment.MyWallpaperFragmentStatus.NO_STORAGE_PERMISSION) {
            return new NoAvailableFragment();
        }
        return DownloadedListFragment.Companion.newInstance(ProductType.Wallpaper, ThemeTabFragment.ThemeTab.Downloaded);
    }
}
