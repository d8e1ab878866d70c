/*
 * Maps a theme pack to an integer button status using the shared theme list, the content
 * downloader and the theme and storage managers. A download in progress is checked first and wins;
 * otherwise the pack is compared with the applied and current themes. A null pack or a missing
 * theme list skips every check and yields 1. The nested callback class is a plain holder for a
 * status and an update flag.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.text.TextUtils;

import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;

public class MyThemeButtonStatus {
    private Application mApplication;

    public MyThemeButtonStatus(Application application) {
        mApplication = application;
    }

    public int getStatus(ThemePackInfo themePackInfo) {
        // Result when none of the rules below match.
        int status = 1;
        String packageName = themePackInfo != null ? themePackInfo.getPackageName() : null;
        ThemeList themeList = ThemeListManager.getInstance().getThemeList();
        ThemeNetData themeData = themeList != null ? themeList.getDataByPackageName(packageName) : null;
        GridViewListSorter sorter;

        if(themePackInfo != null && themeList != null) {
            sorter = GridViewListSorter.getInstance(mApplication);
            // Returns 7 at once while the pack's URL is downloading. This check runs only when the
            // sorter reports no update for the pack and the list has data for it.
            if(!sorter.isThemePackUpdated(packageName, themePackInfo.getContentType()) && themeData != null){
                String downloadUrl = themeData.getDownloadUrl();

                // Theme is still being downloaded
                if(ContentDownloader.getInstance().isDownloading(downloadUrl)){
                    return 7;
                }
            }

            ThemeManager manager = ThemeManager.getInstance(null);
            ThemeStorageManager storageManager = ThemeStorageManager.getInstance(null);
            String currentThemePackName = manager.getCurrentThemePackName();
            // The default theme pack gets 0 only when no theme pack name is current and storage
            // records nothing applied; this branch never yields 2.
            if (packageName.equals("com.teltario.res.defaulttheme")) {
                if (TextUtils.isEmpty(currentThemePackName) && !storageManager.isThemeApplied()) {
                    status = 0;
                }
            }
            else {
                String appliedPackageName = storageManager.getAppliedTheme();
                // Any other pack gets 2 if storage names it as applied, or if it is the current
                // pack while storage records nothing applied.
                if (TextUtils.equals(appliedPackageName, packageName)) {
                    status = 2;
                } else if (TextUtils.equals(manager.getCurrentThemePackName(), packageName) && !storageManager.isThemeApplied()) {
                    status = 2;
                }
            }
        }

        return status;
    }

    public static class MyThemeItemStatusCallback {
        public int mStatus;
        public boolean mIsUpdate;
    }
}
