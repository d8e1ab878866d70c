/*
 * Manages theme packs kept as zip archives in a hidden folder on external storage. It copies
 * downloaded archives in and records each one's size and modification time in ThemeDatabase,
 * deletes them, and turns their info and manifest JSON into ThemePackInfo objects. Those objects
 * stay cached in memory until a delete or clearCachedThemePacks drops them. Archives are opened by
 * building an AssetManager over the zip through reflection, and the nested JsonUtil helpers parse
 * the files inside. Applying a theme stores the package name in shared preferences, broadcasts the
 * non-overlay modules, and hands the overlay modules, copied into an exchange directory, to
 * ThemeManager as a mixed-theme request.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.teltario.lib.cv.PurchaseNVerifyManager;
import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.themeapp.contentprovider.ThemeDatabase;
import com.teltario.themeapp.downloader.NotificationSender;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ThemeDataCipher;
import com.teltario.themeapp.util.ThemeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * One instance per process, created by getInstance. The applied-theme preferences live in a static
 * field that the constructor sets, so every applied-theme method needs getInstance to have run
 * once.
 */
public class ThemeStorageManager {
    /**
     * Preference key whose value is the package name of the applied pack. An absent or empty value
     * means no theme is applied, which is how isThemeApplied decides.
     */
    public static final String PREF_KEY_PACKAGE = "appliedPackage";
    /**
     * Name of the private SharedPreferences file that holds the applied-theme key.
     */
    public static final String PREF_ZIP_CURRENT_THEME = "prefAppliedTheme";
    /**
     * Each pack is stored here as <package name>.zip. getThemePackPath builds the paths and
     * createStorageIfNeeded creates the directory.
     */
    public static final String THEME_STORAGE = Environment.getExternalStorageDirectory()
            + "/.AsusTheme/themes";
    private static final String EMPTY_STRING = new String();
    private static final String TAG = ThemeStorageManager.class.getSimpleName();
    /**
     * Assigned in the constructor rather than at class load, so it stays null until getInstance
     * has built the instance.
     */
    private static SharedPreferences sSharedPreferences;
    private static ThemeStorageManager sInstance = null;

    private ThemeDatabase mThemeDatabase;
    /**
     * Null means the list has not been loaded yet. getThemePacks fills it, the delete methods
     * rebuild it without the removed package, and the clear methods reset it to null so the next
     * read reloads it.
     */
    private ThemePackInfo[] mCachedThemePackInfos = null;
    private final Object mCachedThemePackInfosLock = new Object();
    private Application mApplication;
    private PackageManager mPackageManager;
    /**
     * Accepts only non-empty file names ending in ".zip", the suffix that getThemePackPath gives
     * every stored pack.
     */
    private final FilenameFilter mZipFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return !TextUtils.isEmpty(filename) && filename.endsWith(".zip");
        }
    };

    private String getT;

    /**
     * Opens the preferences and the database before anything else, then makes sure the storage
     * directory exists, so later copies into it can open their output file.
     */
    private ThemeStorageManager(Application application) {
        mApplication = application;
        sSharedPreferences = application.getSharedPreferences(PREF_ZIP_CURRENT_THEME,
                Context.MODE_PRIVATE);
        mThemeDatabase = new ThemeDatabase(mApplication);
        if (mApplication != null) {
            mPackageManager = mApplication.getPackageManager();
        }
        createStorageIfNeeded();
    }

    /**
     * The first call must pass a non-null application, which builds the instance. Later calls
     * return that same instance and ignore the argument, so null is accepted once the instance
     * exists.
     */
    public static final ThemeStorageManager getInstance(Application application) {
        if (sInstance == null) {
            if (application == null) {
                throw new IllegalArgumentException("The application can not be null");
            }
            sInstance = new ThemeStorageManager(application);
        }
        return sInstance;
    }

    /**
     * Row model for a downloaded pack: its package name, the file size and modification time as
     * stored in the database, and a checked flag that starts false.
     */
    private class DownloadedListItem {
        String mPackageName;
        long mFileSize;
        long mLastModified;
        boolean mChecked;

        public DownloadedListItem(String packageName, long file_size, long last_modified) {
            mPackageName = packageName;
            mFileSize = file_size;
            mLastModified = last_modified;
            mChecked = false;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public long getFileSize() {
            return mFileSize;
        }

        public long getLastModified() {
            return mLastModified;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean boo) {
            mChecked = boo;
        }
    }

    /**
     * Verify Theme if packageInfo not null and has valid signature and has been purchased
     *
     * @param manager used to look up the purchase state of priced themes
     */
    public boolean isValidThemePack(PackageInfo packageInfo, PurchaseNVerifyManager manager) {
        // Short-circuits in order: the signature is checked only for a non-null PackageInfo, and
        // the purchase lookup runs only after the signature passes.
        return packageInfo != null && ThemeUtils.isValidSignature(packageInfo)
                && isPurchased(packageInfo.packageName, manager);
    }

    /**
     * Decides in this order: China SKU builds always pass, a package missing from the current
     * ThemeList fails, and free themes pass. A priced theme passes only when the store inventory
     * has details for its SKU and a purchase record for that SKU is flagged as an IAB or server
     * purchase. An empty SKU or a null manager leaves the result false.
     */
    private boolean isPurchased(String pkgName, PurchaseNVerifyManager manager) {
        if (ThemeUtils.isChinaSku()) {
            return true;
        }

        ThemeList themeList = ThemeListManager.getInstance().getThemeList();
        ThemeNetData themeData = themeList.getDataByPackageName(pkgName);
        if (themeData == null) {
            return false;
        }
        boolean isItemExist = false;
        boolean isItemUnlocked = false;

        if (!themeData.isPriced()) {
            return true;
        }

        final String SKU_ID = ThemeUtils.getIABSkuFromPkgName(pkgName);
        if (!TextUtils.isEmpty(SKU_ID) && manager != null) {
            List<String> skuIDList = new ArrayList<>();
            skuIDList.add(SKU_ID);

            List<PurchaseNVerifyManager.PurchaseItem> skuIDs = manager.getPurchasedSkuList(skuIDList);
            Inventory inventory = manager.getIABPurchaseList(skuIDList);
            // The store has to know the SKU. A purchase record alone is not enough to unlock the
            // theme.
            if (inventory != null && inventory.getSkuDetails(SKU_ID) != null) {
                isItemExist = true;
            }

            PurchaseNVerifyManager.PurchaseItem item = null;
            // Scans the whole list, so if several records share the SKU the last one is used.
            for (int i = 0, len = skuIDs.size(); i < len; i++) {
                if (skuIDs.get(i).mSku.equals(SKU_ID)) {
                    item = skuIDs.get(i);
                }
            }
            // Example: the SKU has store details and its record has mIsIabPurchase false but
            // mIsServerPurchased true, so the theme counts as unlocked.
            isItemUnlocked =
                    isItemExist && item != null && (item.mIsIabPurchase || item.mIsServerPurchased);
        }
        return isItemUnlocked;
    }

    /**
     * Parses the archive's manifest through PackageManager. It returns EMPTY_STRING when the
     * archive cannot be parsed, and callers treat that as a reason to stop.
     */
    private String getPackageName(String zipPath) {
        PackageInfo pkgInfo = mPackageManager.getPackageArchiveInfo(zipPath, 0);
        return pkgInfo == null ? EMPTY_STRING : pkgInfo.packageName;
    }

    public void createStorageIfNeeded() {
        File storage = new File(THEME_STORAGE);
        if (!(storage.exists() && storage.isDirectory())) {
            storage.mkdirs();
        }
    }

    /**
     * Returns true only when the query succeeds with zero rows. A failed query falls through to
     * false.
     */
    private boolean isDownloadedListEmpty() {
        Cursor result = null;
        try {
            result = mThemeDatabase.queryAllDownloadedTheme();
            if (result.getCount() == 0) {
                result.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(result);
        }
        return false;
    }

    /**
     * Compares the size and modification time stored in the database with the file on disk, and
     * any difference returns true. Any exception also returns true: no row for the package, a
     * missing column (read as "", which Long.valueOf rejects), or a non-numeric value. Example:
     * stored size 1024 and a current file length of 2048 gives true. A missing file has length 0,
     * so it also differs.
     */
    public boolean isModified(String packageName) {
        Cursor mCursorResult = null;
        long mFileSize = 0;
        long mLastModified = 0;
        try {
            mCursorResult = mThemeDatabase.queryDownloadedTheme(packageName);
            // When there is no row, moveToFirst leaves the cursor off any row and the next read
            // throws. The catch block then reports the pack as modified.
            mCursorResult.moveToFirst();
            mFileSize = Long.valueOf(getStringFromCursor(mCursorResult, "size"));
            mLastModified =
                    Long.valueOf(getStringFromCursor(mCursorResult, "last_modified"));

            mCursorResult.close();
            File modifiedFile = new File(getThemePackPath(packageName));
            if (modifiedFile.length() != mFileSize) {
                return true;
            }
            if (modifiedFile.lastModified() != mLastModified) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(mCursorResult);
        }
        return true;
    }

    /**
     * Copies the downloaded theme pack into the theme storage and records it in the downloaded
     * list. On failure the copied file is removed again.
     *
     * @return true, if the theme pack was stored and recorded
     */
    public boolean addThemePackToStorage(String currentSourcePath) {
        InputStream in = null;
        OutputStream out = null;
        Cursor mCursorResult = null;
        // The package name comes from the source archive. An archive that cannot be parsed is
        // rejected before anything is copied, and that is also how the destination file name is
        // chosen.
        String packageName = getPackageName(currentSourcePath);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        String themePackPath = getThemePackPath(packageName);
        try {
            in = new FileInputStream(currentSourcePath);
            out = new FileOutputStream(themePackPath);
            // Copies the archive in 1 KB chunks into THEME_STORAGE/<package>.zip, overwriting any
            // earlier copy.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            // Both streams are closed and set to null before the file is measured. This makes the
            // recorded length and time those of the fully written file, and the finally block then
            // skips them.
            ThemeUtils.closeClosableObject(in);
            in = null;
            ThemeUtils.closeClosableObject(out);
            out = null;
            File themePack = new File(themePackPath);
            // Works as an upsert: an existing row for the package is updated, otherwise one is
            // inserted, so the table keeps one row per package.
            mCursorResult = mThemeDatabase.queryDownloadedTheme(packageName);
            if (mCursorResult.getCount() > 0) {
                mThemeDatabase.updateDownloadedTheme(
                        getPackageName(themePack.getAbsolutePath()),
                        String.valueOf(themePack.length()), themePack.lastModified());
            } else {
                mThemeDatabase.insertDownloadedTheme(
                        getPackageName(themePack.getAbsolutePath()),
                        String.valueOf(themePack.length()), themePack.lastModified());
            }
            mCursorResult.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(in);
            ThemeUtils.closeClosableObject(out);
            ThemeUtils.closeClosableObject(mCursorResult);
        }

        // Reached only after an exception. It removes the partly copied file and, only when that
        // file existed, its database row.
        File storageTheme = new File(themePackPath);
        if (storageTheme.exists()) {
            storageTheme.delete();
            try {
                mThemeDatabase.deleteDownloadedTheme(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Delete specific theme pack.
     *
     * @return true, if successfully delete target theme pack. false, if fail
     */
    public boolean deleteThemePack(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        long result = 0;
        boolean isDeleted = false;
        boolean isDeletedFromDownloadList = false;

        try {
            File fileToDelete = new File(getThemePackPath(pkgName));
            isDeleted = fileToDelete.delete();

            result = mThemeDatabase.deleteDownloadedTheme(pkgName);
            if (mCachedThemePackInfos != null) {
                // Example: a cache of [a, b, c] with b deleted fills tmpInfos as [a, c, null], and
                // copyOf with length 2 trims it to [a, c].
                ThemePackInfo[] tmpInfos = new ThemePackInfo[mCachedThemePackInfos.length];
                int i = 0;
                for (ThemePackInfo mInfo : mCachedThemePackInfos) {
                    String packageName = mInfo.getPackageName();
                    if (!packageName.equals(pkgName)) {
                        tmpInfos[i] = mInfo;
                        i++;
                    }
                }
                mCachedThemePackInfos = Arrays.copyOf(tmpInfos, i);
            }

            ThemeNetData theme = ThemeListManager.getInstance().getTheme(pkgName);
            String url = (theme == null) ? null : theme.getDownloadUrl();
            NotificationSender.getInstance(mApplication).removeNonRepeatingNotification(url);

            // Any non-negative count from the database counts as success, including 0 when there
            // was no row.
            isDeletedFromDownloadList = (result >= 0);
            if (!isDeletedFromDownloadList || !isDeleted) { // Download theme list delete failed or file delete failed.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Runs only after a successful deletion. If the removed pack was the applied one, a local
        // broadcast asks for the default theme.
        if (isThemeApplied() && getAppliedTheme().equals(pkgName)) {
            Intent intent = new Intent("com.teltario.themeapp.APPLY_DEFAULT_THEME");
            LocalBroadcastManager.getInstance(null).sendBroadcast(intent);
        }
        return true;
    }

    /**
     * Removes only the database row and the cache entry and leaves the zip file on disk. The
     * applied-theme check runs even when the database call threw.
     */
    public void deleteThemePackFromDownloadedList(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        try {
            mThemeDatabase.deleteDownloadedTheme(pkgName);
            if (mCachedThemePackInfos != null) {
                ThemePackInfo[] tmpInfos = new ThemePackInfo[mCachedThemePackInfos.length];
                int i = 0;
                for (ThemePackInfo mInfo : mCachedThemePackInfos) {
                    String packageName = mInfo.getPackageName();
                    if (!packageName.equals(pkgName)) {
                        tmpInfos[i] = mInfo;
                        i++;
                    }
                }
                mCachedThemePackInfos = Arrays.copyOf(tmpInfos, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isThemeApplied() && getAppliedTheme().equals(pkgName)) {
            Intent intent = new Intent("com.teltario.themeapp.APPLY_DEFAULT_THEME");
            LocalBroadcastManager.getInstance(null).sendBroadcast(intent);
        }
    }

    /**
     * Clears every row and drops the cache, so the next getThemePacks reloads from the now empty
     * table. The default-theme broadcast is sent without checking whether a theme was applied.
     */
    public void deleteAllThemePackFromDownloadedList() {
        mThemeDatabase.deleteAllDownloadedTheme();
        mCachedThemePackInfos = null;
        Intent intent = new Intent("com.teltario.themeapp.APPLY_DEFAULT_THEME");
        LocalBroadcastManager.getInstance(null).sendBroadcast(intent);
    }

    /**
     * Returns the cached array itself once loaded. Otherwise it walks every database row and skips
     * rows with an empty package name, a missing zip, or an archive whose AssetManager cannot be
     * built. For each remaining row it parses the info and manifest JSON into a ThemePackInfo. Any
     * exception caches an empty array, so the list is not read again until the cache is cleared.
     */
    public ThemePackInfo[] getThemePacks() {
        if (mCachedThemePackInfos != null) {
            return mCachedThemePackInfos;
        }

        Cursor cursor = null;
        AssetManager manager = null;
        try {
            cursor = mThemeDatabase.queryAllDownloadedTheme();
            if (cursor == null) {
                return new ThemePackInfo[0];
            }
            // Sized to the row count first and trimmed afterwards, because skipped rows leave
            // unused slots at the end.
            ThemePackInfo[] packInfos = new ThemePackInfo[cursor.getCount()];
            cursor.moveToFirst();
            int bypassThemeCount = 0;
            int packInfoIndex = 0;
            while (!cursor.isAfterLast()) {
                String pkgName = getStringFromCursor(
                        cursor, "package_name");
                if (EMPTY_STRING.equals(pkgName)) {
                    cursor.moveToNext();
                    bypassThemeCount++;
                    continue;
                }
                String path = getThemePackPath(pkgName);
                if (!new File(path).exists()) {
                    cursor.moveToNext();
                    bypassThemeCount++;
                    continue;
                }
                manager = createThemePackAssets(path);
                if (manager == null) {
                    cursor.moveToNext();
                    bypassThemeCount++;
                    continue;
                }
                ThemePack.ThemeDescription desc = JsonUtil.getThemeDesc(manager);
                ThemePack pack = ThemePack.ThemePackIo.fromManifestJson(mApplication, pkgName, desc,
                        JsonUtil.readJson(manager, "manifest.json"));
                packInfos[packInfoIndex] = ThemeManager.getInstance(mApplication)
                        .convertThemePackToThemePackInfo(pack, 1);
                // Closed and set to null on each pass, so the finally block only closes the
                // manager of a pass that threw.
                manager.close();
                manager = null;
                packInfoIndex++;
                cursor.moveToNext();
            }
            if (bypassThemeCount != 0) {
                // Example: 5 rows with 2 skipped fill slots 0 to 2, and copyOf with length 5 - 2 =
                // 3 keeps exactly those.
                packInfos = Arrays.copyOf(packInfos, cursor.getCount() - bypassThemeCount);
                mCachedThemePackInfos = packInfos;
            } else {
                mCachedThemePackInfos = packInfos;
            }
            cursor.close();
            return mCachedThemePackInfos;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(cursor);
            if (manager != null) {
                manager.close();
            }
        }

        // Reached only after an exception, and the empty result is cached like a normal one.
        mCachedThemePackInfos = new ThemePackInfo[0];
        return mCachedThemePackInfos;
    }

    /**
     * The cursor must be positioned on a row. A column that does not exist yields "" instead of an
     * exception.
     */
    private String getStringFromCursor(Cursor cursor, String name) {
        int target = cursor.getColumnIndex(name);
        return (target >= 0) ? cursor.getString(target) : "";
    }

    /**
     * Reads the pack straight from its zip file, bypassing the cache and the database. It returns
     * null when the file is missing or cannot be opened as assets.
     */
    public ThemePackInfo getThemePackByName(String pkgName) {
        String themePackPath = getThemePackPath(pkgName);
        AssetManager assets = createThemePackAssets(themePackPath);
        if (assets == null) {
            return null;
        }
        ThemePack.ThemeDescription desc = JsonUtil.getThemeDesc(assets);
        ThemePack pack = ThemePack.ThemePackIo.fromManifestJson(mApplication, pkgName,
                desc, JsonUtil.readJson(assets, "manifest.json"));
        ThemePackInfo info = ThemeManager.getInstance(mApplication)
                .convertThemePackToThemePackInfo(pack, 1);
        assets.close();
        return info;
    }

    /**
     * Creates an AssetManager through reflection and calls its addAssetPath method with the zip
     * path. It returns null when the file does not exist or any reflective step throws. The caller
     * owns the result and must close it, as every caller here does.
     */
    public static AssetManager createThemePackAssets(String path) {
        AssetManager mAssets = null;
        if (!(new File(path).exists())) {
            return null;
        }

        try {
            mAssets = AssetManager.class.newInstance();
            Method addAssetPath = mAssets.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(mAssets, path);
        } catch (Exception e) {
            e.printStackTrace();
            mAssets = null;
        }

        return mAssets;
    }

    /**
     * Example: "com.example.theme" becomes THEME_STORAGE + "/com.example.theme.zip". The name is
     * used as given, without checks.
     */
    public static String getThemePackPath(String pkgName) {
        return THEME_STORAGE + "/" + pkgName + ".zip";
    }

    /**
     * Reads column index 2 of the first row for the package as a long. It returns 0 for a null
     * cursor or any exception, including when no row exists.
     */
    public long getThemePackLastModified(String pkgName) {
        long modified = 0;
        Cursor cursor = null;
        try {
            cursor = mThemeDatabase.queryDownloadedTheme(pkgName);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            modified = cursor.getLong(2);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            ThemeUtils.closeClosableObject(cursor);
        }
        return modified;
    }

    /**
     * The steps run in order: open the archive, store the package as applied, broadcast the change
     * with the non-overlay modules and the pack's public key, then send the overlay request. It
     * returns true once the broadcast is sent, whatever the overlay request returns. It returns
     * false for an empty name or an archive that cannot be opened.
     */
    public boolean requestThemeChange(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            AssetManager assets = createThemePackAssets(getThemePackPath(pkgName));
            if (assets != null) {
                String encryptionKey = ThemeDataCipher.getEncryptPublicKey(pkgName);

                // 1. Broadcast the theme change to the theme provider
                Intent intent = new Intent();
                intent.setAction("com.teltario.themeapp.THEME_CHANGE");
                intent.putExtra("com.teltario.themeapp.extra.PACKAGE_NAME", pkgName);
                // Each entry is the asset path of a module without an overlay, with its last four
                // characters removed (see readThemeModuleWithoutRRO).
                intent.putStringArrayListExtra("com.teltario.themeapp.extra.MODULES",
                        JsonUtil
                                .getThemeModulesWithoutRRO((assets)));
                intent.putExtra("com.teltario.themeapp.extra.PUBLIC_KEY", encryptionKey);
                // Saved before the broadcast and the overlay request, so isThemeApplying reports
                // this pack even if the overlay request fails.
                setAppliedTheme(pkgName);
                // Delivered only to receivers that hold the named permission.
                mApplication.sendBroadcast(intent, "com.teltario.permission.APPLY_THEME");

                // 2. Apply overlay theme
                requestMixedThemeChange(pkgName, assets, encryptionKey);

                assets.close();
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a pack from the overlay modules only, serializes it to JSON, and sends it through
     * ThemeManager as a mixed-theme request for user 0. It returns false when the assets are null
     * or the manifest yields no pack.
     */
    private boolean requestMixedThemeChange(String pkgName, AssetManager assets,
                                            String encryptionKey) {
        boolean result = false;
        if (assets != null) {
            ThemePack themePack = JsonUtil
                    .createThemeModuleRROOnly(pkgName, assets, encryptionKey);
            if (themePack != null) {
                Bundle params = new Bundle();
                params.putString("request_params_mixed_theme_list", ThemePack.ThemePackIo.toJson(themePack, true));
                params.putInt("request_params_user_id", 0);

                ThemeManager manager = ThemeManager.getInstance(null);
                result = manager.sendRequest("request_action_apply_mixed_theme", null, params, null,
                        null);
            }
        }

        return result;
    }

    /**
     * After this, isThemeApplied returns false and getAppliedTheme returns "".
     */
    public void clearAppliedTheme() {
        sSharedPreferences.edit().remove(PREF_KEY_PACKAGE).apply();
    }

    public boolean isThemeApplied() {
        return !TextUtils.isEmpty(sSharedPreferences.getString(PREF_KEY_PACKAGE, EMPTY_STRING));
    }

    /**
     * Empty names are ignored, so the previously stored package stays in place.
     */
    private void setAppliedTheme(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            sSharedPreferences.edit().putString(PREF_KEY_PACKAGE, pkgName).apply();
        }
    }

    /**
     * True only for a non-empty name equal to the stored applied package.
     */
    public boolean isThemeApplying(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            String appliedPkg = sSharedPreferences
                    .getString(PREF_KEY_PACKAGE, EMPTY_STRING);
            return TextUtils.equals(appliedPkg, pkgName);
        }
        return false;
    }

    /**
     * Returns "" rather than null when nothing is applied, so callers can call equals on the
     * result directly.
     */
    public String getAppliedTheme() {
        return sSharedPreferences.getString(PREF_KEY_PACKAGE, "");
    }

    /**
     * Static parsers over a pack's AssetManager. They read the localized info JSON and the
     * "theme-module" array of manifest.json, and split the modules into plain modules and overlay
     * modules.
     */
    public static class JsonUtil {
        public static final String NAME_THEME_THEME_MODULE = "theme-module";
        private static final String NAME_THEME_ASSET_PATH = "asset-path";
        private static final String NAME_THEME_OVERLAY = "overlay";
        private static final String NAME_THEME_DESC = "description";
        private static final String NAME_THEME_AUTHOR = "author";
        private static final String NAME_THEME_NAME = "name";
        /**
         * Overlay archives are written here under random names before they are handed to
         * ThemeManager.
         */
        private static final File sModuleExchangeDir;
        public static final String NAME_THEME_RESTRICTED = "restricted";
        public static final String NAME_THEME_SKUID = "sku-id";
        public static final String NAME_THEME_ENCRYPTION_KEY = "encryption-key";
        /**
         * One Random shared by all callers. Name generation synchronizes on it so picking a free
         * name is not interleaved.
         */
        private static final Random sRandom;

        static {
            sModuleExchangeDir =
                    new File(Environment.getDataDirectory(), "themepack-exchange");
            sRandom = new Random();
        }

        /**
         * Joins the lines without separators, which leaves JSON intact except for newlines inside
         * string values. Any failure returns "", which the JsonReader-based callers then log as a
         * parse error.
         */
        public static String readJson(AssetManager assets, String filename) {
            String result = EMPTY_STRING;
            InputStream in = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                in = assets.open(filename);
                isr = new InputStreamReader(in, "UTF-8");
                reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder(4096);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();
            } catch (Exception e) {
                // ignore
            } finally {
                ThemeUtils.closeClosableObject(in);
                ThemeUtils.closeClosableObject(isr);
                ThemeUtils.closeClosableObject(reader);
            }
            return result;
        }

        public static ThemePack.ThemeDescription getThemeDesc(AssetManager assets) {
            String filename;
            try {
                filename = getInfoJsonForLocale();
                // Opening and immediately closing the localized file only tests whether it exists.
                // An IOException falls back to the plain info.json.
                assets.open(filename).close();
            } catch (IOException e) {
                filename = "info.json";
            }
            String json = readJson(assets, filename);
            ThemePack.ThemeDescription desc = new ThemePack.ThemeDescription();
            StringReader sreader = null;
            JsonReader reader = null;
            // Reads only the name, author and description fields, skipping other keys and null
            // values. A field that throws is skipped, and if skipping throws too, the fields
            // parsed so far are returned.
            try {
                sreader = new StringReader(json);
                reader = new JsonReader(sreader);
                reader.beginObject();

                while (reader.hasNext()) {
                    try {
                        String name = reader.nextName();
                        if (NAME_THEME_NAME.equals(name) && reader.peek() != JsonToken.NULL) {
                            desc.name = reader.nextString();
                        } else if (NAME_THEME_AUTHOR.equals(name)
                                && reader.peek() != JsonToken.NULL) {
                            desc.author = reader.nextString();
                        } else if (NAME_THEME_DESC.equals(name)
                                && reader.peek() != JsonToken.NULL) {
                            desc.description = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        try {
                            reader.skipValue();
                        } catch (Exception ex) {
                            Log.e(TAG, "Could not parse ThemePack from: " + json, ex);
                            return desc;
                        }
                    }
                }
                reader.endObject();
            } catch (Exception e) {
                Log.e(TAG, "Could not parse ThemePack from: " + json, e);
            } finally {
                ThemeUtils.closeClosableObject(reader);
                ThemeUtils.closeClosableObject(sreader);
            }
            return desc;
        }

        /**
         * Reads one module object. Only a module with a non-empty overlay value produces a
         * ThemeModule, so other modules return null. Its archive source path starts under the data
         * directory's themepack-module folder and is then replaced with a fresh file in the
         * exchange directory.
         */
        public static ThemePack.ThemeModule readThemeModuleRROOnly(String pkgName,
                                                                   JsonReader r)
                throws IOException {
            if (r.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme module");
            }
            String assetPath = EMPTY_STRING;
            String overlay = EMPTY_STRING;
            r.beginObject();
            while (r.hasNext()) {
                try {
                    String name = r.nextName();
                    if (NAME_THEME_ASSET_PATH.equals(name) && r.peek() != JsonToken.NULL) {
                        assetPath = r.nextString();
                    } else if (NAME_THEME_OVERLAY.equals(name) && r.peek() != JsonToken.NULL) {
                        overlay = r.nextString();
                    } else {
                        r.skipValue();
                    }
                } catch (Exception e) {
                    r.skipValue();
                }
            }
            r.endObject();
            ThemePack.ThemeModule module = null;
            if (!TextUtils.isEmpty(overlay)) {
                String archiveSrcPath =
                        Environment.getDataDirectory() + "/themepack-module/"
                                + assetPath;
                module = new ThemePack.ThemeModule(pkgName, overlay, assetPath,
                        archiveSrcPath);

                // Pick a random file name in the exchange directory that does not exist yet
                File outFile = null;
                synchronized (sRandom) {
                    // Draws until the name is unused. Example: nextLong() = -42 with asset path
                    // "launcher.apk" gives "-42_launcher.apk".
                    do {
                        String randomNum = Long.toString(sRandom.nextLong());
                        String fileName = randomNum + "_" + assetPath;
                        outFile = new File(sModuleExchangeDir, fileName);
                    } while (outFile != null && outFile.exists());
                }
                // The asset path is part of the file name, so a path that resolves outside the
                // exchange directory returns null and no file is written for the module.
                if (!isInDirectory(outFile, sModuleExchangeDir)) {
                    return null;
                }
                module.setOverlayArchiveSrcPath(outFile.getAbsolutePath());
            }
            return module;
        }

        /**
         * Adds the separator before comparing so a sibling with a shared prefix does not match.
         * For example, dir /data/themepack-exchange does not contain /data/themepack-exchange2/x.
         * A canonicalization failure returns false.
         */
        private static boolean isInDirectory(File file, File dir) {
            try {
                String dirPath = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(dirPath);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Scans the manifest's "theme-module" array and collects the names of the modules that
         * have no overlay. It returns whatever was collected when a parse error cannot be skipped.
         */
        public static ArrayList<String> getThemeModulesWithoutRRO(AssetManager assets) {
            String filename = "manifest.json";
            String json = readJson(assets, filename);
            ArrayList<String> themeModules = new ArrayList<>();
            StringReader sreader = null;
            JsonReader reader = null;
            try {
                sreader = new StringReader(json);
                reader = new JsonReader(sreader);
                reader.beginObject();

                while (reader.hasNext()) {
                    try {
                        String name = reader.nextName();
                        if (NAME_THEME_THEME_MODULE.equals(name)) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                String moduleName = readThemeModuleWithoutRRO(reader);
                                if (!TextUtils.isEmpty(moduleName)) {
                                    themeModules.add(moduleName);
                                }
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        try {
                            reader.skipValue();
                        } catch (Exception ex) {
                            Log.e(TAG, "Could not parse ThemePack from: " + json, ex);
                            return themeModules;
                        }
                    }
                }

                reader.endObject();
            } catch (Exception e) {
                Log.e(TAG, "Could not parse ThemePack from: " + json, e);
            } finally {
                ThemeUtils.closeClosableObject(reader);
                ThemeUtils.closeClosableObject(sreader);
            }
            return themeModules;
        }

        /**
         * For each overlay module it attaches the decrypt key, stores the module by target
         * package, and copies its archive out to the exchange path. The modules are wrapped in a
         * ThemePack with a fixed package name. It returns null when a failing field cannot be
         * skipped or when manifest parsing fails.
         */
        private static ThemePack createThemeModuleRROOnly(String pkgName, AssetManager assets,
                                                          String encryptionKey) {
            if (assets == null) {
                return null;
            }

            ThemePack mixedThemePack = null;
            String filename = "manifest.json";
            String json = readJson(assets, filename);
            HashMap<String, ThemePack.ThemeModule> themeModules = new HashMap<>();
            StringReader sreader = null;
            JsonReader reader = null;
            try {
                sreader = new StringReader(json);
                reader = new JsonReader(sreader);
                reader.beginObject();

                while (reader.hasNext()) {
                    try {
                        String name = reader.nextName();
                        if (NAME_THEME_THEME_MODULE.equals(name)) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                ThemePack.ThemeModule module =
                                        readThemeModuleRROOnly(pkgName, reader);
                                if (module != null) {
                                    module.setDecryptKey(encryptionKey);
                                    // Keyed by target package, so a later module for the same
                                    // target replaces the earlier one in the map. Both archives
                                    // are still unpacked.
                                    themeModules.put(module.targetPkgName, module);
                                    unpackOverlayModuleFile(assets, module);
                                }
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        try {
                            reader.skipValue();
                        } catch (Exception ex) {
                            Log.e(TAG, "Could not parse ThemePack from: " + json, ex);
                            return null;
                        }
                    }
                }
                reader.endObject();

                mixedThemePack = new ThemePack("com.teltario.res.defaultmixedtheme", themeModules);
            } catch (Exception e) {
                Log.e(TAG, "Could not parse ThemePack from: " + json, e);
            } finally {
                ThemeUtils.closeClosableObject(sreader);
                ThemeUtils.closeClosableObject(reader);
            }
            return mixedThemePack;
        }

        /**
         * A non-null "overlay" value of any kind marks the module as an overlay, and then "" is
         * returned. Otherwise the asset path is returned without its last four characters.
         * Example: "launcher.zip" becomes "launcher".
         */
        private static String readThemeModuleWithoutRRO(JsonReader r) throws IOException {
            if (r.peek() == JsonToken.NULL) {
                throw new IllegalStateException("Unexpected null JsonToken while read theme module");
            }
            String assetPath = EMPTY_STRING;
            boolean overlay = false;
            r.beginObject();
            while (r.hasNext()) {
                try {
                    String name = r.nextName();
                    if (NAME_THEME_ASSET_PATH.equals(name) && r.peek() != JsonToken.NULL) {
                        assetPath = r.nextString();
                    } else if (NAME_THEME_OVERLAY.equals(name) && r.peek() != JsonToken.NULL) {
                        overlay = true;
                    } else {
                        r.skipValue();
                    }
                } catch (Exception e) {
                    r.skipValue();
                }
            }
            r.endObject();
            String currentThemeModule = EMPTY_STRING;
            if (!overlay) {
                currentThemeModule = assetPath.substring(0, assetPath.length() - 4);
            }
            return currentThemeModule;
        }

        /**
         * Acts only when the module has an exchange path. It copies the module's asset from the
         * pack into that file with an 8 KB buffer, then sets its permissions. On any failure the
         * partly written file is deleted.
         */
        private static void unpackOverlayModuleFile(AssetManager assets,
                                                    ThemePack.ThemeModule module) {
            if (null != module && !TextUtils.isEmpty(module.overlayArchiveSrcPath)) {
                OutputStream out = null;
                InputStream in = null;
                byte[] buf = new byte[0x2000];
                final File outFile = new File(module.overlayArchiveSrcPath);
                try {
                    in = assets.open(module.assetPath);
                    out = new FileOutputStream(outFile);
                    int readed = 0;
                    while ((readed = in.read(buf)) != -1) {
                        out.write(buf, 0, readed);
                    }
                    ensureOverlayModuleFile(outFile);
                } catch (Exception e) {
                    outFile.delete();
                } finally {
                    ThemeUtils.closeClosableObject(in);
                    ThemeUtils.closeClosableObject(out);
                }
            }
        }

        /**
         * Sets mode 0644 (owner read/write, group and others read) so other processes can read the
         * overlay archive. It returns false only when chmod fails, and true for a null-safe
         * missing file, which is left untouched.
         */
        private static boolean ensureOverlayModuleFile(File outFile) {
            if (null == outFile) {
                return false;
            }
            if (outFile.isFile() && outFile.exists()) {
                try {
                    Os.chmod(outFile.getPath(), OsConstants.S_IRUSR | OsConstants.S_IWUSR |
                            OsConstants.S_IRGRP | OsConstants.S_IROTH);
                } catch (ErrnoException e) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Example: the zh_CN locale gives "info.zh_CN.json", zh_TW gives "info.zh.json", ja_JP
         * gives "info.ja.json", and every other locale gives "info.json".
         */
        private static String getInfoJsonForLocale() {

            String filename = "info.json";
            Locale lan = Locale.getDefault();
            if (lan == null) {
                return filename;
            } else if (lan.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                if (lan.getCountry().equals(Locale.CHINA.getCountry())) {
                    filename = "info." + lan.getLanguage() + "_" + lan.getCountry() + ".json";
                } else {
                    filename = "info." + lan.getLanguage() + ".json";
                }
            } else if (lan.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                filename = "info." + lan.getLanguage() + ".json";
            }
            return filename;
        }
    }

    /**
     * Forces the next getThemePacks call to reload from the database and the zip files.
     */
    public void clearCachedThemePacks() {
        mCachedThemePackInfos = null;
    }
}
