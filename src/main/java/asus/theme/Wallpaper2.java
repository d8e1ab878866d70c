/*
 * Holds one wallpaper row as five non-null strings and gives it value semantics: equality and hash
 * cover all five fields. Only the sku and key have getters, and WallpaperLoader uses those two to
 * fetch the wallpaper archive.
 */
package asus.theme;

import kotlin.jvm.internal.Intrinsics;

public final class Wallpaper2 {
    private final String sku;
    private final String key;
    private final String title;
    private final String message;
    private final String author;

    /**
     * Each argument must be non-null or the Kotlin check throws, so WallpaperLoader passes empty
     * strings in place of missing text columns.
     */
    public Wallpaper2(String sku, String key, String title, String message, String author) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(author, "author");
        this.sku = sku;
        this.key = key;
        this.title = title;
        this.message = message;
        this.author = author;
    }

    public final String getSku() {
        return this.sku;
    }

    public final String getKey() {
        return this.key;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Wallpaper2)) {
            return false;
        }
        Wallpaper2 wallpaper = (Wallpaper2) obj;
        if (!Intrinsics.areEqual(this.sku, wallpaper.sku) || !Intrinsics.areEqual(this.key, wallpaper.key) || !Intrinsics.areEqual(this.title, wallpaper.title) || !Intrinsics.areEqual(this.message, wallpaper.message) || !Intrinsics.areEqual(this.author, wallpaper.author)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the five field hashes with multiplier 31 in constructor order, and int overflow
     * wraps around; with every field "a" (hash 97) the steps give 3104, 96321, 2986048 and then
     * 92567585.
     */
    public int hashCode() {
        return (((((((this.sku.hashCode() * 31) + this.key.hashCode()) * 31) + this.title.hashCode()) * 31) + this.message.hashCode()) * 31) + this.author.hashCode();
    }

    /**
     * Lists all five fields in constructor order, under the label Wallpaper rather than the class
     * name.
     */
    public String toString() {
        return "Wallpaper(sku=" + this.sku + ", key=" + this.key + ", title=" + this.title + ", message=" + this.message + ", author=" + this.author + ")";
    }
}
