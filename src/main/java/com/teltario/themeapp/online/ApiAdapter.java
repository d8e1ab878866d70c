package com.teltario.themeapp.online;

import java.util.Locale;

/**
 * The device and app facts a catalog query carries, and the hosts it goes to when a custom
 * content server is set.
 */
class ApiAdapter {
    String mThemeHost;
    String mWallpaperHost;
    String mAppVersion;
    String mCountry;
    String mDeviceName;
    Locale mLanguage;
    String mModel;
    String mBrand;
    String mSystemVersion;

    /** The part of a query's cache name that changes with the device and locale. */
    @Override
    public String toString() {
        return mLanguage + "_" + mCountry + "_" + mModel + "_" + mAppVersion;
    }
}
