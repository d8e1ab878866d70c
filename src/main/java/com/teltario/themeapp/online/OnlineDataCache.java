/*
 * Maps online query results to files under the app's cache directory. Each Cache constant names a
 * subfolder of cacheDir/online, a QueryConditions picks its folder through its API, and its
 * toString gives the file name. clearCache empties one folder and then the common folder.
 */
package com.teltario.themeapp.online;

import android.content.Context;

import app.support.AppLog;

import java.io.File;

class OnlineDataCache {

    enum Cache {

        Theme(new File("online", "theme")),
        Wallpaper(new File("online", "wallpaper")),
        Common(new File("online", "common"));

        private File mPath;

        Cache(File path) {
            mPath = path;
        }

        public File getDir(Context context) {
            // A null context yields null, which the callers below treat as having no folder.
            return context == null ? null : new File(context.getCacheDir(), mPath.getPath());
        }
    }

    File getCacheFile(Context context, QueryConditions condition) {
        File dir = condition == null ? null : condition.getApi().getCache().getDir(context);

        // A failed mkdirs is only logged; the File is still returned.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            AppLog.debug(AppLog.LogTag.DynamicQuery, "Fail to create " + dir.getPath());
        }

        // Example: a ThemeList query with no adapter, no id, the default offset -1 and limit 0
        // maps to online/theme/ThemeList_0.
        return dir == null ? null : new File(dir, condition.toString());
    }

    void clearCache(Context context, Cache cache) {
        File dir = cache == null ? null : cache.getDir(context);
        AppLog.debug(AppLog.LogTag.DynamicQuery, "clearCache " + (dir == null ? "null" : dir.getPath()));

        if (dir != null && dir.exists()) {
            // Only the folder's direct entries are deleted. File.delete fails on a non-empty
            // subfolder, and that failure is only logged.
            for (File file : dir.listFiles()) {
                if (!file.delete()) {
                    AppLog.debug(AppLog.LogTag.DynamicQuery, "Fail to delete " + file.getPath());
                }
            }
        }

        // The common cache is always cleared as well
        File commonDir = Cache.Common.getDir(context);

        if (commonDir.exists()) {
            for (File file : commonDir.listFiles()) {
                if (!file.delete()) {
                    AppLog.debug(AppLog.LogTag.DynamicQuery, "Fail to delete " + file.getPath());
                }
            }
        }
    }

}
