/*
 * Base model with an id and a version string, which can compare versions as integers and be
 * written to and read from a Parcel.
 */
package com.teltario.lib.cv.parse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContentVersion implements Parcelable {


    public static final String ID = "id";

    @SerializedName(ID)
    private String mID = "";
    @SerializedName("version")
    private String mVersion;


    public String getID() {
        return mID;
    }

    public String getVersion() {
        return mVersion;
    }


    public ContentVersion() {
    }

    public ContentVersion(Parcel in) {
        mID = in.readString();
        mVersion = in.readString();
    }


    /**
     * A null argument counts as older, so the result is true. Versions are compared as ints, so
     * "10" is newer than "9". A null or non-numeric version throws NumberFormatException.
     */
    public boolean isNewerThen(ContentVersion mSet) {
        return mSet == null || Integer.valueOf(getVersion()) > Integer.valueOf(mSet.getVersion());
    }


    /**
     * Returns false for null. Otherwise this is numeric equality, so "07" and "7" match.
     */
    public boolean asNewAs(ContentVersion mSet) {
        return mSet != null && Integer.valueOf(getVersion()).intValue() == Integer.valueOf(mSet.getVersion()).intValue();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is id, then version. Subclasses append their fields after these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mVersion);
    }

    public static final Parcelable.Creator<ContentVersion> CREATOR = new Parcelable.Creator<ContentVersion>() {
        @Override
        public ContentVersion createFromParcel(Parcel source) {
            return new ContentVersion(source);
        }

        @Override
        public ContentVersion[] newArray(int size) {
            return new ContentVersion[size];
        }
    };
}
