/*
 * Holds one banner entry that Gson reads from JSON (id, sample path, link path) and derives server
 * URLs and a local cache file path from it. setServerUrl turns the relative paths into full URLs
 * against a server root. setSampleLocalPath places the sample file in a per-banner folder under a
 * cache root. The object is Parcelable, so writeToParcel and the Parcel constructor must use the
 * same order of six strings.
 */
package com.teltario.lib.cv.parse.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;

public class ContentDataBanner implements Parcelable {

    public static final Parcelable.Creator<ContentDataBanner> CREATOR = new Parcelable.Creator<ContentDataBanner>() {

        @Override
        public ContentDataBanner createFromParcel(Parcel in) {
            return new ContentDataBanner(in);
        }

        @Override
        public ContentDataBanner[] newArray(int size) {
            return new ContentDataBanner[size];
        }
    };

    @SerializedName("id")
    private String mID;

    @SerializedName("sample")
    private String mSamplePath;

    @SerializedName("link")
    private String mLinkPath;

    //Server URL
    private String mSampleUrl;
    private String mLinkUrl;

    //Local path
    private String mSampleLocalPath;

    /**
     * Every string starts empty rather than null, so the getters return "" until JSON or a Parcel
     * fills the fields.
     */
    public ContentDataBanner() {
        mID = "";
        mSamplePath = "";
        mLinkPath = "";
        mSampleUrl = "";
        mSampleLocalPath = "";
        mLinkUrl = "";
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them: id, link path, link URL,
     * sample path, sample URL, local path. Swapping two reads would silently swap field values.
     */
    public ContentDataBanner(Parcel in) {
        mID = in.readString();
        mLinkPath = in.readString();
        mLinkUrl = in.readString();
        mSamplePath = in.readString();
        mSampleUrl = in.readString();
        mSampleLocalPath = in.readString();
    }

    public String getID() {
        return mID;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getSampleUrl() {
        return mSampleUrl;
    }

    public void setSampleLocalPath(String cachePath, String type) {
        // With cachePath "/c", type "img" and id "7", the folder is "/c/img/banner/7", and the
        // sample's file name, taken from mSamplePath by CVUtils, is appended inside it.
        String bannerFolder = childPath(cachePath + "/" + type + "/banner", getID());
        mSampleLocalPath = childPath(bannerFolder, CVUtils.getFileNameFromPath(mSamplePath));
    }

    /**
     * Keeps a joined path inside base. Both paths are made canonical, and the joined path is
     * returned only if it starts with base plus a separator. The separator stops "/c/bannerX" from
     * counting as inside "/c/banner". For example, base "/c/banner" with name "../x" resolves to
     * "/c/x", so it falls through to the fallback below.
     */
    private static String childPath(String base, String name) {
        String path = base + "/" + name;
        try {
            String basePath = new File(base).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (new File(path).getCanonicalPath().startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            LogUtils.e("ContentDataBanner", "Resolve path fail: " + e.getMessage());
        }
        // Fallback, also used when canonicalising throws: slashes become underscores, then ".."
        // becomes "__". So "../x" becomes ".._x" and then "___x". String.valueOf turns a null name
        // into "null" instead of throwing.
        return base + "/" + String.valueOf(name).replace('/', '_').replace('\\', '_').replace("..", "__");
    }

    public String getLocalPath() {
        return mSampleLocalPath;
    }

    public void setServerUrl(String serverUrl) {
        // An empty link path returns early, which also leaves the sample URL unset, even when
        // mSamplePath is not empty.
        if (TextUtils.isEmpty(mLinkPath)) {
            return;
        }
        // A link that already contains a scheme separator is kept as an absolute URL. The sample
        // path is always joined to the server root.
        mLinkUrl = mLinkPath.contains("://") ? mLinkPath : (serverUrl + "/" + mLinkPath);
        mSampleUrl = serverUrl + "/" + mSamplePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mID);
        out.writeString(mLinkPath);
        out.writeString(mLinkUrl);
        out.writeString(mSamplePath);
        out.writeString(mSampleUrl);
        out.writeString(mSampleLocalPath);
    }

}
