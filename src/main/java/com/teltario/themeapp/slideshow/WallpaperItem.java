/*
 * Holds one wallpaper candidate for the slideshow and converts it to and from the JSON records
 * used both by the local list and by the saved history. Types 0 to 2 are identified by path and
 * uri, and types 3 and -1 by a SKU, with -1 used for purchased wallpapers. parseJson builds an
 * item from a JSON object, and toJson writes fields back under the same keys. equals decides which
 * entries count as the same wallpaper when lists are merged and history is pruned. resolveUri
 * turns an item into a URI the image can be read from.
 */
package com.teltario.themeapp.slideshow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.teltario.themeapp.ThemeAppActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import asus.theme.Wallpaper2;

class WallpaperItem {
    public String path = "";
    public String uri = "";
    public String skuId = "";
    /**
     * Type codes 0, 1 and 2 keep path and uri, while 3 and -1 keep only skuId and a product
     * rebuilt from it. resolveUri returns null for any other value.
     */
    public int type;
    /**
     * Time in milliseconds when the item was last applied, or 0 when the record has none; it plays
     * no part in equals.
     */
    public long appliedTime = 0;

    // only for my local list
    public int index;

    public Wallpaper2 product;

    /**
     * Items built from a purchased wallpaper get type -1, so they compare equal to local type-3
     * records with the same SKU.
     */
    public WallpaperItem(Wallpaper2 product) {
        this(-1, product);
    }

    public WallpaperItem(int type, String path, String uri) {
        this.type = type;
        this.path = TextUtils.isEmpty(path) ? "" : path;
        this.uri = TextUtils.isEmpty(uri) ? "" : uri;
    }

    public WallpaperItem(int type, Wallpaper2 product) {
        this.type = type;
        this.product = product;
        // A null product leaves skuId empty rather than null, and path and uri keep their empty
        // defaults.
        this.skuId = product != null ? product.getSku() : "";
    }

    /**
     * Malformed JSON, or any other failure while parsing, yields null, and callers skip null
     * items.
     */
    static WallpaperItem fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return parseJson(object);
        } catch (Exception ignore) {
        }
        return null;
    }

    private static WallpaperItem parseJson(JSONObject object) {
        if (object == null) return null;

        WallpaperItem i = null;
        try {
            final int type = object.getInt("type");
            switch (type) {
                case 0:
                case 1:
                case 2:
                    final String path = object.has("path") ? object.getString("path") : "";
                    final String uri = object.has("uri") ? object.getString("uri") : "";
                    i = new WallpaperItem(type, path, uri);
                    break;

                // Types 3 and -1 need key_skuid. Without it, control falls through to default and
                // the result is null. The product is rebuilt from the SKU alone.
                case 3:
                case -1:
                    if (object.has("key_skuid")) {
                        final String skuId = object.getString("key_skuid");
                        i = new WallpaperItem(type, new Wallpaper2(skuId, "", "", "", ""));
                        break;
                    }

                default:
                    break;
            }

            if (i != null) {
                // A missing applied_time gives 0. If the value is not a number, the exception is
                // caught below and the already built item is returned with appliedTime still 0.
                i.appliedTime = object.has("applied_time") ? object.getLong("applied_time") : 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * index records the item's position in the source JSON array. resolveUri appends it to the
     * local-list URI, so it must be the original position and not the order in which items are
     * collected.
     */
    static WallpaperItem fromJsonAt(JSONObject object, int index) {
        final WallpaperItem item = parseJson(object);
        if (item != null)
            item.index = index;

        return item;
    }

    public Uri resolveUri(Context context) {
        if (context == null) return null;

        Uri uri = null;
        File file = null;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                // index becomes the last path segment, so the item at position 2 of the local list
                // resolves to .../open_local_list_wallpaper/2.
                uri = Uri.parse("content://com.teltario.lockscreen2.slideshow.open.local/open_local_list_wallpaper/" + index);
                break;
            // purchased wallpaper
            case -1:
                // For a purchased item the file comes from WallpaperOptionUtils. If the file is
                // null or does not exist, uri stays null.
                file = WallpaperOptionUtils.downloadWallpaper(context, product);
                break;

            default:
                break;
        }

        if (file != null && file.exists()) {
            // The authority is the package name of ThemeAppActivity, and it has to match a
            // FileProvider declared with that authority.
            uri = FileProvider.getUriForFile(context,
                    ThemeAppActivity.class.getPackage().getName(),
                    file);
        }

        return uri;
    }

    /**
     * Every field is written regardless of type, under the keys parseJson reads. index and the
     * product's other fields are not stored, so a round trip does not keep them.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("path", TextUtils.isEmpty(path) ? "" : path);
            object.put("uri", TextUtils.isEmpty(uri) ? "" : uri);
            object.put("key_skuid", !TextUtils.isEmpty(skuId) ? skuId : "");
            object.put("applied_time", appliedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WallpaperItem) {
            WallpaperItem other = (WallpaperItem)obj;
            if (TextUtils.equals(other.path, this.path) &&
                    TextUtils.equals(other.uri, this.uri) &&
                    TextUtils.equals(other.skuId, this.skuId)) {
                final int otherType = other.type;
                // Types 3 and -1 are treated as the same. A type-3 local record and a type -1
                // purchased item with the same SKU and empty path and uri are equal, which lets
                // removeAll drop local duplicates of purchased wallpapers.
                if ((this.type == 3 || this.type == -1)
                        && (otherType == 3 || otherType == -1))
                    return true;
                else
                    return this.type == otherType;
            }
        }

        return false;
    }
}
