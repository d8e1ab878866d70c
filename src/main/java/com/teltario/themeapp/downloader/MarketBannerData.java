package com.teltario.themeapp.downloader;

import android.text.TextUtils;

public class MarketBannerData {

    private String mID;
    private int mSupportType;
    private String mSample;
    private String mLink;

    private static final String THEMES_PREFIX = "theme://";

    public enum UrlType {
        UNKNOWN, WEB_URL, IN_APP_URL
    }

    public MarketBannerData(String id, int type, String sample, String link) {
        mID = id;
        mSupportType = type;
        mSample = sample;
        mLink = link;
    }

    public String getID() {
        return mID;
    }

    public int getSupportType() {
        return mSupportType;
    }

    public String getSample() {
        return mSample;
    }

    public String getLink() {
        return TextUtils.isEmpty(mLink) ? "" : mLink.replace(THEMES_PREFIX, "");
    }

    public String getFullLink() {
        return TextUtils.isEmpty(mLink) ? "" : mLink;
    }

    public UrlType getUrlType() {
        // A null or empty link is UNKNOWN; otherwise the prefix alone decides between in-app and
        // web.
        return TextUtils.isEmpty(mLink) ? UrlType.UNKNOWN :
                mLink.startsWith(THEMES_PREFIX) ? UrlType.IN_APP_URL : UrlType.WEB_URL;
    }
}
