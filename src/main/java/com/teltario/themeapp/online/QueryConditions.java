/*
 * Describes one online query: the endpoint (API), the host, and the device and paging values sent
 * with it. It also serves as the cache key through toString. The host is fixed once in the
 * constructor by applyHost. The device details are read through to the ApiAdapter on each getter
 * call and give null when there is no adapter. OnlineDataCache uses getApi().getCache() for the
 * folder and toString() for the file name.
 */
package com.teltario.themeapp.online;

import android.text.TextUtils;

import com.teltario.themeapp.online.OnlineDataCache.Cache;
import app.catalog.Product.ProductType;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.Locale;

public class QueryConditions {

    /**
     * Each endpoint carries a path relative to the host, a product type, and the cache folder its
     * data goes to. Banner has no product type and uses the common cache, and ApkThemeList has an
     * empty path.
     */
    enum API {
        ApkThemeList(         "",                       ProductType.Theme,     Cache.Theme),
        Banner(               "banner/index",           null,                     Cache.Common),
        ThemeList(            "all/list",               ProductType.Theme,     Cache.Theme),
        Theme(                "detail",                 ProductType.Theme,     Cache.Theme),
        ThemeCategoryIndex(   "category/index",         ProductType.Theme,     Cache.Theme),
        ThemeCategoryList(    "category/list",          ProductType.Theme,     Cache.Theme),
        ThemePrefectureIndex( "prefecture/index",       ProductType.Theme,     Cache.Theme),
        ThemePrefectureList(  "prefecture/list",        ProductType.Theme,     Cache.Theme),
        ThemeTagSearch(       "search/list",            ProductType.Theme,     Cache.Theme),
        WallpaperList(        "wallpaper/list",         ProductType.Wallpaper, Cache.Wallpaper),
        ;

        private String mPath;
        private ProductType mType;
        private Cache mCache;

        API(String path, ProductType type, Cache cache) {
            mPath = path;
            mType = type;
            mCache = cache;
        }

        public String getPath() {
            return mPath;
        }

        public Cache getCache() {
            return mCache;
        }
    }

    private API mApi;
    private String mHost;
    private ApiAdapter mApiAdapter;

    /**
     * By default there is no id and an offset of -1, which is left out of the cache key. The
     * default limit of 0 is still written into the key, because only a negative limit is dropped.
     */
    private String mId = null;
    private int mOffset = -1;
    private int mLimit = 0;

    public QueryConditions(API api, ApiAdapter apiAdapter) {
        mApi = api;
        mApiAdapter = apiAdapter;

        // The host is resolved only here, so changing the custom-host setting later does not
        // affect an existing instance.
        applyHost();
    }

    private void applyHost() {
        // With custom hosts off or no adapter, every API gets the default host. Otherwise
        // WallpaperList takes the adapter's wallpaper host and every other API its theme host.
        if (!ThemeUtils.isCustomHostEnabled() || mApiAdapter == null) {
            mHost = "http://updates.example/pub/services/app/";
        } else if (API.WallpaperList == mApi) {
            mHost = mApiAdapter.mWallpaperHost;
        } else {
            mHost = mApiAdapter.mThemeHost;
        }
    }

    public String getAppVersion() {
        // Each getter reads the adapter's field at call time rather than a copy taken in the
        // constructor.
        return mApiAdapter == null ? null : mApiAdapter.mAppVersion;
    }

    public String getCountry() {
        return mApiAdapter == null ? null : mApiAdapter.mCountry;
    }

    public String getDeviceName() {
        return mApiAdapter == null ? null : mApiAdapter.mDeviceName;
    }

    public String getHost() {
        return mHost;
    }

    public String getId() {
        return mId;
    }

    public Locale getLanguage() {
        return mApiAdapter == null ? null : mApiAdapter.mLanguage;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public API getApi() {
        return mApi;
    }

    public String getModel() {
        return mApiAdapter == null ? null : mApiAdapter.mModel;
    }

    public String getBrand() {
        return mApiAdapter == null ? null : mApiAdapter.mBrand;
    }

    public String getSystemVersion() {
        return mApiAdapter == null ? null : mApiAdapter.mSystemVersion;
    }

    // Also used as the cache file name for this query
    @Override
    public String toString() {
        // Example: WallpaperList with an adapter whose text is A, id 42, offset 20 and limit 10
        // gives WallpaperList_A_42_20_10. A null or empty id is dropped, as is a negative offset
        // or limit, so equal conditions always map to the same cache file.
        String result = mApi.toString();
        result += mApiAdapter == null ? "" : "_" + mApiAdapter.toString();
        result += TextUtils.isEmpty(getId()) ? "" : "_" + getId();
        result += mOffset < 0 ? "" : "_" + String.valueOf(mOffset);
        result += mLimit < 0 ? "" : "_" + String.valueOf(mLimit);
        return result;
    }
}
