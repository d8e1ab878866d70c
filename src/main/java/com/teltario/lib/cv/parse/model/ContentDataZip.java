/*
 * Holds the three locations of an item's zip content: its download URL, the local path of the zip
 * file and the folder it is extracted to. ContentDataItem fills these through the setters.
 * isContentFileExist reports whether the extract folder already has entries. The class is
 * Parcelable, and both directions use the same three-string order.
 */
package com.teltario.lib.cv.parse.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltario.lib.cv.utils.LogUtils;

import java.io.File;

/**
 * Every field stays null until ContentDataItem sets it. isContentFileExist treats a null or empty
 * folder as "no content".
 */
public class ContentDataZip implements Parcelable {

    public static final Parcelable.Creator<ContentDataZip> CREATOR = new Parcelable.Creator<ContentDataZip>() {

        @Override
        public ContentDataZip createFromParcel(Parcel in) {
            return new ContentDataZip(in);
        }

        @Override
        public ContentDataZip[] newArray(int size) {
            return new ContentDataZip[size];
        }
    };

    private String mContentUrl;

    private String mLocalContentPath;

    private String mContentFolderPath;

    public void setUrl(String url) {
        mContentUrl = url;
    }

    public String getUrl() {
        return mContentUrl;
    }

    public void setLocalZipPath(String path) {
        mLocalContentPath = path;
    }

    public String getLocalZipPath() {
        return mLocalContentPath;
    }

    public void setExtractFolder(String folder) {
        mContentFolderPath = folder;
    }

    public String getExtractFolder() {
        return mContentFolderPath;
    }

    /**
     * Returns true when the extract folder holds at least one entry, whether a file or a
     * subfolder.
     */
    public boolean isContentFileExist() {
        if (TextUtils.isEmpty(mContentFolderPath)) {
            LogUtils.e("ContentData", "Check content fail cause by folder path is empty.");
            return false;
        }
        File contentFolder = new File(mContentFolderPath);
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // folder counts as no content.
        File[] contentFiles = contentFolder.listFiles();
        return contentFiles != null && contentFiles.length != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mContentUrl);
        out.writeString(mLocalContentPath);
        out.writeString(mContentFolderPath);
    }

    public ContentDataZip() {
    }

    /**
     * Reads the URL, the zip path and the extract folder in the order writeToParcel writes them.
     */
    public ContentDataZip(Parcel in) {
        mContentUrl = in.readString();
        mLocalContentPath = in.readString();
        mContentFolderPath = in.readString();
    }
}
