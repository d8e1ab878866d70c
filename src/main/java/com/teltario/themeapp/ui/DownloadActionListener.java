package com.teltario.themeapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teltario.themeapp.MyThemeChooserGridAdapter.Item;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ContentPreferences;

/**
 * Delete button of a waiting or failed wallpaper download in MyWallpaperAdapter: drops the row and
 * the download, as the older My Themes list does.
 */
class DownloadActionListener implements View.OnClickListener {
    private final MyWallpaperAdapter adapter;
    private final int position;
    private final long downloadId;

    DownloadActionListener(MyWallpaperAdapter adapter, int position, long downloadId) {
        this.adapter = adapter;
        this.position = position;
        this.downloadId = downloadId;
    }

    @Override
    public void onClick(View v) {
        // The row leaves the list; a package it hid under the same name is shown again first, so
        // removeItem does not count it twice.
        final Item item = adapter.items.get(position);
        if (item instanceof MyThemeItem) {
            final String packageName = ((MyThemeItem) item).getThemePackInfo().getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                adapter.clearPackageFlag(packageName);
            }
        }
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();

        final Context context = v.getContext();
        final String downloadUrl = ContentDownloader.getInstance().cancelDownload(downloadId);
        final SharedPreferences sp = ContentPreferences.getRetryPref(context);
        if (downloadUrl != null && sp.contains(downloadUrl)) {
            sp.edit().remove(downloadUrl).apply();
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED"));
    }
}
