/*
 * Singleton that joins the APK theme packs from ThemeManager with the packs from
 * ThemeStorageManager into one array, APK packs first.
 */
package com.teltario.themeapp;

import android.app.Application;

public class UnifiedThemeManager {

    private static UnifiedThemeManager sInstance;
    private Application mApplication;
    private int mHashThemePacksApk = 0;
    private int mHashThemePacksZip = 0;
    private ThemePackInfo[] mCachedThemePackInfos = null;

    private UnifiedThemeManager(Application app) {
        mApplication = app;
    }

    public static final UnifiedThemeManager getInstance(Application app) {
        if (sInstance == null) {
            if (app != null) {
                sInstance = new UnifiedThemeManager(app);
            } else {
                throw new IllegalArgumentException(
                        "The application can not be null");
            }
        }
        return sInstance;
    }

    /**
     * ThemeManager must already exist, since getInstance(null) throws otherwise. Arrays use
     * identity hash codes, so the joined array is rebuilt only when either source returns a
     * different array instance, for example after its cache was cleared and reloaded; otherwise
     * the previous joined array is returned.
     */
    public ThemePackInfo[] getAllThemePackInfos() {
        ThemePackInfo[] themePacksApk = ThemeManager.getInstance(null).getThemePacks();
        ThemePackInfo[] themePacksZip = ThemeStorageManager.getInstance(null).getThemePacks();
        if (mHashThemePacksApk != themePacksApk.hashCode()
                || mHashThemePacksZip != themePacksZip.hashCode()) {
            mHashThemePacksApk = themePacksApk.hashCode();
            mHashThemePacksZip = themePacksZip.hashCode();
            mCachedThemePackInfos = 
                    new ThemePackInfo[themePacksApk.length + themePacksZip.length];
            System.arraycopy(themePacksApk, 0, mCachedThemePackInfos, 0, themePacksApk.length);
            System.arraycopy(themePacksZip, 0, mCachedThemePackInfos, themePacksApk.length, themePacksZip.length);
        }
        return mCachedThemePackInfos;
    }

}
