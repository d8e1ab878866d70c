/*
 * Holds one theme list: theme and banner entries plus locale, version and IP locale strings, and
 * looks up themes by package name or by download URL.
 */
package com.teltario.themeapp.downloader;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 *
 * Client side theme list with theme and banner data
 *
 */
public class ThemeList {
    private ArrayList<ThemeNetData> mData;
    private ArrayList<MarketBannerData> mMarketBannerData;

    private final String mLocale;
    private final String mVersion;
    private final String mIpLocale;


    /**
     * Null strings become empty, so those getters never return null; the two lists start empty and
     * are replaced whole by the setters, which store the given reference and can set it to null.
     */
    public ThemeList(String locale, String version, String ip_locale) {
        mLocale = locale == null? "" : locale;
        mVersion = version == null? "" : version;
        mIpLocale = ip_locale == null? "" : ip_locale;

        mData = new ArrayList<ThemeNetData>();
        mMarketBannerData = new ArrayList<MarketBannerData>();
    }

    public void setData(ArrayList<ThemeNetData> data) {
        mData = data;
    }

    public ArrayList<ThemeNetData> getData () {
        return mData;
    }

    public void setBannerData(ArrayList<MarketBannerData> data) {
        mMarketBannerData = data;
    }

    public ArrayList<MarketBannerData> getBannerData() {
        return mMarketBannerData;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getIpLocale() {
        return mIpLocale;
    }

    /**
     * Linear scan returning the first match in list order, or null when nothing matches or the
     * list is null.
     */
    public ThemeNetData getDataByPackageName(String pkgName) {
        if (mData != null) {
            int p = mData.size();
            for (int i = 0; i < p; ++i) {
                ThemeNetData data = mData.get(i);
                if (data.getPkgName().equals(pkgName))
                    return data;
            }
        }
        return null;
    }

    public ThemeNetData getDataByUrl(String downloadUrl) {
        if (mData != null) {
            int p = mData.size();
            for (int i = 0; i < p; ++i) {
                ThemeNetData data = mData.get(i);
                // TextUtils.equals treats two nulls as equal, so a null URL matches the first
                // entry whose download URL is also null.
                if (TextUtils.equals(data.getDownloadUrl(), downloadUrl))
                    return data;
            }
        }
        return null;
    }
}
