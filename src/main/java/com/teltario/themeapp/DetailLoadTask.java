package com.teltario.themeapp;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.catalog.Product;
import app.support.FileUtils;
import app.theme.ThemePacks;

/**
 * Loads the product's previews off the main thread, as the current page does: from the local pack
 * when there is one, else the catalog's URLs, and hands them to the gallery. One load runs at a
 * time.
 */
class DetailLoadTask extends AsyncTask<Void, Void, List<String>> {
    private final ProductDetailPageActivity activity;
    private final Context context;
    private boolean remote;

    DetailLoadTask(ProductDetailPageActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        // Nothing is loaded before a product is bound, and a load already running is not repeated.
        if (activity.themeInfo.isEmpty() || !activity.loadingFlag.compareAndSet(false, true)) {
            cancel(false);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<String> doInBackground(Void... voids) {
        final ThemeProduct product = activity.themeInfo;
        final int orientation = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
        final boolean isTheme = product.getType() == Product.ProductType.Theme;
        remote = product.getThemeInfo() == null;
        final List<String> previews = remote
                ? (isTheme ? ThemePacks.instance.filterPreviews(context, product.getScreenshots(orientation))
                : product.getScreenshots(orientation))
                : ThemePacks.instance.getPreviews(context, FileUtils.findThemeFile(context, product.getPackageName()),
                orientation, isTheme);
        return previews == null ? new ArrayList<String>() : new ArrayList<>(previews);
    }

    @Override
    protected void onPostExecute(List<String> previews) {
        activity.loadingFlag.set(false);
        if (activity.isDestroyed()) {
            return;
        }
        activity.previewGallery.getGalleryAdapter().setData(previews, activity.themeInfo, remote,
                Math.max(activity.savedGalleryPosition, 0));
        activity.previewGallery.refresh();
    }
}
