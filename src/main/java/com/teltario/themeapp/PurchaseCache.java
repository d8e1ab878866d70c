/*
 * Holds an in-memory map from SKU to PurchaseItem, tagged with a version and a locale. load
 * replaces the map and tags from the JSON file, and save writes them back. A cache made with the
 * no-argument constructor has no file, so load and save both return false. isOutdated compares the
 * tags against the wanted catalog.
 */
package com.teltario.themeapp;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.support.AppLog;

/**
 * Prices and owned state of the catalog's paid SKUs, for one catalog version and locale, kept in
 * a JSON file in the app's cache folder.
 */
public class PurchaseCache {
    private final File file;
    private String version;
    private String locale;
    /**
     * Insertion order is kept, so save writes items in the order they were added, and
     * getCurrencyCode finds the first priced item added.
     */
    private final Map<String, PurchaseItem> items = new LinkedHashMap<>();

    public PurchaseCache() {
        this(null);
    }

    public PurchaseCache(File file) {
        this.file = file;
    }

    public PurchaseItem getItem(String sku) {
        return items.get(sku);
    }

    public void addItem(PurchaseItem item) {
        // A second item with the same SKU replaces the first but keeps the first's place in the
        // order.
        items.put(item.sku, item);
    }

    public void setVersion(String version, String locale) {
        this.version = version;
        this.locale = locale;
    }

    public boolean isOutdated(String version, String locale) {
        // A null tag always counts as outdated. Tags ("5", "en") asked about ("5", "fr") are
        // outdated.
        return this.version == null || !this.version.equals(version) || this.locale == null || !this.locale.equals(locale);
    }

    /** The currency of the first priced item, or null. */
    public String getCurrencyCode() {
        for (PurchaseItem item : items.values()) {
            if (item.priceCode != null) {
                return item.priceCode;
            }
        }
        return null;
    }

    public void clear() {
        version = null;
        locale = null;
        items.clear();
    }

    /**
     * Only references are copied, so both caches then share the same PurchaseItem objects; this
     * cache's file is kept.
     */
    public void copyFrom(PurchaseCache other) {
        clear();
        setVersion(other.version, other.locale);
        items.putAll(other.items);
    }

    public boolean load(Context context) {
        if (file == null || !file.exists()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads the whole file into a buffer of its length, stopping early at end of stream.
            // Only the bytes actually read are decoded.
            final byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                final int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            final JSONObject json = new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
            // Clearing happens after the JSON has parsed, so a malformed file leaves the earlier
            // contents in place.
            clear();
            // A missing key reads as null, which makes isOutdated true.
            setVersion(json.optString("version", null), json.optString("locale", null));
            // A missing "items" array throws, so load returns false.
            final JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject o = array.getJSONObject(i);
                final PurchaseItem item = new PurchaseItem(this, o.getString("sku"),
                        o.optString("price", null), o.optString("priceCode", null));
                // A missing "purchased" reads as false.
                item.purchased = o.optBoolean("purchased");
                addItem(item);
            }
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.PurchaseManager, "Fail to load " + file, e);
            return false;
        }
    }

    public boolean save(Context context) {
        if (file == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            final JSONArray array = new JSONArray();
            for (PurchaseItem item : items.values()) {
                // org.json drops a key whose value is null, so a null price or priceCode is left
                // out of the file and reads back as null through optString.
                array.put(new JSONObject().put("sku", item.sku).put("price", item.mPrice)
                        .put("priceCode", item.priceCode).put("purchased", item.purchased));
            }
            final JSONObject json = new JSONObject().put("version", version).put("locale", locale).put("items", array);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.PurchaseManager, "Fail to save " + file, e);
            return false;
        }
    }
}
