/*
 * Maps a grid theme entry to an integer status code for its action button. The checks run in a
 * fixed priority order: installed (applied or not), downloading, free, no download URL, already
 * purchased, and finally a default code for everything else.
 */
package com.teltario.themeapp;

import android.text.TextUtils;

import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ThemeUtils;

public class AllThemeButtonStatus {
    public int getStatus(ThemeNetData gridItemData,
                         PurchaseManager.IabThemeItemList.IabThemeItem pItem) {
        // A missing entry short-circuits to its own code before any lookup.
        if (gridItemData == null) {
            return 12;
        }

        String gridItemPkgName = gridItemData.getPkgName();
        ThemePackInfo gridItemThemePackInfo =
                ThemeUtils.getInstalledThemePack(gridItemPkgName);
        if (gridItemThemePackInfo != null) {
            ThemeManager tm = ThemeManager.getInstance(null);
            ThemeStorageManager tsm = ThemeStorageManager.getInstance(null);

            boolean isApplied = false;
            // When the storage manager reports an applied theme, it decides whether this package
            // is active; otherwise ThemeManager is asked.
            if (tsm.isThemeApplied()) {
                isApplied = tsm.isThemeApplying(gridItemPkgName);
            } else {
                isApplied = tm.isThemeApplying(gridItemPkgName);
            }

            return isApplied ? 2 : 1;
        } else if (ContentDownloader.getInstance().isDownloading(
                gridItemData.getDownloadUrl())) {
            return 7;
        }else if (!gridItemData.isPriced()) {
            return 3;
        } else if(TextUtils.isEmpty(gridItemData.getDownloadUrl())) {
            return 9;
        } else if (pItem != null && pItem.isPurchased()) {
            return 11;
        }else {
            return 4;
        }
    }
}
