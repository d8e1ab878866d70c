/*
 * Models one downloadable content set and derives its server URL and its local file locations from
 * its type, path and inherited id. Gson fills type and path, and the Parcelable form writes them
 * after the id and version written by ContentVersion. getUrl joins the service URL with the path
 * and can add a locale suffix. getFolder, getPath and getOldPath build paths under
 * CVUtils.getFilePath, grouped first by type and then by id.
 */
package com.teltario.lib.cv.parse.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltario.lib.cv.ContentVendor;
import com.teltario.lib.cv.utils.CVUtils;
import com.google.gson.annotations.SerializedName;

public class ContentSet extends ContentVersion implements Parcelable {
    @SerializedName("type")
    private String mType = "";
    @SerializedName("path")
    private String mPath = "";

    /**
     * Reads the inherited id and version first, then type and path, which is the same order
     * writeToParcel writes them.
     */
    public ContentSet(Parcel in) {
        super(in);
        mType = in.readString();
        mPath = in.readString();
    }

    public String getType() {
        return mType;
    }

    /**
     * With locale "fr" and path "sets/a.json", every ".json" in the path becomes "-fr.json",
     * giving serviceUrl + "/sets/a-fr.json". A null or empty locale, or "default", uses the path
     * unchanged.
     */
    public String getUrl(ContentVendor.ServerDispatcher server, String mLocale) {
        String url = "";
        if(!TextUtils.isEmpty(mLocale) && !mLocale.equals("default")) {
            StringBuilder path = new StringBuilder().append("-").append(mLocale).append(".json");
            url = new StringBuilder().append(server.getServiceUrl()).append("/").append(mPath.replace(".json", path.toString())).toString();
        }
        else {
            url = new StringBuilder().append(server.getServiceUrl()).append("/").append(mPath).toString();
        }
        return url;
    }

    /**
     * Returns "" for a null context. A null or empty locale maps to "default", so a folder F gives
     * F/default.json, and locale "fr" gives F/fr.json.
     */
    public String getPath(Context mContext, String mLocale) {
        String mPath2 = "";
        String path = "";
        if(mContext == null)
            return path;
        if(TextUtils.isEmpty(mLocale)) {
            mPath2 = "default";
        }
        else {
            mPath2 = mLocale;
        }
        path = new StringBuilder(getFolder(mContext)).append("/").append(mPath2 ).append(".json").toString();
        return path;
    }

    /**
     * Uses the fixed file name old.json inside the same folder that getPath uses.
     */
    public String getOldPath(Context mContext) {
        String path = "";
        if(mContext == null)
            return path;
        path = new StringBuilder(getFolder(mContext)).append("/").append("old.json").toString();
        return path;
    }

    /**
     * With base B, type "font" and id "7", this gives B/font/7. Returns "" when the context is
     * null.
     */
    public String getFolder(Context mContext) {
        String path = "";
        if(mContext == null)
            return path;
        path = new StringBuilder(String.valueOf(CVUtils.getFilePath(mContext))).append("/").append(mType).append("/").append(getID()).toString();
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the id, and a ContentDataSet with the same id also counts as
        // equal.
        if(obj instanceof ContentSet) {
            return ((ContentSet) obj).getID().equals(getID());
        }
        if(obj instanceof ContentDataSet) {
            return ((ContentDataSet) obj).getID().equals(getID());
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first to match the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mType);
        dest.writeString(mPath);
    }

    public static final Parcelable.Creator<ContentSet> CREATOR = new Parcelable.Creator<ContentSet>() {
        @Override
        public ContentSet createFromParcel(Parcel source) {
            return new ContentSet(source);
        }

        @Override
        public ContentSet[] newArray(int size) {
            return new ContentSet[size];
        }
    };
}
