/*
 * Holds the remote URL and the local file path of one image. ContentDataItem fills it for a
 * thumbnail, a preview or a sample. It is Parcelable, and both directions use the same order: URL
 * first, then local path.
 */
package com.teltario.lib.cv.parse.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentDataImage implements Parcelable {

    public static final Parcelable.Creator<ContentDataImage> CREATOR = new Parcelable.Creator<ContentDataImage>() {

        @Override
        public ContentDataImage createFromParcel(Parcel in) {
            return new ContentDataImage(in);
        }

        @Override
        public ContentDataImage[] newArray(int size) {
            return new ContentDataImage[size];
        }
    };

    private String mUrl;

    private String mLocalPath;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setLocalPath(String path) {
        mLocalPath = path;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUrl);
        out.writeString(mLocalPath);
    }

    /**
     * Both fields stay null until setUrl and setLocalPath are called. ContentDataItem calls them
     * after building an instance with this constructor.
     */
    public ContentDataImage() {
    }

    /**
     * The field order must match writeToParcel: URL first, then local path.
     */
    public ContentDataImage(Parcel in) {
        mUrl = in.readString();
        mLocalPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
