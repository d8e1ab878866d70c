/*
 * Immutable description of a theme package that can be built directly, from JSON or from a Parcel,
 * and converted into a ThemeInfo. Parcelling goes through JSON: writeToParcel writes all nine
 * fields as one JSON string, and reading parses that string back and hands the object to the JSON
 * constructor. The companion serves as the Parcelable CREATOR. It also holds helpers that each
 * read one key and return null when the key is absent or holds the wrong type. The JSON
 * constructor turns each null into an empty string, zero, false or an empty list.
 */
package com.teltario.themeapp.beiji;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ThemeInfo2 implements Parcelable {
    private final String packageName;
    private final String name;
    private final String description;
    private final String author;
    private final String versionName;
    private final long versionCode;
    private final String cover;
    /**
     * Order matters here: equals compares lists element by element, and writeToParcel keeps this
     * order in the JSON array.
     */
    private final List<String> previews;
    private final boolean isVideoTheme;

    /**
     * Android locates the Parcelable creator through a static field with exactly this name.
     */
    public static final ThemeInfo2Companion CREATOR = new ThemeInfo2Companion(null);
    private static final String PACKAGE_NAME = "package_name";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String AUTHOR = "author";
    private static final String VERSION_NAME = "version_name";
    private static final String VERSION_CODE = "version_code";
    private static final String COVER = "cover";
    private static final String PREVIEWS = "previews";
    private static final String IS_VIDEO_THEME = "is_video_theme";

    /**
     * A null for any reference argument makes checkNotNullParameter throw, naming that parameter.
     */
    public ThemeInfo2(String packageName, String name, String description, String author, String versionName,
                      long versionCode, String cover, List<String> previews, boolean isVideoTheme) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(author, "author");
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(cover, "cover");
        Intrinsics.checkNotNullParameter(previews, "previews");
        this.packageName = packageName;
        this.name = name;
        this.description = description;
        this.author = author;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.cover = cover;
        this.previews = previews;
        this.isVideoTheme = isVideoTheme;
    }

    // Missing or unreadable values fall back to empty defaults.
    public ThemeInfo2(JSONObject ob) {
        // A null object leaves every value null, which gives an all-default instance: empty
        // strings, version 0, no previews, and not a video theme.
        String packageNameValue = ob != null ? ThemeInfo2Companion.optString(CREATOR, ob, "package_name") : null;
        String nameValue = ob != null ? ThemeInfo2Companion.optString(CREATOR, ob, "name") : null;
        String descriptionValue = ob != null ? ThemeInfo2Companion.optString(CREATOR, ob, "description") : null;
        String authorValue = ob != null ? ThemeInfo2Companion.optString(CREATOR, ob, "author") : null;
        String versionNameValue = ob != null ? ThemeInfo2Companion.optString(CREATOR, ob, "version_name") : null;
        // For example, "version_code":"abc" cannot be read as a long, so the helper returns null
        // and versionCode becomes 0.
        Long versionCodeValue = ob != null ? ThemeInfo2Companion.optLong(CREATOR, ob, "version_code") : null;
        String coverValue = ob != null ? ThemeInfo2Companion.optString(CREATOR, ob, "cover") : null;
        // The list helper does not swallow a failure on a single element, so an element that
        // cannot be read as a string makes this constructor throw.
        List previewsValue = ob != null ? ThemeInfo2Companion.optStringList(CREATOR, ob, "previews") : null;
        Boolean isVideoThemeValue = ob != null ? ThemeInfo2Companion.optBoolean(CREATOR, ob, "is_video_theme") : null;
        this.packageName = packageNameValue != null ? packageNameValue : "";
        this.name = nameValue != null ? nameValue : "";
        this.description = descriptionValue != null ? descriptionValue : "";
        this.author = authorValue != null ? authorValue : "";
        this.versionName = versionNameValue != null ? versionNameValue : "";
        this.versionCode = versionCodeValue != null ? versionCodeValue : 0L;
        this.cover = coverValue != null ? coverValue : "";
        this.previews = previewsValue != null ? previewsValue : CollectionsKt.emptyList();
        this.isVideoTheme = isVideoThemeValue != null ? isVideoThemeValue : false;
    }

    public ThemeInfo2(Parcel parcel) {
        // A missing or malformed string gives a null JSON object, which the JSON constructor turns
        // into an all-default instance.
        this(ThemeInfo2.readJsonObject(parcel));
    }

    private static JSONObject readJsonObject(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        String string = parcel.readString();
        if (string == null) {
            return null;
        }
        Object result;
        try {
            result = new JSONObject(string);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A parse error is wrapped as a Kotlin Result failure and mapped to null here, so no
        // exception leaves this method.
        return (JSONObject) ((result instanceof Result.Failure) ? null : result);
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final ThemeInfo toThemeInfo() {
        // isVideoTheme is not passed on, so a round trip through ThemeInfo loses that flag.
        return new ThemeInfo(this.packageName, this.name, this.description, this.author, this.versionName, this.versionCode, this.cover, this.previews);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Only ThemeInfo2 instances can be equal, and because the class is final no subclass can
        // make equals asymmetric.
        if ((other instanceof ThemeInfo2) == false)
            return false;

        ThemeInfo2 themeInfo = (ThemeInfo2) other;

        if (!Intrinsics.areEqual(packageName, themeInfo.packageName)) {
            return false;
        } else if (!Intrinsics.areEqual(this.name, themeInfo.name)) {
            return false;
        } else if (!Intrinsics.areEqual(this.description, themeInfo.description)) {
            return false;
        } else if (!Intrinsics.areEqual(this.author, themeInfo.author)) {
            return false;
        } else if (!Intrinsics.areEqual(this.versionName, themeInfo.versionName)) {
            return false;
        } else if (this.versionCode != themeInfo.versionCode) {
            return false;
        } else if (!Intrinsics.areEqual(this.cover, themeInfo.cover)) {
            return false;
        } else if (!Intrinsics.areEqual(this.previews, themeInfo.previews)) {
            return false;
        } else {
            return this.isVideoTheme == themeInfo.isVideoTheme;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order. With r as the result for the
        // first eight fields, a video theme hashes to r * 31 + 1 and any other to r * 31.
        int result = (((((((packageName.hashCode() * 31 + name.hashCode()) * 31 + description.hashCode()) * 31
                + author.hashCode()) * 31 + versionName.hashCode()) * 31 + Long.hashCode(versionCode)) * 31
                + cover.hashCode()) * 31 + previews.hashCode()) * 31;
        return result + (this.isVideoTheme ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ThemeInfo2(packageName=" + packageName + ", name=" + name + ", description=" + description + ", author=" + this.author + ", versionName=" + versionName + ", versionCode=" + versionCode + ", cover=" + cover + ", previews=" + previews + ", isVideoTheme=" + isVideoTheme + ')';
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PACKAGE_NAME, this.packageName);
            jsonObject.put(NAME, this.name);
            jsonObject.put(DESCRIPTION, this.description);
            jsonObject.put(AUTHOR, this.author);
            jsonObject.put(VERSION_NAME, this.versionName);
            jsonObject.put(VERSION_CODE, this.versionCode);
            jsonObject.put(COVER, this.cover);
            JSONArray previewsArray = new JSONArray();
            Iterator<String> it = previews.iterator();
            while (it.hasNext()) {
                previewsArray.put(it.next());
            }
            jsonObject.put(PREVIEWS, previewsArray);
            jsonObject.put(IS_VIDEO_THEME, this.isVideoTheme);
            // The string is written only if every put succeeded; any exception is swallowed, and
            // then nothing is written for this object.
            parcel.writeString(jsonObject.toString());
        } catch (Throwable th) {
        }
    }

    public static final class ThemeInfo2Companion implements Parcelable.Creator<ThemeInfo2> {
        /**
         * The public constructor ignores its marker argument and runs the private one; the
         * companion holds no state.
         */
        public ThemeInfo2Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ThemeInfo2Companion() {
        }

        private Boolean readBoolean(JSONObject jsonObject, String key) {
            Object result;
            try {
                // Checking has first makes an absent key give null without an exception, while a
                // present value that cannot be converted throws and also ends as null.
                result = jsonObject.has(key) ? Boolean.valueOf(jsonObject.getBoolean(key)) : null;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Object obj = (result instanceof Result.Failure) ? null : result;
            return (Boolean) obj;
        }

        private Long readLong(JSONObject jsonObject, String key) {
            Object result;
            try {
                // Same pattern as readBoolean: absent key or a value getLong cannot convert both
                // give null.
                result = jsonObject.has(key) ? Long.valueOf(jsonObject.getLong(key)) : null;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Object obj = (result instanceof Result.Failure) ? null : result;
            return (Long) obj;
        }

        private String readString(JSONObject jsonObject, String key) {
            Object result;
            try {
                // Absent key or a getString failure both give null rather than an exception.
                result = jsonObject.has(key) ? jsonObject.getString(key) : null;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Object obj = (result instanceof Result.Failure) ? null : result;
            return (String) obj;
        }

        private List readStringList(JSONObject jsonObject, String key) {
            try {
                ArrayList arrayList = new ArrayList();
                ThemeInfo2Companion companion = ThemeInfo2.CREATOR;
                Object result;
                try {
                    // A key whose value is not an array becomes null here, so the method returns
                    // an empty list.
                    result = jsonObject.has(key) ? jsonObject.getJSONArray(key) : null;
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                JSONArray jsonArray = (JSONArray) ((result instanceof Result.Failure) ? null : result);
                if (jsonArray != null) {
                    // Walks the indices from 0 up to but not including the length; a three-element
                    // array reads indices 0, 1 and 2.
                    Iterator<Integer> it = RangesKt.until(0, jsonArray.length()).iterator();
                    while (it.hasNext()) {
                        // A getString failure here is outside the inner try, so it reaches the
                        // outer catch and is rethrown unchanged.
                        arrayList.add(jsonArray.getString(((IntIterator) it).nextInt()));
                    }
                }
                return arrayList;
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        /**
         * These static helpers take the companion explicitly and forward to its private readers;
         * the JSON constructor calls them with CREATOR.
         */
        public static final Boolean optBoolean(ThemeInfo2Companion companion, JSONObject jsonObject, String key) {
            return companion.readBoolean(jsonObject, key);
        }

        public static final Long optLong(ThemeInfo2Companion companion, JSONObject jsonObject, String key) {
            return companion.readLong(jsonObject, key);
        }

        public static final String optString(ThemeInfo2Companion companion, JSONObject jsonObject, String key) {
            return companion.readString(jsonObject, key);
        }

        public static final List optStringList(ThemeInfo2Companion companion, JSONObject jsonObject, String key) {
            return companion.readStringList(jsonObject, key);
        }

        @Override // android.os.Parcelable.Creator
        public ThemeInfo2 createFromParcel(Parcel source) {
            Intrinsics.checkNotNullParameter(source, "parcel");
            // Hands the parcel to the Parcel constructor, which reads back the single JSON string
            // that writeToParcel wrote.
            return new ThemeInfo2(source);
        }

        @Override // android.os.Parcelable.Creator
        public ThemeInfo2[] newArray(int i) {
            // Returns an array of nulls of the requested length, which Parcel fills when reading
            // arrays of this type.
            return new ThemeInfo2[i];
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
