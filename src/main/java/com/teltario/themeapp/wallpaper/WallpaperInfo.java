/*
 * Holds the identity and version of a downloaded wallpaper pack and carries it across a Parcel.
 * writeToParcel and CREATOR must keep the same order: four strings, then the long versionCode,
 * then versionName. Changing one without the other shifts every later field.
 */
package com.teltario.themeapp.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloaded wallpaper pack as returned by getWallpaperInfos, written to the Parcel field by
 * field.
 */
public final class WallpaperInfo implements Parcelable {
    private final String packageName;
    private final String name;
    private final String author;
    private final String description;
    private final long versionCode;
    private final String versionName;

    /**
     * The reads are passed in the constructor's parameter order, and Java evaluates arguments left
     * to right, so each value is read back into the field it was written from.
     */
    public static final Creator<WallpaperInfo> CREATOR = new Creator<WallpaperInfo>() {
        @Override
        public WallpaperInfo createFromParcel(Parcel parcel) {
            return new WallpaperInfo(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readLong(), parcel.readString());
        }

        @Override
        public WallpaperInfo[] newArray(int size) {
            return new WallpaperInfo[size];
        }
    };

    public WallpaperInfo(String packageName, String name, String author, String description, long versionCode, String versionName) {
        this.packageName = packageName;
        this.name = name;
        this.author = author;
        this.description = description;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeString(name);
        parcel.writeString(author);
        parcel.writeString(description);
        parcel.writeLong(versionCode);
        parcel.writeString(versionName);
    }
}
