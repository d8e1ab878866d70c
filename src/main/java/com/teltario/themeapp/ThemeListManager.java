/*
 * Keeps the downloaded theme catalog and its market banners in a local database, and stores the
 * list's version, locale and IP locale in a private SharedPreferences file. It serves them back as
 * one ThemeList. createInstance must run first, because getInstance otherwise returns null.
 * getThemeList rebuilds the list from database rows only when no cached copy exists, and
 * createThemeList and updateThemeList drop that cache so the next read sees their writes. The
 * three list methods are synchronized on the single instance, so a rebuild cannot interleave with
 * a write.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.themeapp.contentprovider.ThemeDatabase;
import com.teltario.themeapp.downloader.MarketBannerData;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;

import java.util.ArrayList;
import java.util.Locale;

public class ThemeListManager {
    public static final String THEME_LIST_PREFERENCES = "themeListPreferences";
    public static final String THEME_LIST_IP_LOCALE = "themeListIpLocale";
    public static final String THEME_LIST_LOCALE = "themeListLocale";
    public static final String THEME_LIST_VERSION = "themeListVersion";

    /**
     * Seven days in milliseconds: 3600 × 1000 × 24 × 7 = 604,800,000. This is computed in int
     * arithmetic, fits below Integer.MAX_VALUE, and is then widened to long.
     */
    public static final long NEW_TAG_LIFE_SPAN = 3600 * 1000 * 24 * 7; // life span of new tag is one week

    private SharedPreferences mSettings;
    private ThemeDatabase mThemeDatabase;
    /**
     * Result shared by getThemeList; callers receive this same instance until a write clears it.
     */
    private ThemeList mCachedThemeList = null;
    private static ThemeListManager sThemeListManager;

    private ThemeListManager(Application application) {

        mSettings = application.getSharedPreferences(THEME_LIST_PREFERENCES, Context.MODE_PRIVATE);
        mThemeDatabase = new ThemeDatabase(application);
    }

    /**
     * Each call replaces the singleton with a fresh instance that has an empty cache.
     */
    public static void createInstance(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("The application can not be null");
        }
        sThemeListManager = new ThemeListManager(application);
    }

    public static ThemeListManager getInstance() {
        return sThemeListManager;
    }

    /**
     * Null or empty values are skipped, so the stored value for that key stays as it was; apply
     * writes asynchronously.
     */
    private void setSharedPreference(String version, String locale, String ipLocale) {
        SharedPreferences.Editor editor = mSettings.edit();
        
        if (!TextUtils.isEmpty(version)) {
            editor.putString(THEME_LIST_VERSION, version);
        }
        
        if (!TextUtils.isEmpty(locale)) {
            editor.putString(THEME_LIST_LOCALE, locale);
        }
        
        if (!TextUtils.isEmpty(ipLocale)) {
            editor.putString(THEME_LIST_IP_LOCALE, ipLocale);
        }
        
        editor.apply();
    }

    /**
     * Maps the current row of a theme cursor to a ThemeNetData, or returns null for a null cursor.
     * Integer flags count as true above 0; for example, a price of 0 gives a free theme and a
     * price of 5 a paid one.
     */
    private ThemeNetData cursorToThemeNetData(Cursor cursor) {
        ThemeNetData theme = null;
        
        if (cursor != null) {
            String packageName = "";
            int versionCode = ThemeDatabase.getIntFromCursor(cursor, "version_code");
            String version = "";
            String size = "";
            String supportScreens = null;
            String supportApps = null;
            String resourceVendor = "";
            int isPublishInt = 0;
            boolean isPublish = false;
            int feature = ThemeDatabase.getIntFromCursor(cursor, "feature");
            int isHotInt = 0;
            boolean isHot = false;
            int priceInt = 0;
            boolean isPaid = false;
            String cover = "";
            String[] previewArray = {""};
            String downloadUrl = "";
            long expire_date = ThemeDatabase.getLongFromCursor(cursor, "expire_date");
            long publish_date = ThemeDatabase.getLongFromCursor(cursor, "publish_date");
            String device = "";
            String default_price = "";
            String original_prices = "";
            String designId = "";
            int appVersion = ThemeDatabase.getIntFromCursor(cursor, "app_version");
            long validTime = ThemeDatabase.getLongFromCursor(cursor, "valid_time");
            long dueTimeMillis = 0;
            boolean autoRenew = false;
            String name = "";
            String description = "";
            String author = "";

            ThemeNetData.FreePeriod freePeriod;
            long freeStart = ThemeDatabase.getLongFromCursor(cursor, "free_start");
            long freeEnd = ThemeDatabase.getLongFromCursor(cursor, "free_end");
            freePeriod = new ThemeNetData.FreePeriod(freeStart, freeEnd);

            isPublishInt = ThemeDatabase.getIntFromCursor(cursor, "isPublished");
            if (isPublishInt > 0) {
                isPublish = true;
            }

            isHotInt = ThemeDatabase.getIntFromCursor(cursor, "is_hot");
            if (isHotInt > 0) {
                isHot = true;
            }

            priceInt = ThemeDatabase.getIntFromCursor(cursor, "price");
            if (priceInt > 0) { // have price
                isPaid = true;
            }

            supportScreens = ThemeDatabase.getStringFromCursor(cursor, "support_screens");
            int screen = 0;
            // An empty support_screens value gives 0; a non-numeric one makes Integer.valueOf
            // throw NumberFormatException.
            if (!TextUtils.isEmpty(supportScreens)) {
                screen = Integer.valueOf(supportScreens);
            }
            packageName = ThemeDatabase.getStringFromCursor(cursor, "package_name");
            // The previews live in their own table, one row per preview in tag order.
            Cursor previewCursor = TextUtils.isEmpty(packageName) ? null : mThemeDatabase.queryPreviewsByTheme(packageName);
            // Without a package name no query runs, and the preview array keeps its one-element
            // default.
            if (previewCursor != null) {
                ArrayList<String> previews = new ArrayList<>();
                while (previewCursor.moveToNext()) {
                    previews.add(ThemeDatabase.getStringFromCursor(previewCursor, ThemeDatabase.THEME_PREVIEW_URL));
                }
                previewCursor.close();
                // When the query returns no rows, the one-element default is kept, so previewArray
                // always has at least one entry.
                if (!previews.isEmpty()) {
                    previewArray = previews.toArray(new String[0]);
                }
            }
            name = ThemeDatabase.getStringFromCursor(cursor, "name");
            description = ThemeDatabase.getStringFromCursor(cursor, "desc");
            cover = ThemeDatabase.getStringFromCursor(cursor, "cover");
            author = ThemeDatabase.getStringFromCursor(cursor, "author");
            String authorEmail = ThemeDatabase.getStringFromCursor(cursor, "author_email");
            version = ThemeDatabase.getStringFromCursor(cursor, "version");
            size = ThemeDatabase.getStringFromCursor(cursor, "size");
            downloadUrl = ThemeDatabase.getStringFromCursor(cursor, "download_url");
            resourceVendor = ThemeDatabase.getStringFromCursor(cursor, "resource_vendor");
            device = ThemeDatabase.getStringFromCursor(cursor, "available_device");
            supportApps = ThemeDatabase.getStringFromCursor(cursor, "support_apps");
            default_price = ThemeDatabase.getStringFromCursor(cursor, "default_price");
            original_prices = ThemeDatabase.getStringFromCursor(cursor, "original_prices");
            designId = ThemeDatabase.getStringFromCursor(cursor, "sku_id");
            String dueTimeMillisString = ThemeDatabase.getStringFromCursor(cursor, "due_time_millis");
            
            // For example, "0" or an empty value gives 0 and autoRenew false, while "1500" gives
            // 1500 and autoRenew true; a non-numeric string makes Long.valueOf throw.
            if (TextUtils.isEmpty(dueTimeMillisString)) {
                dueTimeMillis = 0;
            } else {
                dueTimeMillis = Long.valueOf(dueTimeMillisString);
            }
            
            autoRenew = (dueTimeMillis > 0);

            // Arguments are positional, so their order must match the ThemeNetData constructor
            // exactly.
            theme = new ThemeNetData(versionCode, packageName, authorEmail, version, isPaid, size,
                    screen, supportApps, resourceVendor, isPublish, feature, isHot, autoRenew, cover,
                    previewArray, downloadUrl, expire_date, publish_date, device, default_price,
                    original_prices, appVersion, validTime, designId, freePeriod, dueTimeMillis,
                    name, description, author);
        }
        return theme;
    }
    
    /**
     * Reads the banner columns of the cursor's current row; the caller must have positioned the
     * cursor first.
     */
    private MarketBannerData cursorToMarketBannerData(Cursor cursor) {
        String id = ThemeDatabase.getStringFromCursor(cursor, "banner_id");
        String link = ThemeDatabase.getStringFromCursor(cursor, "banner_link");
        String sampleUrl = ThemeDatabase.getStringFromCursor(cursor, "banner_sample");
        int supportScreens = ThemeDatabase.getIntFromCursor(cursor, "banner_support_type");
        
        return new MarketBannerData(id, supportScreens, sampleUrl, link);
    }

    private void clearCache() {
        mCachedThemeList = null;
    }

    /**
     * Compares the default locale's string, such as en_US, with the one stored by the last create
     * or update. With nothing stored, the comparison is against "", so the result is normally true
     * until a list has been saved.
     */
    public boolean isLocaleChanged() {
        String oldLocale = mSettings.getString(THEME_LIST_LOCALE, "");
        String currentLocale = Locale.getDefault().toString();

        if (!TextUtils.equals(currentLocale, oldLocale)) {
            return true;
        }
        return false;
    }

    /**
     * Goes through getThemeList, so the first lookup may read the whole catalog from the database.
     */
    public ThemeNetData getTheme(String packageName) {

        ThemeList themeList = getThemeList();
        
        return (themeList != null) ? themeList.getDataByPackageName(packageName) : null;
    }

    /**
     * Build order: settings values go into a new ThemeList, then every theme row, then every
     * banner row, with each cursor closed after use. A null cursor adds nothing for that part.
     */
    public synchronized ThemeList getThemeList() {

        if (mCachedThemeList != null) {
            return mCachedThemeList;
        }

        clearCache();

        String locale = mSettings.getString(THEME_LIST_LOCALE, "");
        String version = mSettings.getString(THEME_LIST_VERSION, "");
        String ipLocale = mSettings.getString(THEME_LIST_IP_LOCALE, "");

        ThemeList themeList = new ThemeList(locale, version, ipLocale);

        Cursor themeCursor = mThemeDatabase.queryTheme(null);
        if (themeCursor != null) {
            ArrayList<ThemeNetData> themeListData = themeList.getData();
            // moveToFirst is checked before reading, so an empty cursor adds no themes.
            if (themeCursor.moveToFirst()) {
                do {
                    ThemeNetData theme = cursorToThemeNetData(themeCursor);
                    themeListData.add(theme);
                } while (themeCursor.moveToNext());
            }
            themeCursor.close();
        }
        
        Cursor bannerCursor = mThemeDatabase.queryBanners();
        if (bannerCursor != null) {
            ArrayList<MarketBannerData> marketBannerDataList = themeList.getBannerData();
            if (bannerCursor.moveToFirst()) {
                do {
                    MarketBannerData banner = cursorToMarketBannerData(bannerCursor);
                    marketBannerDataList.add(banner);
                } while (bannerCursor.moveToNext());
            }
            bannerCursor.close();
        }

        mCachedThemeList = themeList;

        return mCachedThemeList;
    }


    /**
     * create theme list
     *
     * @param themeList
     */
    public synchronized void createThemeList(ThemeList themeList) {
        // Replaces the whole catalog: all theme and banner rows are deleted and the cache dropped
        // before the settings and new rows are written. themeList must not be null.
        mThemeDatabase.deleteAllTheme();
        mThemeDatabase.deleteBanners();
        clearCache();

        String version = themeList.getVersion();
        // Stores the current default locale, which isLocaleChanged later compares against.
        setSharedPreference(version, Locale.getDefault().toString(), themeList.getIpLocale());
        
        ArrayList<ThemeNetData> themeData = themeList.getData();
        mThemeDatabase.insertThemes(version, themeData);
        mThemeDatabase.insertBanners(themeList.getBannerData());
    }

    /**
     * update theme list
     *
     * @param newThmeList
     */
    public synchronized void updateThemeList(ThemeList newThmeList) {
        // A null list, or one with no themes, is ignored entirely, so the stored settings, themes
        // and banners all stay as they were.
        if (newThmeList == null) {
            return;
        }

        ArrayList<ThemeNetData> themeListDataTemp = newThmeList.getData();
        if (themeListDataTemp == null || themeListDataTemp.isEmpty()) {
            return;
        }

        clearCache();

        String version = newThmeList.getVersion();
        setSharedPreference(version, Locale.getDefault().toString(), newThmeList.getIpLocale());

        // Rows are updated under the new version before deleteOverdueTheme receives that same
        // version. Banners are not merged but replaced in full.
        mThemeDatabase.updateThemes(version, themeListDataTemp);
        mThemeDatabase.deleteOverdueTheme(version);
        mThemeDatabase.deleteBanners();
        mThemeDatabase.insertBanners(newThmeList.getBannerData());
    }
}
