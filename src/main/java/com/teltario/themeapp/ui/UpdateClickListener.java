package com.teltario.themeapp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.Collections;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.product.data.ProductRepository;
import network.NetworkUtils;

/**
 * Update button of an installed theme in MyThemeGridViewAdapter, as the older My Themes list does
 * it: an APK pack is updated from the market, a zip pack is downloaded again from the catalog
 * entry of the package, which offers the newer version.
 */
class UpdateClickListener implements View.OnClickListener {
    private final MyThemeGridViewAdapter adapter;
    private final String packageName;
    private final String title;

    UpdateClickListener(MyThemeGridViewAdapter adapter, String packageName, String title, String version) {
        this.adapter = adapter;
        this.packageName = packageName;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        if (!NetworkUtils.isNetworkConnected(context)) {
            ThemeUtils.showToast(context, R.string.asus_theme_chooser_no_network_warning);
            return;
        }
        switch (ThemeUtils.getThemePackContentType(packageName)) {
            case 0:
                ThemeUtils.requestMarketDownload(adapter.mActivity, packageName);
                break;
            case 1:
                final Product product = ProductRepository.INSTANCE.findProductByPackageName(Product.ProductType.Theme, packageName);
                if (product != null && !TextUtils.isEmpty(product.getDownloadPath())) {
                    ContentDownloader.getInstance().startDownload(new DownloadInfo(packageName, product.getSku(),
                            Product.ProductType.Theme, title, 0, "", Collections.emptyList(), product.getDownloadPath()), true);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
