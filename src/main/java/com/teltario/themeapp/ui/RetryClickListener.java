package com.teltario.themeapp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.teltario.themeapp.GridViewListSorter;
import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ContentPreferences;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.Collections;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.product.data.ProductRepository;
import network.NetworkUtils;

/**
 * Retry button of a failed download in MyThemeGridViewAdapter: starts the download of the package
 * again from its catalog entry, as the older My Themes list does; the pack is unzipped unless it
 * counts as updated.
 */
class RetryClickListener implements View.OnClickListener {
    private final MyThemeGridViewAdapter adapter;
    private final String title;
    private final String packageName;
    private final int contentType;

    RetryClickListener(MyThemeGridViewAdapter adapter, String title, String version, String packageName, int contentType) {
        this.adapter = adapter;
        this.title = title;
        this.packageName = packageName;
        this.contentType = contentType;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        final Product product = ProductRepository.INSTANCE.findProductByTitle(Product.ProductType.Theme, packageName);
        final String downloadUrl = product == null ? null : product.getDownloadPath();
        if (!NetworkUtils.isNetworkConnected(context)) {
            ThemeUtils.showToast(context, R.string.asus_theme_chooser_no_network_warning);
        } else if (!TextUtils.isEmpty(downloadUrl)) {
            final SharedPreferences sp = ContentPreferences.getRetryPref(context);
            if (sp.contains(downloadUrl)) {
                sp.edit().remove(downloadUrl).apply();
            }
            final boolean unZip = !GridViewListSorter.getInstance(adapter.application).isThemePackUpdated(packageName, contentType);
            ContentDownloader.getInstance().startDownload(new DownloadInfo(packageName, product.getSku(),
                    Product.ProductType.Theme, title, 0, "", Collections.emptyList(), downloadUrl), unZip);
        }
    }
}
