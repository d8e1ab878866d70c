/*
 * Restarts a failed wallpaper download from its net info. The static restart holds the steps and
 * is shared with RetryClickListener for themes: it checks the network first, then clears the URL's
 * retry record and queues the download with ContentDownloader.
 */
package com.teltario.themeapp.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.teltario.themeapp.GridViewListSorter;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemePackNetInfo;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ContentPreferences;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.Collections;

import app.catalog.Product;
import app.download.DownloadInfo;
import network.NetworkUtils;

/**
 * Retry button of a failed wallpaper download in MyWallpaperAdapter: starts the download again, as
 * the older My Themes list does.
 */
class RetryListener implements View.OnClickListener {
    private final MyWallpaperAdapter adapter;
    private final ThemePackNetInfo theme;

    RetryListener(MyWallpaperAdapter adapter, ThemePackNetInfo theme) {
        this.adapter = adapter;
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        // Passes an empty SKU and a null product type.
        restart(v.getContext(), theme.getDownloadUrl(), theme.getPackageName(), theme.getContentType(), "", null, theme.getName());
    }

    /** Starts a failed download again, unzipped unless the pack counts as updated; shared with RetryClickListener. */
    static void restart(Context context, String downloadUrl, String packageName, int contentType, String sku,
            Product.ProductType type, String title) {
        // With no network, only a toast shows, and nothing is cleared or queued.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ThemeUtils.showToast(context, R.string.asus_theme_chooser_no_network_warning);
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            final SharedPreferences sp = ContentPreferences.getRetryPref(context);
            // Removing this URL's entry from the retry preferences resets its retry record before
            // the new attempt.
            if (sp.contains(downloadUrl)) {
                sp.edit().remove(downloadUrl).apply();
            }
            // A pack that GridViewListSorter reports as updated is downloaded without unzipping,
            // and any other pack is unzipped.
            final boolean unZip = !GridViewListSorter.getInstance((Application) context.getApplicationContext())
                    .isThemePackUpdated(packageName, contentType);
            ContentDownloader.getInstance().startDownload(new DownloadInfo(packageName, sku, type, title, 0, "",
                    Collections.emptyList(), downloadUrl), unZip);
        }
    }
}
