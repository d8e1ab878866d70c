/*
 * A Parcelable with final fields for one theme's metadata. The Parcel constructor reads the values
 * in exactly the order writeToParcel writes them: five strings, the version code as a long, the
 * cover string, then the preview list. CREATOR rebuilds instances through that constructor.
 */
package com.teltario.themeapp.beiji;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme metadata returned by getThemeInfos: the fields of ThemeInfo2 without the video flag,
 * written to the Parcel field by field.
 */
public final class ThemeInfo implements Parcelable {
    private final String packageName;
    private final String name;
    private final String description;
    private final String author;
    private final String versionName;
    private final long versionCode;
    private final String cover;
    /**
     * Whatever list the public constructor is given is kept, even null. A null list reads back
     * from a Parcel as an empty one.
     */
    private final List<String> previews;

    public static final Creator<ThemeInfo> CREATOR = new Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel parcel) {
            return new ThemeInfo(parcel);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };

    public ThemeInfo(String packageName, String name, String description, String author, String versionName,
                     long versionCode, String cover, List<String> previews) {
        this.packageName = packageName;
        this.name = name;
        this.description = description;
        this.author = author;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.cover = cover;
        this.previews = previews;
    }

    private ThemeInfo(Parcel parcel) {
        this.packageName = parcel.readString();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.author = parcel.readString();
        this.versionName = parcel.readString();
        // This is read with readLong to match writeLong. Any mismatch in type or order would shift
        // every field read after it.
        this.versionCode = parcel.readLong();
        this.cover = parcel.readString();
        final ArrayList<String> list = new ArrayList<>();
        // readStringList fills the list it is given, so a fresh list is made first.
        parcel.readStringList(list);
        this.previews = list;
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(author);
        parcel.writeString(versionName);
        parcel.writeLong(versionCode);
        parcel.writeString(cover);
        parcel.writeStringList(previews);
    }
}
