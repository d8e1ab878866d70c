/*
 * Holds a category id and name that Gson maps from the "id" and "name" JSON keys. Instances can be
 * passed in a Parcel, writing and reading the id first and the name second.
 */
package com.teltario.lib.cv.parse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContentDataCategory implements Parcelable {

    public static final Parcelable.Creator<ContentDataCategory> CREATOR = new Parcelable.Creator<ContentDataCategory>() {

        @Override
        public ContentDataCategory createFromParcel(Parcel in) {
            return new ContentDataCategory(in);
        }

        @Override
        public ContentDataCategory[] newArray(int size) {
            return new ContentDataCategory[size];
        }
    };

    @SerializedName("id")
    private String mID;

    @SerializedName("name")
    private String mName;

    /**
     * Both fields default to empty strings, so the getters never return null for objects built
     * this way.
     */
    public ContentDataCategory() {
        mID = "";
        mName = "";
    }

    /**
     * Reads the id and then the name, in the same order writeToParcel writes them.
     */
    public ContentDataCategory(Parcel in) {
        mID = in.readString();
        mName = in.readString();
    }

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mID);
        out.writeString(mName);
    }

}
