/*
 * getInstance builds a new object on each call, and each object holds only the application
 * context. The static helpers turn a zip file into a product id, and a product id into a content
 * kind. The instance methods clear the pack cache and delete the files beside the temp file.
 */
package com.teltario.themeapp;

import android.content.Context;

import java.io.File;

import app.catalog.Product.ProductType;
import app.support.FileUtils;
import app.theme.ThemePackManager;
import app.theme.ThemePacks;

/**
 * Names and caches of the product zips kept in app storage. A legacy file is "<package>.zip".
 */
public class ProductStorage {
    private final Context context;

    private ProductStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ProductStorage getInstance(Context context) {
        return new ProductStorage(context);
    }

    public static String getProductId(File file) {
        String name = file.getName();
        // "pack.zip" gives "pack"; a name without ".zip" is returned unchanged.
        return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }

    public static ProductType getContentKind(String productId) {
        // Only ids that ThemePacks treats as wallpaper packages are Wallpaper; every other id
        // counts as a Theme.
        return ThemePacks.isWallpaperPackage(productId) ? ProductType.Wallpaper : ProductType.Theme;
    }

    public void clearCache() {
        ThemePackManager.clearAll();
    }

    public void clearTempFiles() {
        File temp = FileUtils.getTempFile(context);
        // Deletes every entry in the temp file's parent folder. Nothing happens when there is no
        // temp file, no parent folder, or the folder cannot be listed.
        File[] files = temp == null || temp.getParentFile() == null ? null : temp.getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
