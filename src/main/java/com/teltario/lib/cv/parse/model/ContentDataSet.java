/*
 * Represents one parsed content feed. Gson fills it with the feed's type, its items, its
 * categories and its banners. The string constants repeat the JSON key names used in the
 * SerializedName annotations. setOld renames the cached default.json for this set to old.json, in
 * a folder named after the type and the inherited ID.
 */
package com.teltario.lib.cv.parse.model;

import android.content.Context;

import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

public class ContentDataSet extends ContentVersion {

    /**
     * Same key as the SerializedName of mType, so code that reads raw JSON can use this constant.
     */
    public static final String TYPE = "type";

    public static final String DATA = "data";

    public static final String CATEGORY = "category";

    public static final String BANNER = "banner";

    @SerializedName("type")
    private String mType;

    @SerializedName("data")
    private ArrayList<ContentDataItem> mItems;

    @SerializedName("category")
    private ArrayList<ContentDataCategory> mCategories;

    @SerializedName("banner")
    private ArrayList<ContentDataBanner> mBanner;

    /**
     * Every list starts empty rather than null, so the getters return usable lists even when the
     * JSON leaves a key out.
     */
    public ContentDataSet() {
        mType = "";
        mItems = new ArrayList<>();
        mCategories = new ArrayList<>();
        mBanner = new ArrayList<>();
    }

    public String getType() {
        return mType;
    }

    public ArrayList<ContentDataItem> getItems() {
        return mItems;
    }

    public ArrayList<ContentDataBanner> getBanners() {
        return mBanner;
    }

    public ArrayList<ContentDataCategory> getCategories() {
        return mCategories;
    }

    public void setOld(Context context) {
        LogUtils.w("ContentDataSet", "Set JSON to old version");
        String cacheFolder = CVUtils.getFilePath(context) + "/" + mType + "/" +
                this.getID();
        String fileName = "default.json";
        File file = new File(cacheFolder + "/" + fileName);
        if (file.exists()) {
            fileName = "old.json";
            File oldFile = new File(cacheFolder + "/" + fileName);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            file.renameTo(oldFile);
        }
    }
}
