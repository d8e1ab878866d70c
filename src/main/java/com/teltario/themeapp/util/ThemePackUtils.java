package com.teltario.themeapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.ThemeStorageManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemePackUtils {

    public static final String THEME_NAME_KEY = "app_name";
    public static final String THEME_DESC_KEY = "asus_theme_description";
    private static final String PREVIEW_FOLDER = "previews";
    private static final String TAG = ThemePackUtils.class.getSimpleName();

    /**
     * Lists the preview assets of a theme pack as "previews/<name>" paths, sorted by file name.
     * Content type 0 reads the installed package's resources and 1 reads a theme pack file. Any
     * other type, a missing package or an I/O error gives an empty array, never null.
     */
    public static String[] getPreviews(Context context, String pkgName, int themePackContentType) {
        AssetManager assets = null;
        String[] previews = null;
        try {
            switch (themePackContentType) {
                case 0: {
                    PackageManager pm = context.getPackageManager();
                    Resources res = pm.getResourcesForApplication(pkgName);
                    assets = res.getAssets();
                    break;
                }
                case 1: {
                    String filePath = ThemeStorageManager.getThemePackPath(pkgName);
                    assets = ThemeStorageManager.createThemePackAssets(filePath);
                    break;
                }
            }
            if (assets == null) {
                return new String[0];
            }
            previews = assets.list(PREVIEW_FOLDER);
            if (previews != null && previews.length > 0) {
                // Sorting before adding the shared prefix gives the same order, e.g. "a.png" then
                // "b.png" become "previews/a.png" then "previews/b.png".
                Arrays.sort(previews);
                for (int i = 0; i < previews.length; i++) {
                    previews[i] = PREVIEW_FOLDER + "/" + previews[i];
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Only assets created from a theme pack file are owned here
            if (1 == themePackContentType
                    && assets != null) {
                assets.close();
            }  
        }
        if (previews != null) {
            return previews;
        } else {
            return new String[0];
        }
    }

    /**
     * A null array counts as installed; only a non-null array is searched, so an empty one gives
     * false.
     */
    public static boolean isInstalledThemePack(Context context, String pkgName,
                                               ThemePackInfo[] localThemePackInfos) {
        boolean isInstalled = true;
        if (localThemePackInfos != null) {
            isInstalled = false;
            for (ThemePackInfo themePackInfo : localThemePackInfos) {
                if (TextUtils.equals(themePackInfo.getPackageName(), pkgName)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }

    /**
     * Returns "" when the package or the string is missing. An unknown name gives id 0, which
     * makes getString throw Resources.NotFoundException, caught below.
     */
    public static String getStringResource(Context context, String pkgName, String name) {
        String des = "";
        try {
            PackageManager manager = context.getPackageManager();
            Resources resource = manager.getResourcesForApplication(pkgName);
            int id = resource.getIdentifier(name, "string", pkgName);
            des = resource.getString(id);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | NullPointerException e) {
        }
        return des;
    }

    /**
     * The text of one archive entry, or "" when it is missing or unreadable.
     */
    public static String readEntry(ZipFile pack, String path) {
        ZipEntry entry = pack.getEntry(path);
        if (entry == null) {
            return "";
        }
        try (InputStream in = pack.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
