/*
 * Models an installable theme as a package name, a description, a set of overlay modules keyed by
 * target package, and a few store attributes, and converts it to and from JSON. ThemePackIo does
 * that conversion: writePack and fromJson use one field-per-member JSON format, which also carries
 * a ThemePack through a Parcel. fromManifestJson instead reads a pack's manifest text and stores a
 * cipher key on every module. equals, hashCode and compareTo treat a null string field the same as
 * the shared EMPTY placeholder where they can, so packs built by different readers still compare
 * field by field.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import com.teltario.themeapp.util.ThemeDataCipher;
import com.teltario.themeapp.util.ThemePackUtils;

/**
 * Implements Parcelable by writing itself as one JSON string, so the Parcel format is whatever
 * ThemePackIo.toJson produces with the decrypt keys included.
 */
public class ThemePack implements Cloneable, Parcelable, Comparable<ThemePack> {
    /**
     * Shared placeholder used as the default for string fields and in place of null inside equals.
     */
    private static final String EMPTY = new String();
    /**
     * Default description used by fromJson when the JSON has no readable "mThemeDesc" entry, so
     * such packs share this one instance.
     */
    private static final ThemeDescription EMPTY_DESCRIPTION = new ThemeDescription();
    private static final ThemePack DEFAULT_THEME = new ThemePack("com.teltario.res.defaulttheme", new HashMap(0));
    private static final ThemeModule DEFAULT_MODULE = new ThemeModule("com.teltario.res.defaulttheme", "com.teltario.res.defaulttheme");
    /**
     * Reverses writeToParcel by reading back the single JSON string, so createFromParcel returns
     * null when that string is empty or cannot be parsed.
     */
    public static final Parcelable.Creator<ThemePack> CREATOR = new Parcelable.Creator<ThemePack>() {
        @Override
        public ThemePack createFromParcel(Parcel source) {
            String json = source.readString();
            return ThemePackIo.fromJson(json);
        }

        @Override
        public ThemePack[] newArray(int size) {
            return new ThemePack[size];
        }
    };
    /**
     * Identifies the pack; fromManifestJson also passes it to the cipher lookup and to the
     * per-module reader.
     */
    protected final String pkgName;
    protected final ThemeDescription description;
    /**
     * Always non-null and owned by this pack; the JSON and manifest readers key each module by its
     * targetPkgName, so a later module with the same target replaces an earlier one.
     */
    protected final Map<String, ThemeModule> modules = new HashMap();
    /**
     * Stored in JSON as a decimal string rather than a number and read back with Long.valueOf.
     */
    protected long appliedTime = 0;
    protected final String skuId;
    protected final boolean restricted;
    protected final int templateId;

    /**
     * Holds the name, author and description text; its fields are package-private so
     * readDescription can fill them one JSON member at a time.
     */
    public static class ThemeDescription implements Cloneable, Comparable<ThemeDescription> {
        String author;
        String description;
        String name;

        /**
         * Starts every field at EMPTY so any member missing from the JSON keeps a non-null value.
         */
        ThemeDescription() {
            this.name = ThemePack.EMPTY;
            this.author = ThemePack.EMPTY;
            this.description = ThemePack.EMPTY;
        }

        public ThemeDescription(String name, String author, String description) {
            this.name = name;
            this.author = author;
            this.description = description;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            // Null fields on either side are replaced by EMPTY before comparing, so a null name
            // equals an EMPTY name.
            if (obj instanceof ThemeDescription) {
                ThemeDescription other = (ThemeDescription) obj;
                String myName = this.name == null ? ThemePack.EMPTY : this.name;
                String otherName = other.name == null ? ThemePack.EMPTY : other.name;
                String myAuthor = this.author == null ? ThemePack.EMPTY : this.author;
                String otherAuthor = other.author == null ? ThemePack.EMPTY : other.author;
                String myDescription = this.description == null ? ThemePack.EMPTY : this.description;
                String otherDescription = other.description == null ? ThemePack.EMPTY : other.description;
                // True only when the name, author and description strings all match after that
                // null substitution.
                boolean isEqual = myName.equals(otherName) && true & myAuthor.equals(otherAuthor) && myDescription.equals(otherDescription);
                return isEqual;
            }
            return false;
        }

        @Override // java.lang.Object
        public synchronized int hashCode() {
            int i = 0;
            // Folds the fields in with 527 and 31, treating null as 0; with all three fields null
            // the result is (527*31)*31 = 506447.
            int i2 = ((this.name == null ? 0 : this.name.hashCode()) + 527) * 31;
            int hashCode = this.author == null ? 0 : this.author.hashCode();
            int i3 = (hashCode + i2) * 31;
            if (this.description != null) {
                i = this.description.hashCode();
            }
            return i3 + i;
        }

        public String getAuthor() {
            return this.author;
        }

        public String getDescription() {
            return this.description;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Pieces are appended with no separator and null fields are left out, so name "A" with
         * author "B" and a null description prints "name:Aauthor:B".
         */
        @Override // java.lang.Object
        public String toString() {
            StringBuilder resultContainer = new StringBuilder();
            if (this.name != null) {
                resultContainer.append("name:").append(this.name);
            }
            if (this.author != null) {
                resultContainer.append("author:").append(this.author);
            }
            if (this.description != null) {
                resultContainer.append("description:").append(this.description);
            }
            return resultContainer.toString();
        }

        @Override // java.lang.Comparable
        public int compareTo(ThemeDescription another) {
            if (another == null) {
                return -1;
            }
            // When either name is null the result is -1 at once and the later fields are not
            // consulted; the same rule is applied to author and then description.
            int value = (this.name == null || another.name == null) ? -1 : this.name.compareTo(another.name);
            if (value != 0) {
                return value;
            }
            int value2 = (this.author == null || another.author == null) ? -1 : this.author.compareTo(another.author);
            if (value2 != 0) {
                return value2;
            }
            if (this.description == null || another.description == null) {
                return -1;
            }
            return this.description.compareTo(another.description);
        }
    }

    /**
     * Describes one overlay: the overlay package, the package it targets, asset and archive paths,
     * and the key stored for decrypting its data.
     */
    public static class ThemeModule implements Cloneable, Comparable<ThemeModule> {
        String archiveSrcPath;
        String assetPath;
        /**
         * Filled in by fromManifestJson through setDecryptKey, and written to JSON only when
         * toJson is asked to include it.
         */
        String decryptKey;
        String overlayArchiveSrcPath;
        String overlayPkgName;
        String targetPkgName;

        /**
         * Every field starts at EMPTY so readModule can leave absent members non-null; a module
         * with no "mTargetPkgName" member is therefore stored under the EMPTY key.
         */
        ThemeModule() {
            this.overlayPkgName = ThemePack.EMPTY;
            this.targetPkgName = ThemePack.EMPTY;
            this.assetPath = ThemePack.EMPTY;
            this.archiveSrcPath = ThemePack.EMPTY;
            this.overlayArchiveSrcPath = ThemePack.EMPTY;
            this.decryptKey = ThemePack.EMPTY;
        }

        /**
         * Leaves the paths and the key at EMPTY; only the two package names are supplied.
         */
        public ThemeModule(String overlayPkgName, String targetPkgName) {
            this.overlayPkgName = overlayPkgName;
            this.targetPkgName = targetPkgName;
            this.assetPath = ThemePack.EMPTY;
            this.archiveSrcPath = ThemePack.EMPTY;
            this.overlayArchiveSrcPath = ThemePack.EMPTY;
            this.decryptKey = ThemePack.EMPTY;
        }

        /**
         * Sets the asset and archive paths as well; overlayArchiveSrcPath and decryptKey still
         * start at EMPTY and are set later through their setters.
         */
        public ThemeModule(String overlayPkgName, String targetPkgName, String assetPath, String archiveSrcPath) {
            this.overlayPkgName = overlayPkgName;
            this.targetPkgName = targetPkgName;
            this.assetPath = assetPath;
            this.archiveSrcPath = archiveSrcPath;
            this.overlayArchiveSrcPath = ThemePack.EMPTY;
            this.decryptKey = ThemePack.EMPTY;
        }

        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof ThemeModule) {
                ThemeModule other = (ThemeModule) obj;
                String myOverlayPkgName = this.overlayPkgName == null ? ThemePack.EMPTY : this.overlayPkgName;
                String otherOverlayPkgName = other.overlayPkgName == null ? ThemePack.EMPTY : other.overlayPkgName;
                String myTargetPkgName = this.targetPkgName == null ? ThemePack.EMPTY : this.targetPkgName;
                String otherTargetPkgName = other.targetPkgName == null ? ThemePack.EMPTY : other.targetPkgName;
                String myAssetPath = this.assetPath == null ? ThemePack.EMPTY : this.assetPath;
                String otherAssetPath = other.assetPath == null ? ThemePack.EMPTY : other.assetPath;
                String myArchiveSrcPath = this.archiveSrcPath == null ? ThemePack.EMPTY : this.archiveSrcPath;
                String otherArchiveSrcPath = other.archiveSrcPath == null ? ThemePack.EMPTY : other.archiveSrcPath;
                String myOverlayArchiveSrcPath = this.overlayArchiveSrcPath == null ? ThemePack.EMPTY : this.overlayArchiveSrcPath;
                String otherOverlayArchiveSrcPath = other.overlayArchiveSrcPath == null ? ThemePack.EMPTY : other.overlayArchiveSrcPath;
                String myDecryptKey = this.decryptKey == null ? ThemePack.EMPTY : this.decryptKey;
                String otherDecryptKey = other.decryptKey == null ? ThemePack.EMPTY : other.decryptKey;
                // All six fields must match after null is replaced by EMPTY, so two modules that
                // differ only in decryptKey are not equal.
                boolean isEqual = myOverlayPkgName.equals(otherOverlayPkgName) && true & myTargetPkgName.equals(otherTargetPkgName) && myAssetPath.equals(otherAssetPath) && myArchiveSrcPath.equals(otherArchiveSrcPath) && myOverlayArchiveSrcPath.equals(otherOverlayArchiveSrcPath) && myDecryptKey.equals(otherDecryptKey);
                return isEqual;
            }
            return false;
        }

        /**
         * Same 527/31 folding as ThemeDescription.hashCode, extended over all six fields in
         * declaration order with null counted as 0.
         */
        @Override // java.lang.Object
        public synchronized int hashCode() {
            int i = 0;
            synchronized (this) {
                int i2 = ((this.overlayPkgName == null ? 0 : this.overlayPkgName.hashCode()) + 527) * 31;
                int hashCode = this.targetPkgName == null ? 0 : this.targetPkgName.hashCode();
                int i3 = (hashCode + i2) * 31;
                int hashCode2 = this.assetPath == null ? 0 : this.assetPath.hashCode();
                int i4 = (hashCode2 + i3) * 31;
                int hashCode3 = this.archiveSrcPath == null ? 0 : this.archiveSrcPath.hashCode();
                int i5 = (hashCode3 + i4) * 31;
                int hashCode4 = this.overlayArchiveSrcPath == null ? 0 : this.overlayArchiveSrcPath.hashCode();
                int i6 = (hashCode4 + i5) * 31;
                if (this.decryptKey != null) {
                    i = this.decryptKey.hashCode();
                }
                i = i6 + i;
            }
            return i;
        }

        /**
         * Called by fromManifestJson on every parsed module after the manifest has been read.
         */
        public void setDecryptKey(String decryptKey) {
            this.decryptKey = decryptKey;
        }

        public void setOverlayArchiveSrcPath(String overlayArchiveSrcPath) {
            this.overlayArchiveSrcPath = overlayArchiveSrcPath;
        }

        /**
         * Lists every field except decryptKey, each with its own prefix and no separators.
         */
        @Override // java.lang.Object
        public String toString() {
            StringBuilder resultContainer = new StringBuilder();
            if (this.overlayPkgName != null) {
                resultContainer.append("overlay:").append(this.overlayPkgName);
            }
            if (this.targetPkgName != null) {
                resultContainer.append("module:").append(this.targetPkgName);
            }
            if (this.assetPath != null) {
                resultContainer.append("asset-path:").append(this.assetPath);
            }
            if (this.archiveSrcPath != null) {
                resultContainer.append("archive:").append(this.archiveSrcPath);
            }
            if (this.overlayArchiveSrcPath != null) {
                resultContainer.append("overlay-archive:").append(this.overlayArchiveSrcPath);
            }
            return resultContainer.toString();
        }

        @Override // java.lang.Comparable
        public int compareTo(ThemeModule another) {
            if (another == null) {
                return -1;
            }
            // Fields are compared in declaration order; a null on either side of any field returns
            // -1 at that point, including when both sides are null.
            int value = (this.overlayPkgName == null || another.overlayPkgName == null) ? -1 : this.overlayPkgName.compareTo(another.overlayPkgName);
            if (value != 0) {
                return value;
            }
            int value2 = (this.targetPkgName == null || another.targetPkgName == null) ? -1 : this.targetPkgName.compareTo(another.targetPkgName);
            if (value2 != 0) {
                return value2;
            }
            int value3 = (this.assetPath == null || another.assetPath == null) ? -1 : this.assetPath.compareTo(another.assetPath);
            if (value3 != 0) {
                return value3;
            }
            int value4 = (this.archiveSrcPath == null || another.archiveSrcPath == null) ? -1 : this.archiveSrcPath.compareTo(another.archiveSrcPath);
            if (value4 != 0) {
                return value4;
            }
            int value5 = (this.overlayArchiveSrcPath == null || another.overlayArchiveSrcPath == null) ? -1 : this.overlayArchiveSrcPath.compareTo(another.overlayArchiveSrcPath);
            if (value5 != 0) {
                return value5;
            }
            if (this.decryptKey == null || another.decryptKey == null) {
                return -1;
            }
            return this.decryptKey.compareTo(another.decryptKey);
        }
    }

    /**
     * Used by both ThemePackIo readers; the modules are copied into this pack's own map, so later
     * changes to the caller's map do not reach it, although the ThemeModule objects themselves are
     * shared.
     */
    ThemePack(String pkgName, ThemeDescription description, Map<String, ThemeModule> modules, long appliedTime, String skuId, boolean restricted, int templateId) {
        this.pkgName = pkgName;
        this.description = description;
        // A null map leaves the pack with an empty module set rather than failing.
        if (modules != null) {
            this.modules.putAll(modules);
        }
        this.appliedTime = appliedTime;
        this.skuId = skuId;
        this.restricted = restricted;
        this.templateId = templateId;
    }

    /**
     * Gives an all-EMPTY description, appliedTime 0, skuId EMPTY, restricted false and templateId
     * 0.
     */
    public ThemePack(String pkgName, Map<String, ThemeModule> modules) {
        this(pkgName, new ThemeDescription(EMPTY, EMPTY, EMPTY), modules, 0L, EMPTY, false, 0);
    }

    /**
     * Delegates to ThemePackIo.readFromZip, which reads the manifest entry out of the archive.
     */
    public static ThemePack loadFromZip(Context context, String pkgName, ThemeDescription description, ZipFile pack) {
        return ThemePackIo.readFromZip(context, pkgName, description, pack);
    }

    @Override // java.lang.Object
    public Object clone() {
        try {
            // ThemePack implements Cloneable, so Object.clone succeeds and returns a
            // field-by-field copy that shares the same modules map and description object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.d("theme_change", "clone not supported", e);
            return null;
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all seven fields; null package name and sku id count as EMPTY and a null
     * description counts as EMPTY_DESCRIPTION.
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ThemePack) {
            ThemePack other = (ThemePack) obj;
            String myPkgName = this.pkgName == null ? EMPTY : this.pkgName;
            String otherPkgName = other.pkgName == null ? EMPTY : other.pkgName;
            ThemeDescription mine = this.description == null ? EMPTY_DESCRIPTION : this.description;
            ThemeDescription theirs = other.description == null ? EMPTY_DESCRIPTION : other.description;
            Map<String, ThemeModule> map1 = this.modules == null ? new HashMap() : this.modules;
            Map<String, ThemeModule> map2 = other.modules == null ? new HashMap() : other.modules;
            long l1 = this.appliedTime;
            long l2 = other.appliedTime;
            String mySkuId = this.skuId == null ? EMPTY : this.skuId;
            String otherSkuId = other.skuId == null ? EMPTY : other.skuId;
            boolean r1 = this.restricted;
            boolean r2 = other.restricted;
            int t1 = this.templateId;
            int t2 = other.templateId;
            // The module maps are compared with Map.equals, which in turn relies on
            // ThemeModule.equals for each target package.
            boolean isEqual = myPkgName.equals(otherPkgName) && true & mine.equals(theirs) && map1.equals(map2) && l1 == l2 && mySkuId.equals(otherSkuId) && r1 == r2 && t1 == t2;
            return isEqual;
        }
        return false;
    }

    /**
     * Folds the fields with 527 and 31; appliedTime is cast to int so only its low 32 bits count,
     * and restricted adds the Boolean hash code.
     */
    @Override // java.lang.Object
    public synchronized int hashCode() {
        int i = 0;
        synchronized (this) {
            int i2 = ((this.pkgName == null ? 0 : this.pkgName.hashCode()) + 527) * 31;
            int hashCode = this.description == null ? 0 : this.description.hashCode();
            int i3 = (hashCode + i2) * 31;
            int hashCode2 = this.modules == null ? 0 : this.modules.hashCode();
            int i4 = ((hashCode2 + i3) * 31) + ((int) this.appliedTime);
            int hashCode3 = this.skuId != null ? this.skuId.hashCode() : 0;
            i = ((((hashCode3 + i4) * 31) + Boolean.valueOf(this.restricted).hashCode()) * 31) + this.templateId;
        }
        return i;
    }

    /**
     * Orders by package name, then description, and uses the remaining fields only to tell packs
     * apart.
     */
    @Override // java.lang.Comparable
    public int compareTo(ThemePack another) {
        if (another == null) {
            return -1;
        }
        int value = (this.pkgName == null || another.pkgName == null) ? -1 : this.pkgName.compareTo(another.pkgName);
        if (value != 0) {
            return value;
        }
        int value2 = (this.description == null || another.description == null) ? -1 : this.description.compareTo(another.description);
        if (value2 != 0) {
            return value2;
        }
        // Any difference in the module maps returns 1 whichever side is larger, and appliedTime,
        // restricted and templateId below are handled the same way.
        int value3 = !this.modules.equals(another.modules) ? 1 : 0;
        if (value3 != 0) {
            return value3;
        }
        int value4 = this.appliedTime != another.appliedTime ? 1 : 0;
        if (value4 != 0) {
            return value4;
        }
        // A null sku id on either side returns -1, like the string fields above it.
        int value5 = (this.skuId == null || another.skuId == null) ? -1 : this.skuId.compareTo(another.skuId);
        if (value5 != 0) {
            return value5;
        }
        int value6 = this.restricted != another.restricted ? 1 : 0;
        if (value6 != 0) {
            return value6;
        }
        return this.templateId != another.templateId ? 1 : 0;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public String getSkuId() {
        return this.skuId;
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder resultContainer = new StringBuilder();
        if (this.pkgName != null) {
            resultContainer.append("theme:").append(this.pkgName);
        }
        if (this.description != null) {
            resultContainer.append("theme-desc:").append(this.description);
        }
        if (this.modules != null) {
            resultContainer.append("theme-modules:").append(this.modules);
        }
        resultContainer.append("applied-time:").append(this.appliedTime).append("sku-id:").append(this.skuId).append("restricted:").append(this.restricted).append("template-id:").append(this.templateId);
        return resultContainer.toString();
    }

    public int getTemplateId() {
        return this.templateId;
    }

    public ThemeDescription getDescription() {
        return this.description;
    }

    /**
     * Returns a fresh copy, so callers can change the result without touching the pack's own
     * modules.
     */
    public HashMap<String, ThemeModule> getModules() {
        return this.modules != null ? new HashMap<>(this.modules) : new HashMap<>();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // The decrypt keys are included so a pack rebuilt through CREATOR still carries them.
        String json = ThemePackIo.toJson(this, true);
        dest.writeString(json);
    }

    /**
     * Builds and parses the JSON form of a ThemePack, and builds a ThemePack from manifest JSON;
     * every method is static.
     */
    public static class ThemePackIo {

        /**
         * Each overload closes one kind of stream and ignores any IOException, so cleanup in
         * finally blocks never replaces the method's result.
         */
        private static void closeQuietly(JsonReader closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }

        private static void closeQuietly(JsonWriter closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }

        private static void closeQuietly(Reader closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }

        private static void closeQuietly(Writer closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }

        /**
         * Parses the format written by writePack; members may come in any order, unknown names are
         * skipped, and each absent member keeps the default set up below.
         */
        public static ThemePack fromJson(String jsonEncoded) {
            // Both null and zero-length input return null without parsing.
            if (TextUtils.isEmpty(jsonEncoded)) {
                return null;
            }
            String pkgName = ThemePack.EMPTY;
            ThemeDescription description = ThemePack.EMPTY_DESCRIPTION;
            HashMap<String, ThemeModule> modules = new HashMap<>();
            int templateId = 0;
            String skuId = ThemePack.EMPTY;
            boolean restricted = false;
            long appliedTime = 0;
            JsonReader reader = null;
            StringReader stringReader = null;
            ThemePack result = null;
            try {
                try {
                    stringReader = new StringReader(jsonEncoded);
                    reader = new JsonReader(stringReader);
                    reader.beginObject();
                    while (reader.hasNext()) {
                        try {
                            String name = reader.nextName();
                            // A member whose reader throws, such as a JSON null that readPkgName
                            // rejects, falls to the per-entry catch; that catch skips the
                            // still-unread value, so the default is kept and parsing goes on.
                            if ("mPkgName".equals(name)) {
                                pkgName = readPkgName(reader);
                            } else if ("mThemeDesc".equals(name)) {
                                description = readDescription(reader);
                            } else if ("mThemeModules".equals(name)) {
                                // writeModule emits one "mThemeModules" member per module, so this
                                // branch runs once for each module in the object.
                                ThemeModule module = readModule(reader);
                                modules.put(module.targetPkgName, module);
                            } else if ("mAppliedTime".equals(name)) {
                                appliedTime = readAppliedTime(reader).longValue();
                            } else if ("mSkuId".equals(name)) {
                                skuId = readSkuId(reader);
                            } else if ("mRestricted".equals(name)) {
                                restricted = readRestricted(reader).booleanValue();
                            } else if ("mTemplateId".equals(name)) {
                                templateId = readTemplateId(reader).intValue();
                            } else {
                                reader.skipValue();
                            }
                        } catch (Exception e) {
                            // An entry that cannot be read is skipped
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // Reached only when the whole top-level object was read; an exception outside
                    // the per-entry catch, for example from a skipValue in that catch, leaves
                    // result null.
                    result = new ThemePack(pkgName, description, modules, appliedTime, skuId, restricted, templateId);
                } catch (Exception e) {
                    Log.e("theme_change", "Could not parse ThemePack", e);
                }
                return result;
            } finally {
                // Runs on both the success and failure paths; closeQuietly accepts null when
                // construction failed before a stream existed.
                closeQuietly(stringReader);
                closeQuietly(reader);
            }
        }

        public static ThemePack readFromZip(Context context, String pkgName, ThemeDescription description, ZipFile pack) {
            // A missing or unreadable manifest entry is passed on as-is to fromManifestJson.
            return fromManifestJson(context, pkgName, description, ThemePackUtils.readEntry(pack, "assets/manifest.json"));
        }

        /** Parses the manifest text; the old store reads it through a pack's AssetManager. */
        public static ThemePack fromManifestJson(Context context, String pkgName, ThemeDescription description, String manifestStr) {
            // Every value below is a default kept when the manifest lacks that member or it cannot
            // be read.
            int templateId = 0;
            int decryptId = 1;
            String skuId = ThemePack.EMPTY;
            boolean restricted = false;
            HashMap<String, ThemeModule> modules = new HashMap<>();
            JsonReader reader = null;
            StringReader stringReader = null;
            try {
                // A null manifest string makes the StringReader constructor throw
                // NullPointerException; the outer catch logs it, and a pack with no modules is
                // still returned.
                stringReader = new StringReader(manifestStr);
                reader = new JsonReader(stringReader);
                reader.beginObject();
                while (true) {
                    if (!reader.hasNext()) {
                        break;
                    }
                    try {
                        String name = reader.nextName();
                        if ("theme-module".equals(name)) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // Reads one element of the "theme-module" array; the element
                                // reader is given the pack name, and a null result is dropped
                                // rather than stored.
                                ThemeModule module = ThemeStorageManager.JsonUtil.readThemeModuleRROOnly(pkgName, reader);
                                if (module != null) {
                                    modules.put(module.targetPkgName, module);
                                }
                            }
                            reader.endArray();
                        } else if ("encryption-key".equals(name)) {
                            decryptId = Integer.valueOf(reader.nextString()).intValue();
                        } else if ("restricted".equals(name)) {
                            // Boolean.valueOf gives true only for the text "true" in any letter
                            // case; anything else leaves restricted false.
                            restricted = Boolean.valueOf(reader.nextString()).booleanValue();
                        } else if ("template-id".equals(name)) {
                            try {
                                // Only the part before the first dot is parsed, so "3.1" gives 3;
                                // text that is not a number leaves templateId at its earlier
                                // value.
                                templateId = Integer.parseInt(reader.nextString().split("\\.")[0]);
                            } catch (Exception e) {
                            }
                        } else if ("sku-id".equals(name)) {
                            // The sku id is taken as plain text and stored unchanged.
                            skuId = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        // An entry that cannot be read is skipped
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (Exception e2) {
                // Parsing failures are logged with the whole manifest text, and the pack is still
                // built from whatever was read before the failure.
                Log.e("theme_change", "Could not parse ThemePack from: " + manifestStr, e2);
            } finally {
                closeQuietly(reader);
                closeQuietly(stringReader);
            }
            // The key is looked up from the package name once and stored on every module,
            // replacing whatever the module reader set.
            String key = ThemeDataCipher.getEncryptPublicKey(pkgName);
            for (ThemeModule module2 : modules.values()) {
                module2.setDecryptKey(key);
            }
            // appliedTime is always 0 for packs read from a manifest.
            return new ThemePack(pkgName, description, modules, 0, skuId, restricted, templateId);
        }

        /**
         * needDecryptKey controls whether each module's "mDecryptKey" member is written;
         * writeToParcel always passes true.
         */
        public static String toJson(ThemePack pack, boolean needDecryptKey) {
            Writer stringWriter = null;
            JsonWriter writer = null;
            String str = null;
            try {
                stringWriter = new StringWriter();
                writer = new JsonWriter(stringWriter);
                writePack(writer, pack, needDecryptKey);
                return stringWriter.toString();
            } catch (IOException e) {
                Log.e("theme_change", "Could not write theme mapping", e);
                // Returns null when writing fails, which a later fromJson treats as empty input.
                return str;
            } finally {
                closeQuietly(stringWriter);
                closeQuietly(writer);
            }
        }

        /**
         * Member order here does not matter to fromJson, which accepts members in any order.
         */
        private static void writePack(JsonWriter writer, ThemePack pack, boolean needDecryptKey) throws IOException {
            writer.beginObject();
            writePkgName(writer, pack);
            writeDescription(writer, pack);
            // Writes the name "mThemeModules" once per module inside the same object, so a pack
            // with two modules has that name twice and an empty pack has none.
            for (ThemeModule module : pack.modules.values()) {
                writeModule(writer, module, needDecryptKey);
            }
            writeAppliedTime(writer, pack);
            writeSkuId(writer, pack);
            writeRestricted(writer, pack);
            writeTemplateId(writer, pack);
            writer.endObject();
        }

        /**
         * A null package name is written as JSON null, which readPkgName rejects, so fromJson
         * falls back to EMPTY for it.
         */
        private static void writePkgName(JsonWriter writer, ThemePack pack) throws IOException {
            writer.name("mPkgName").value(pack.pkgName);
        }

        /**
         * The description must be non-null here, since its fields are read directly.
         */
        private static void writeDescription(JsonWriter writer, ThemePack pack) throws IOException {
            writer.name("mThemeDesc");
            writer.beginObject();
            writer.name("mName").value(pack.description.name);
            writer.name("mAuthor").value(pack.description.author);
            writer.name("mDescription").value(pack.description.description);
            writer.endObject();
        }

        private static void writeModule(JsonWriter writer, ThemeModule module, boolean needDecryptKey) throws IOException {
            writer.name("mThemeModules");
            writer.beginObject();
            writer.name("mOverlayPkgName").value(module.overlayPkgName);
            writer.name("mTargetPkgName").value(module.targetPkgName);
            writer.name("mAssetPath").value(module.assetPath);
            writer.name("mArchiveSrcPath").value(module.archiveSrcPath);
            writer.name("mOverlayArchiveSrcPath").value(module.overlayArchiveSrcPath);
            // When the key is left out, a module read back by readModule keeps EMPTY as its
            // decryptKey.
            if (needDecryptKey) {
                writer.name("mDecryptKey").value(module.decryptKey);
            }
            writer.endObject();
        }

        private static void writeTemplateId(JsonWriter writer, ThemePack pack) throws IOException {
            writer.name("mTemplateId").value(pack.templateId);
        }

        /**
         * Written as a string, so a long value round-trips as text rather than as a JSON number.
         */
        private static void writeAppliedTime(JsonWriter writer, ThemePack pack) throws IOException {
            writer.name("mAppliedTime").value(String.valueOf(pack.appliedTime));
        }

        /**
         * Written as a JSON boolean; readRestricted also accepts the string form.
         */
        private static void writeRestricted(JsonWriter writer, ThemePack pack) throws IOException {
            writer.name("mRestricted").value(pack.restricted);
        }

        private static void writeSkuId(JsonWriter writer, ThemePack pack) throws IOException {
            writer.name("mSkuId").value(pack.skuId);
        }

        private static ThemeDescription readDescription(JsonReader reader) throws IOException {
            // Throws rather than returning null, so the caller's per-entry catch skips the value
            // and keeps EMPTY_DESCRIPTION.
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme description");
            }
            ThemeDescription description = new ThemeDescription();
            reader.beginObject();
            while (reader.hasNext()) {
                try {
                    String name = reader.nextName();
                    // A JSON null for any member falls through to skipValue, leaving that field at
                    // EMPTY.
                    if ("mName".equals(name) && reader.peek() != JsonToken.NULL) {
                        description.name = reader.nextString();
                    } else if ("mAuthor".equals(name) && reader.peek() != JsonToken.NULL) {
                        description.author = reader.nextString();
                    } else if ("mDescription".equals(name) && reader.peek() != JsonToken.NULL) {
                        description.description = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    // An unreadable member is skipped so the rest of the description can still be
                    // read.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return description;
        }

        /**
         * Mirrors readDescription for the six module members written by writeModule, starting from
         * an all-EMPTY module.
         */
        private static ThemeModule readModule(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme module");
            }
            ThemeModule module = new ThemeModule();
            reader.beginObject();
            while (reader.hasNext()) {
                try {
                    String name = reader.nextName();
                    if ("mOverlayPkgName".equals(name) && reader.peek() != JsonToken.NULL) {
                        module.overlayPkgName = reader.nextString();
                    } else if ("mTargetPkgName".equals(name) && reader.peek() != JsonToken.NULL) {
                        module.targetPkgName = reader.nextString();
                    } else if ("mAssetPath".equals(name) && reader.peek() != JsonToken.NULL) {
                        module.assetPath = reader.nextString();
                    } else if ("mArchiveSrcPath".equals(name) && reader.peek() != JsonToken.NULL) {
                        module.archiveSrcPath = reader.nextString();
                    } else if ("mOverlayArchiveSrcPath".equals(name) && reader.peek() != JsonToken.NULL) {
                        module.overlayArchiveSrcPath = reader.nextString();
                    } else if ("mDecryptKey".equals(name) && reader.peek() != JsonToken.NULL) {
                        module.decryptKey = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    // Skipping the failed value lets the remaining members of the same module
                    // still be read.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return module;
        }

        private static Long readAppliedTime(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme-pack sequence number");
            }
            // Reads the value as text and parses it with Long.valueOf, so non-numeric text throws
            // NumberFormatException, which fromJson's per-entry catch handles.
            return Long.valueOf(Long.valueOf(reader.nextString()).longValue());
        }

        private static String readPkgName(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme-pack package name");
            }
            return reader.nextString();
        }

        /**
         * A JSON null is rejected here, so fromJson keeps EMPTY as the sku id.
         */
        private static String readSkuId(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme-pack sku-id");
            }
            return reader.nextString();
        }

        private static Boolean readRestricted(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme-pack restricted");
            }
            // Accepts a JSON boolean or a string; the string becomes true only for "true" in any
            // letter case.
            return Boolean.valueOf(reader.peek() == JsonToken.BOOLEAN ? reader.nextBoolean() : Boolean.valueOf(reader.nextString()).booleanValue());
        }

        private static Integer readTemplateId(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme-pack restricted");
            }
            // Reads the value with nextInt, matching the JSON number that writeTemplateId writes.
            return Integer.valueOf(reader.nextInt());
        }
    }
}
