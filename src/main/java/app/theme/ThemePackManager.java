/*
 * Keeps downloaded theme and wallpaper archives on local storage in step with a download database
 * and with one in-memory list per product type. installPack copies an archive from a content URI
 * and checks its package name. It then records the file's size and modification time and adds the
 * parsed pack to the cache, and isAvailable later compares the file against that record. listPacks
 * serves the cache or rebuilds it from the database, dropping rows whose archive cannot be parsed,
 * while deletion removes the file, the row and the cache entry. Applying a theme grants read
 * access to the archive and applies colors, after which ApplyCallback sends the apply broadcasts.
 */
package app.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import app.catalog.Product;
import app.database.DownloadedListDao;
import app.download.DownloadInfo;
import app.product.data.ProductRepository;
import app.support.ApkUtils;
import app.support.AppLog;
import app.support.DeviceInfo;
import app.support.FileUtils;
import app.support.ThemeIntents;
import app.support.ThemePreferences;
import app.system.SystemTheme;

import analytics.tracking.EventTracker;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import notification.NotificationHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager;
import com.teltario.themeapp.slideshow.WallpaperOptionUtils;
import com.teltario.themeapp.slideshow.WallpaperSlideshowJobService;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Has no state apart from PackCache; the constructor is private, so its instance methods are
 * reached only through the single instance.
 */
public final class ThemePackManager {
    /**
     * The only instance; the static entry points call the private helpers through it.
     */
    public static final ThemePackManager instance = new ThemePackManager();

    /**
     * Holds one lazily filled list of parsed packs per product type. A null reference means "not
     * loaded", which differs from a loaded empty list. Every read or change locks the
     * AtomicReference object itself, so a withCache block sees a list that no putPack, removePack,
     * replaceCache or clear call is changing at the same time.
     */
    public static final class PackCache {
        public static final PackCache instance = new PackCache();
        /**
         * Theme packs; null until listPacks fills it, and null again after clearThemeCache.
         */
        private static final AtomicReference<ArrayList<ThemePack>> themeCache = new AtomicReference<>();
        /**
         * Wallpaper packs, with the same null-means-unloaded rule as themeCache.
         */
        private static final AtomicReference<ArrayList<ThemePack>> wallpaperCache = new AtomicReference<>();

        /**
         * Predicate used by removePack: two packs match when their package names are equal,
         * whatever their type or other fields.
         */
        static final class ProductMatcher extends Lambda<Boolean> implements Function1<ThemePack, Boolean> {
            final ThemePack pack;

            ProductMatcher(ThemePack pack) {
                super(1);
                this.pack = pack;
            }

            /**
             * areEqual also treats two null package names as equal.
             */
            public final Boolean matches(ThemePack themePack) {
                return Boolean.valueOf(Intrinsics.areEqual(themePack.getPackageName(), this.pack.getPackageName()));
            }

            @Override
            public Boolean invoke(ThemePack themePack) {
                return matches(themePack);
            }
        }

        private PackCache() {
        }

        /**
         * Maps a product type to its list holder. A null type, or any type other than Theme and
         * Wallpaper, gives null, and putPack, removePack and replaceCache then leave the caches
         * untouched.
         */
        private final AtomicReference<ArrayList<ThemePack>> cacheFor(Product.ProductType productType) {
            if (productType == null) {
                return null;
            }
            switch (productType) {
                case Theme:
                    return themeCache;
                case Wallpaper:
                    return wallpaperCache;
                default:
                    return null;
            }
        }

        /**
         * Detaches the list first and then empties it, so later readers see "unloaded" and reload
         * from the database. Emptying the detached list also empties it for any code still holding
         * it from an earlier withCache block.
         */
        private final void clearReference(AtomicReference<ArrayList<ThemePack>> atomicReference) {
            synchronized (atomicReference) {
                ArrayList<ThemePack> andSet = atomicReference.getAndSet(null);
                if (andSet != null) {
                    andSet.clear();
                }
            }
        }

        /**
         * The next listPacks for themes rebuilds the list from the database.
         */
        public final void clearThemeCache() {
            clearReference(themeCache);
        }

        /**
         * The next listPacks for wallpapers rebuilds the list from the database.
         */
        public final void clearWallpaperCache() {
            clearReference(wallpaperCache);
        }

        /**
         * Packs are keyed by package name. An entry with the same name is replaced in place,
         * keeping its position; otherwise the pack is appended. When the list is null, it stays
         * unloaded, so the next listPacks reads every pack, this one included, from the database.
         */
        public final void putPack(ThemePack themePack) {
            // A null pack is ignored.
            if (themePack != null) {
                PackCache packCache = instance;
                // Packs whose type has no cache holder are ignored here.
                AtomicReference<ArrayList<ThemePack>> cacheFor = packCache.cacheFor(themePack.getType());
                if (cacheFor != null) {
                    synchronized (cacheFor) {
                        ArrayList<ThemePack> arrayList = cacheFor.get();
                        if (arrayList != null) {
                            // Linear search for the first entry with the same package name; index
                            // ends at -1 when none matches. Example: for the list [a, b, c], a new
                            // b gives index 1 and replaces position 1, while a new d leaves index
                            // -1 and is appended as the fourth entry.
                            Iterator<ThemePack> it = arrayList.iterator();
                            int index = 0;
                            while (true) {
                                if (!it.hasNext()) {
                                    index = -1;
                                    break;
                                }
                                if (Intrinsics.areEqual(it.next().getPackageName(), themePack.getPackageName())) {
                                    break;
                                }
                                index++;
                            }
                            if (index >= 0) {
                                arrayList.set(index, themePack);
                            } else {
                                arrayList.add(themePack);
                            }
                        }
                    }
                }
            }
        }

        public final void removePack(ThemePack themePack) {
            // Null packs are ignored, and, as in putPack, an unloaded list is left null.
            if (themePack != null) {
                PackCache packCache = instance;
                AtomicReference<ArrayList<ThemePack>> cacheFor = packCache.cacheFor(themePack.getType());
                if (cacheFor != null) {
                    synchronized (cacheFor) {
                        ArrayList<ThemePack> arrayList = cacheFor.get();
                        if (arrayList != null) {
                            // removeIf drops every entry with the pack's package name, not only
                            // the first.
                            Function1 matcher = new ProductMatcher(themePack);
                            arrayList.removeIf(obj -> removePack$lambda$0(matcher, obj));
                        }
                    }
                }
            }
        }

        /**
         * Adapts the Function1 to the Predicate that removeIf expects by unboxing its Boolean
         * result.
         */
        private static final boolean removePack$lambda$0(Function1 function1, Object obj) {
            return ((Boolean) function1.invoke(obj)).booleanValue();
        }

        /**
         * Installs a fresh copy of list as the loaded cache, so later changes to the caller's list
         * do not reach the cache. The previous list is detached and emptied under the same lock.
         * For a type without a cache this does nothing.
         */
        public final void replaceCache(Product.ProductType productType, List<ThemePack> list) {
            AtomicReference<ArrayList<ThemePack>> cacheFor = cacheFor(productType);
            if (cacheFor != null) {
                synchronized (cacheFor) {
                    ArrayList<ThemePack> andSet = cacheFor.getAndSet(new ArrayList<>(list));
                    if (andSet != null) {
                        andSet.clear();
                    }
                }
            }
        }

        /**
         * Runs block while holding the type's lock and returns whatever block returns. block
         * receives null when the list is unloaded. Anything block keeps beyond the call may later
         * be changed in place by puts, removals or clears. Only Theme and Wallpaper are handled;
         * any other value throws NoWhenBranchMatchedException before block runs.
         */
        public final <R> R withCache(Product.ProductType productType, Function1<? super ArrayList<ThemePack>, ? extends R> block) {
            AtomicReference<ArrayList<ThemePack>> atomicReference;
            switch (productType) {
                case Theme:
                    atomicReference = themeCache;
                    break;
                case Wallpaper:
                    atomicReference = wallpaperCache;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            R result;
            // Locking the holder rather than the list keeps the lock the same object while the
            // list inside is swapped.
            synchronized (atomicReference) {
                result = block.invoke(atomicReference.get());
            }
            return result;
        }
    }

    private ThemePackManager() {
    }

    /**
     * Through clearCache with a null type, empties both the theme and wallpaper lists.
     */
    public static final void clearAll() {
        instance.clearCache(null);
    }

    /**
     * The file is shared through this app's FileProvider, whose authority must equal the
     * application package name. A failed grant
     * for one package is logged and the loop goes on. A failure to build the URI, such as for a
     * file outside the provider's configured paths, is logged once and nothing is granted. A null
     * context or a missing file grants nothing, silently.
     */
    public static final void grantUriPermissions(Context context, String packageName) {
        if (context != null) {
            // Ends as the URI, as null when there is no file, or as a Result.Failure when finding
            // the file, building the URI or listing packages threw. Only the failure case is
            // logged below.
            Object uriResult;
            try {
                File existingThemeFile = FileUtils.INSTANCE.getExistingThemeFile(context, packageName);
                Uri uri;
                if (existingThemeFile != null
                        && (uri = FileProvider.getUriForFile(context, context.getPackageName(), existingThemeFile)) != null) {
                    // Each package from PackageHelper.getPackageNames gets its own grant call, and
                    // only FLAG_GRANT_READ_URI_PERMISSION is given, never write access.
                    List<String> packageNames = PackageHelper.INSTANCE.getPackageNames(context);
                    for (String targetPackage : packageNames) {
                        Object grantResult;
                        try {
                            context.grantUriPermission(targetPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            grantResult = Unit.INSTANCE;
                        } catch (Throwable th) {
                            grantResult = ResultKt.createFailure(th);
                        }
                        // grantUriPermission returns nothing, so a grant counts as failed only
                        // when it threw.
                        if ((grantResult instanceof Result.Failure ? ((Result.Failure) grantResult).exception : null) != null) {
                            AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to grant permission of " + packageName + " for " + targetPackage);
                        }
                    }
                } else {
                    uri = null;
                }
                uriResult = uri;
            } catch (Throwable th2) {
                uriResult = ResultKt.createFailure(th2);
            }
            if ((uriResult instanceof Result.Failure ? ((Result.Failure) uriResult).exception : null) != null) {
                AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to get URI of " + packageName);
            }
        }
    }

    /**
     * A pack is usable when it is the fixed default-theme package, which needs no file. Otherwise
     * its archive must be found, its signature must verify, and it must be either a system theme
     * or still match its database record. The checks stop at the first deciding one, so
     * isOutdated, which queries the database, runs only for non-system packs whose signature
     * passed.
     */
    public static final boolean isAvailable(Context context, String str) {
        File findThemeFile;
        if (Intrinsics.areEqual("com.teltario.res.defaulttheme", str) || ((findThemeFile = FileUtils.findThemeFile(context, str)) != null && ApkUtils.instance.verifyArchiveSignature(context, findThemeFile) && (SystemTheme.isSystemTheme(str) || !instance.isOutdated(context, str)))) {
            return true;
        }
        return false;
    }

    /**
     * A pack is outdated unless its archive has exactly the size and modification time recorded in
     * the download database. Both recorded values start at -1 and stay there when the context is
     * null, the query fails or there is no row; no existing file has length -1, so those cases
     * count as outdated. A null or empty name, or no archive, also gives true. Example: a row with
     * size "2048" and last_modified 5000 against a 2048-byte file modified at 5000 gives false,
     * and a 2050-byte file gives true.
     */
    private final boolean isOutdated(Context context, String str) {
        Boolean bool;
        boolean z2 = true;
        if (str != null && str.length() > 0) {
            long j = -1;
            long j3 = -1;
            if (context != null) {
                DownloadedListDao downloadedListDao = new DownloadedListDao(context);
                try {
                    Cursor queryByPackageName = downloadedListDao.queryByPackageName(str);
                    if (queryByPackageName != null) {
                        try {
                            // Only the first matching row is read.
                            if (queryByPackageName.moveToFirst()) {
                                ThemePackManager themePackManager = instance;
                                j = themePackManager.readSize(queryByPackageName);
                                j3 = themePackManager.readLastModified(queryByPackageName);
                            }
                        } catch (Throwable th) {
                            // closeFinally closes the cursor on both paths and is passed the
                            // thrown error, so a failure while closing is added as suppressed
                            // instead of hiding it.
                            CloseableKt.closeFinally(queryByPackageName, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(queryByPackageName, null);
                    }
                } catch (Exception e) {
                    AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to query " + str + " " + e.getMessage());
                }
            }
            File findThemeFile = FileUtils.findThemeFile(context, str);
            if (findThemeFile != null) {
                bool = Boolean.valueOf((findThemeFile.length() == j && findThemeFile.lastModified() == j3) ? false : true);
            } else {
                bool = null;
            }
            if (bool != null) {
                z2 = bool.booleanValue();
            }
        }
        return z2;
    }

    /**
     * Reads last_modified as text and parses it. A missing column gives "", and an empty, null or
     * non-numeric value fails parseLong and yields -1. Example: "5000" gives 5000, while "abc"
     * gives -1.
     */
    private final long readLastModified(Cursor cursor) {
        String lastModified = getStringColumn(cursor, "last_modified");
        Object obj;
        try {
            obj = Long.valueOf(Long.parseLong(lastModified));
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }
        Long l = null;
        if ((obj instanceof Result.Failure)) {
            obj = null;
        }
        Long l2 = (Long) obj;
        if (l2 != null) {
            l = Long.valueOf(l2.longValue());
        }
        return l != null ? l.longValue() : -1;
    }

    /**
     * Parses the size column by the same rule as readLastModified. installPack writes this column
     * as String.valueOf of the file length, so parsing it back gives the exact byte count.
     */
    private final long readSize(Cursor cursor) {
        String size = getStringColumn(cursor, "size");
        Object obj;
        try {
            obj = Long.valueOf(Long.parseLong(size));
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }
        if ((obj instanceof Result.Failure)) {
            obj = null;
        }
        Long l = (Long) obj;
        return l != null ? l.longValue() : -1;
    }

    /**
     * Copies a downloaded archive from uri into the theme zip file for downloadInfo's package and
     * returns that file's absolute path. It returns null when uri or downloadInfo is null or
     * installation fails. The copy is kept only if the archive's own package name equals the
     * expected one; otherwise the file is deleted. After a kept copy, the database row is updated
     * or inserted with the file's size and modification time, and the parsed pack goes into the
     * cache. Exceptions from the database and notification steps are logged and do not change the
     * returned path.
     */
    public static final String installPack(Context context, Uri uri, DownloadInfo downloadInfo) {
        try {
            AppLog.LogTag logTag = AppLog.LogTag.ThemePackManager;
            AppLog.debug(logTag, "Move " + (downloadInfo != null ? downloadInfo.getPackageName() : null) + ' ' + uri);
            if (!(uri == null || downloadInfo == null)) {
                String packageName = downloadInfo.getPackageName();
                FileUtils fileUtils = FileUtils.INSTANCE;
                File themeZipFile = fileUtils.getThemeZipFile(context, packageName);
                // With no target file, the install falls through to the failure log and the
                // database delete below.
                if (themeZipFile != null) {
                    String archivePackageName;
                    ContentResolver contentResolver;
                    InputStream openInputStream;
                    // A null context, resolver or stream leaves archivePackageName null, which
                    // fails the name check below.
                    if (context != null && (contentResolver = context.getContentResolver()) != null
                            && (openInputStream = contentResolver.openInputStream(uri)) != null) {
                        try {
                            // The package name is read from the copied file rather than taken from
                            // downloadInfo, so a download of a different archive is caught by the
                            // check below.
                            if (fileUtils.copyStreamToFile(openInputStream, themeZipFile)) {
                                archivePackageName = ApkUtils.instance.getArchivePackageName(context, themeZipFile.getAbsolutePath());
                                AppLog.debug(logTag, archivePackageName + " is moved to private storage.");
                            } else {
                                AppLog.error(logTag, "Fail to copy " + packageName);
                                archivePackageName = null;
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(openInputStream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(openInputStream, null);
                    } else {
                        archivePackageName = null;
                    }
                    // Needs both a matching name and an existing file. Example: expecting "a.b"
                    // while the archive reports "a.c" deletes the copy and leads to the failure
                    // path.
                    boolean isMatchingArchive = Intrinsics.areEqual(packageName, archivePackageName) && themeZipFile.exists();
                    if (!isMatchingArchive) {
                        themeZipFile.delete();
                    }
                    if (!isMatchingArchive) {
                        themeZipFile = null;
                    }
                    if (themeZipFile != null) {
                        if (context != null) {
                            DownloadedListDao downloadedListDao = new DownloadedListDao(context);
                            try {
                                Cursor queryByPackageName = downloadedListDao.queryByPackageName(packageName);
                                if (queryByPackageName != null) {
                                    int count;
                                    try {
                                        count = queryByPackageName.getCount();
                                    } catch (Throwable th) {
                                        CloseableKt.closeFinally(queryByPackageName, th);
                                        throw th;
                                    }
                                    // The row count decides between update and insert, so this
                                    // path never adds a second row for a package that already has
                                    // one.
                                    boolean hasRow = count > 0;
                                    CloseableKt.closeFinally(queryByPackageName, null);
                                    // The pack is parsed from the file just written, with the
                                    // offer expiry from downloadInfo. If parsing fails, no row is
                                    // written and the cache is untouched, but the path is still
                                    // returned.
                                    ThemePack loadPack = instance.loadPack(context, packageName, downloadInfo.getLimitedTimeOfferExp());
                                    if (loadPack != null) {
                                        if (hasRow) {
                                            // Size and time come from the copied file, so they
                                            // describe exactly what isOutdated will later compare
                                            // against.
                                            downloadedListDao.update(packageName, String.valueOf(themeZipFile.length()), themeZipFile.lastModified(), loadPack.getType(), loadPack.getLimitedTimeOfferExp());
                                        } else {
                                            downloadedListDao.insert(packageName, String.valueOf(themeZipFile.length()), themeZipFile.lastModified(), loadPack.getType(), loadPack.getLimitedTimeOfferExp());
                                        }
                                        AppLog.debug(logTag, "Save " + packageName + " to database.");
                                        // Changes a loaded cache in place; an unloaded one stays
                                        // null and picks the pack up from the database on the next
                                        // listPacks.
                                        PackCache.instance.putPack(loadPack);
                                    }
                                }
                                AppLog.debug(logTag, packageName + " is installed.");
                                // Only themes with a positive offer expiry get an expiry
                                // scheduled; wallpapers, and expiries of 0 or -1, do not.
                                if (Product.ProductType.Theme == downloadInfo.getType() && downloadInfo.getLimitedTimeOfferExp() > 0) {
                                    LimitedTimeOfferManager.scheduleExpiry(context, packageName, downloadInfo.getLimitedTimeOfferExp());
                                }
                                if (Product.ProductType.Wallpaper == downloadInfo.getType()) {
                                    // The version code is read back from the archive now on disk
                                    // and sent with the wallpaper-inserted notice.
                                    long versionCode = ApkUtils.instance.getVersionCode(ApkUtils.getArchiveInfo(context, fileUtils.getExistingThemeFile(context, packageName)));
                                    ThemeIntents.INSTANCE.notifyWallpaperInserted(context, packageName, versionCode);
                                    AppLog.debug(logTag, "Notify launcher update wallpaper " + packageName + "(" + versionCode + ")");
                                }
                            } catch (Exception e) {
                                AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to save " + packageName + " to database. " + e.getMessage());
                            }
                        }
                        String absolutePath = themeZipFile.getAbsolutePath();
                        if (absolutePath != null) {
                            return absolutePath;
                        }
                    }
                }
                // Reached on every failure: no target file, a failed copy, a name mismatch, or a
                // null path. Any database row for the package is removed, so listPacks will not
                // list it.
                ThemePackManager themePackManager = instance;
                AppLog.error(logTag, "Fail to install " + packageName + " " + uri);
                themePackManager.deleteFromDatabase(context, packageName);
            }
            return null;
        } catch (Throwable th) {
            // Checked exceptions such as the one from openInputStream are rethrown undeclared
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds a pack for str from its archive, taking the offer expiry from the download database.
     * The expiry is 0 when the context is null, the query fails or there is no row, and -1 when
     * the row lacks the column. A null or empty str returns null without touching storage.
     */
    public static final ThemePack queryPack(Context context, String str) {
        long j;
        if (str == null || str.length() <= 0) {
            return null;
        }
        ThemePackManager themePackManager = instance;
        Long l = null;
        if (context != null) {
            DownloadedListDao downloadedListDao = new DownloadedListDao(context);
            try {
                Cursor queryByPackageName = downloadedListDao.queryByPackageName(str);
                if (queryByPackageName != null) {
                    Long expiry;
                    try {
                        // moveToFirst returns false when there is no row; expiry then stays null
                        // and becomes 0 below.
                        Cursor cursor = queryByPackageName.moveToFirst() ? queryByPackageName : null;
                        expiry = cursor != null ? Long.valueOf(themePackManager.readLimitedTimeOfferExpiry(cursor)) : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(queryByPackageName, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(queryByPackageName, null);
                    l = expiry;
                }
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to query " + str + " from database. " + e.getMessage());
            }
        }
        if (l != null) {
            j = l.longValue();
        } else {
            j = 0;
        }
        return themePackManager.loadPack(context, str, j);
    }

    /**
     * Gives -1 when the cursor has no limited_time_offer_exp column.
     */
    private final long readLimitedTimeOfferExpiry(Cursor cursor) {
        return getLongColumn(cursor, "limited_time_offer_exp");
    }

    /**
     * Unlike getStringColumn, a missing column here gives -1 rather than an empty value.
     */
    private final long getLongColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return cursor.getLong(columnIndex);
        }
        return -1;
    }

    /**
     * Returns the packs of one type as a new array. A loaded cache is copied under its lock and
     * returned. Otherwise every database row of that type is parsed from its archive, rows whose
     * archive cannot be parsed are deleted, and the parsed list becomes the new cache. A null
     * context or a failed query returns an empty array and leaves the cache unloaded, so the next
     * call tries the database again.
     */
    public static final ThemePack[] listPacks(Context context, Product.ProductType productType) {
        ThemePackManager themePackManager = instance;
        // The lambda builds the array copy inside the lock, so the returned array is unaffected by
        // later cache changes; it returns null for an unloaded cache, which signals a miss.
        ThemePack[] withCache = PackCache.instance.withCache(productType, cached -> {
            if (cached != null) {
                ThemePack[] cachedPacks = cached.toArray(new ThemePack[0]);
                AppLog.debug(AppLog.LogTag.ThemePackManager, "Use " + productType + " pack cache");
                return cachedPacks;
            }
            return null;
        });
        if (withCache == null) {
            ArrayList<ThemePack> arrayList = null;
            if (context != null) {
                DownloadedListDao downloadedListDao = new DownloadedListDao(context);
                try {
                    // Rows are collected into a local list first. An exception anywhere in the
                    // loop leaves arrayList null, so a half-read result never reaches the cache.
                    ArrayList<ThemePack> arrayList3 = new ArrayList<>();
                    Cursor queryByProductType = downloadedListDao.queryByProductType(productType);
                    if (queryByProductType != null) {
                        try {
                            if (queryByProductType.moveToFirst()) {
                                do {
                                    String readPackageName = themePackManager.readPackageName(queryByProductType);
                                    ThemePack loadPack = themePackManager.loadPack(context, readPackageName, themePackManager.readLimitedTimeOfferExpiry(queryByProductType));
                                    if (loadPack != null) {
                                        arrayList3.add(loadPack);
                                    } else {
                                        // A row whose archive is missing or unreadable is removed,
                                        // so later listings no longer try to load it.
                                        downloadedListDao.deleteByPackageName(readPackageName);
                                    }
                                } while (queryByProductType.moveToNext());
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(queryByProductType, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(queryByProductType, null);
                    }
                    arrayList = arrayList3;
                } catch (Exception e) {
                    AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to query " + productType + " packs. " + e.getMessage());
                }
            }
            ThemePack[] themePackArr;
            if (arrayList != null) {
                // replaceCache stores its own copy, so the cache and the array built next do not
                // share a list.
                PackCache.instance.replaceCache(productType, arrayList);
                themePackArr = arrayList.toArray(new ThemePack[0]);
            } else {
                themePackArr = null;
            }
            // A failed load turns into an empty array, so callers never receive null.
            if (themePackArr == null) {
                themePackArr = new ThemePack[0];
            }
            withCache = themePackArr;
        }
        return withCache;
    }

    private final String readPackageName(Cursor cursor) {
        return getStringColumn(cursor, "package_name");
    }

    /**
     * A missing column gives "". The parse helpers turn that into -1, and readPackageName passes
     * it on as an empty name.
     */
    private final String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex >= 0 ? cursor.getString(columnIndex) : "";
    }

    /**
     * Returns true only when the DAO reports a non-negative result. A null context or a thrown
     * exception leaves l null and counts as not deleted. When an exception is thrown, two error
     * lines are logged.
     */
    private final boolean deleteFromDatabase(Context context, String packageName) {
        String failMessage = "Fail to delete " + packageName + " from database.";
        Long l = null;
        if (context != null) {
            DownloadedListDao downloadedListDao = new DownloadedListDao(context);
            try {
                l = downloadedListDao.deleteByPackageName(packageName);
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.ThemePackManager, failMessage + " " + e.getMessage());
            }
        }
        boolean deleted = l != null && l.longValue() >= 0;
        if (!deleted) {
            AppLog.error(AppLog.LogTag.ThemePackManager, "Doesn't delete " + packageName + " from database.");
        }
        return deleted;
    }

    /**
     * Deletes the archive if one exists. A missing archive counts as success, so deleting a pack
     * whose file is already gone does not fail here.
     */
    private final boolean deleteFromStorage(Context context, String packageName) {
        File existingThemeFile = FileUtils.INSTANCE.getExistingThemeFile(context, packageName);
        boolean delete = existingThemeFile != null ? existingThemeFile.delete() : true;
        if (!delete) {
            AppLog.error(AppLog.LogTag.ThemePackManager, "Doesn't delete " + packageName + " from storage.");
        }
        return delete;
    }

    /**
     * Runs after theme colors are applied. Sounds are applied on a background thread unless the
     * set contains "com.teltario.sound". With keepSlideshow, the apply broadcast goes out without the
     * lock wallpaper and the method returns early. On that path neither ThemeApplyState nor the
     * active living theme is updated.
     */
    static final class ApplyCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
        /**
         * Package set from applyPackWithNightMode, and null for the other apply entry points. It
         * gates the sound step and is forwarded to broadcastThemeChange.
         */
        final Set<String> set;
        final Context context;
        final String packageName;
        /**
         * Installed version from ThemePacks.getInstalledVersion, passed on to applySounds and to
         * the theme-change intent.
         */
        final String key;
        final boolean keepSlideshow;

        ApplyCallback(Set<String> set, Context context, String packageName, String key, boolean keepSlideshow) {
            super(1);
            this.set = set;
            this.context = context;
            this.packageName = packageName;
            this.key = key;
            this.keepSlideshow = keepSlideshow;
        }

        public final void onResult(Boolean bool) {
            Set<String> set2 = this.set;
            // A null set counts as not containing the sound package name, so sounds are applied.
            if (set2 == null || !set2.contains("com.teltario.sound")) {
                ThemePackManager.instance.applyInBackground(this.context, this.packageName, this.key);
            }
            if (this.keepSlideshow) {
                new ThemeInstaller(this.context).broadcastApplyWithoutLockWallpaper(this.packageName);
                AppLog.debug(AppLog.LogTag.Apply, "Send broadcast to apply " + this.packageName + " without lock wallpaper.");
                EventTracker.INSTANCE.logApplyTheme(this.packageName);
                return;
            }
            ThemePack loadThemeInfo = ThemePacks.loadThemeInfo(this.context, this.packageName);
            // The path without wallpapers is taken only when the theme info loads, has a living
            // module and wallpaper settings can be opened. Any other case, including a failed
            // load, sends the full broadcast with wallpapers.
            if (loadThemeInfo == null || !loadThemeInfo.hasLivingModule() || !WallpaperOptionUtils.canOpenWallpaperSettings(this.context)) {
                ThemePackManager.instance.sendApplyWithWallpapers(this.context, this.packageName, this.key, this.set);
            } else {
                ThemePackManager.instance.sendApplyWithoutWallpapers(this.context, this.packageName);
            }
        }

        @Override
        public Unit invoke(Boolean bool) {
            onResult(bool);
            return Unit.INSTANCE;
        }
    }

    /**
     * Default apply: the set is null, so sounds are applied in the background and ApplyCallback
     * picks the wallpaper path.
     */
    public static final void applyPack(Context context, String packageName) {
        ThemePackManager themePackManager = instance;
        themePackManager.applyPackInternal(context, packageName, -1, false, null);
    }

    /**
     * With keepSlideshow false, this behaves exactly like applyPack.
     */
    public static final void applyPackKeepSlideshow(Context context, String packageName, boolean keepSlideshow) {
        ThemePackManager themePackManager = instance;
        themePackManager.applyPackInternal(context, packageName, -1, keepSlideshow, null);
    }

    /**
     * nightMode goes unchanged to applyThemeColors. The launcher package set is also forwarded by
     * ApplyCallback to broadcastThemeChange on the full-broadcast path.
     */
    public static final void applyPackWithNightMode(Context context, String packageName, int nightMode) {
        Set<String> launcherPackages;
        ThemePackManager themePackManager = instance;
        // Adding "com.teltario.sound" to the set makes ApplyCallback skip the background sound step.
        if (DeviceInfo.isChinaCarrier()) {
            launcherPackages = SetsKt.plus(PackageHelper.Companion.INSTANCE.getLauncherPackages(), "com.teltario.sound");
        } else {
            launcherPackages = PackageHelper.Companion.INSTANCE.getLauncherPackages();
        }
        themePackManager.applyPackInternal(context, packageName, nightMode, false, launcherPackages);
    }

    /**
     * nightMode is passed as -1 by applyPack and applyPackKeepSlideshow. Availability is
     * decided by SystemTheme, not by isAvailable in this class. Exceptions thrown while starting
     * the apply, including any from applyThemeColors, are logged and not rethrown.
     */
    private final void applyPackInternal(Context context, String packageName, int nightMode, boolean keepSlideshow, Set<String> set) {
        if (packageName != null) {
            // Checked before any version lookup or grant, so an unavailable package causes nothing
            // beyond the warning.
            boolean isAvailable = SystemTheme.instance.isAvailable(context, packageName);
            if (!isAvailable) {
                AppLog.warn(AppLog.LogTag.ThemePackManager, packageName + " isn't available.");
            }
            if (isAvailable) {
                Object obj;
                try {
                    // Read access is granted before applyThemeColors, and so before the callback
                    // it receives can send any apply broadcast.
                    String key = ThemePacks.getInstalledVersion(context, packageName);
                    grantUriPermissions(context, packageName);
                    ThemeUtils.applyThemeColors(context, packageName, key, nightMode, new ApplyCallback(set, context, packageName, key, keepSlideshow));
                    obj = Unit.INSTANCE;
                } catch (Throwable th) {
                    obj = ResultKt.createFailure(th);
                }
                Throwable exceptionOf = (obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null);
                if (exceptionOf != null) {
                    AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to apply " + packageName + " (nightMode = " + nightMode + ", keepSlideshow = " + keepSlideshow + "). " + exceptionOf.getMessage());
                }
            }
        }
    }

    /**
     * Full apply: broadcasts a theme-change intent built for the launcher packages from
     * PackageHelper.getLauncherPackages(context), forwarding set to broadcastThemeChange. It then
     * records the package through ThemeApplyState.setAllPackage and logs the event.
     */
    private final void sendApplyWithWallpapers(Context context, String packageName, String key, Set<String> set) {
        ThemeIntents.INSTANCE.broadcastThemeChange(context, ThemeIntents.createThemeChangeIntentDefault(ThemeIntents.INSTANCE, packageName, key, null, PackageHelper.INSTANCE.getLauncherPackages(context), 4, null), set);
        AppLog.debug(AppLog.LogTag.Apply, "Send broadcast to apply " + packageName + ".");
        new ThemeApplyState(context).setAllPackage(packageName);
        EventTracker.INSTANCE.logApplyTheme(packageName);
    }

    /**
     * Living-theme apply: broadcasts without wallpapers and records the package as the active
     * living theme. It then reschedules slideshow time slots when wallpaper option 3 is already
     * set, or sends option 3 otherwise.
     */
    private final void sendApplyWithoutWallpapers(Context context, String packageName) {
        new ThemeInstaller(context).broadcastApply(packageName);
        AppLog.debug(AppLog.LogTag.Apply, "Send broadcast to apply " + packageName + " without wallpapers.");
        ThemePreferences.setActiveLivingThemePkgName(context, packageName);
        if (WallpaperOptionUtils.isWallpaperOption(context, 3)) {
            WallpaperSlideshowJobService.scheduleTimeSlots(context, true);
        } else {
            WallpaperOptionUtils.sendWallpaperOption(context, 3);
        }
        EventTracker.INSTANCE.logApplyTheme(packageName);
    }

    /**
     * Starts a new thread on each call so that applySounds does not block the caller; nothing
     * waits for it or reports its outcome.
     */
    private final void applyInBackground(Context context, String packageName, String key) {
        new Thread(() -> applyInBackground$lambda$1(packageName, key, context)).start();
    }

    private static final void applyInBackground$lambda$1(String packageName, String key, Context context) {
        ThemeUtils.applySounds(context, packageName, key);
    }

    /**
     * Returns false only when a non-built-in pack's archive or database row could not be removed.
     * A package whose info cannot be loaded returns true with nothing done. For a loaded pack,
     * offers and notifications are cancelled in every case. On success, a theme triggers the
     * default-theme restore when it is applied, and a wallpaper sends a deletion notice. Built-in
     * packs skip file and row removal and report success.
     */
    public static final boolean deletePack(Context context, String packageName) {
        boolean success = true;
        ThemePack loadThemeInfo = ThemePacks.loadThemeInfo(context, packageName);
        if (loadThemeInfo != null) {
            if (!SystemTheme.instance.isBuiltIn(context, packageName)) {
                ThemePackManager themePackManager = instance;
                boolean deletedFromStorage = themePackManager.deleteFromStorage(context, packageName);
                // The cache entry is removed even when the file could not be deleted.
                PackCache.instance.removePack(loadThemeInfo);
                // Short-circuits: the database row is deleted only after the file was removed, so
                // a failed file delete keeps the row.
                if (!deletedFromStorage || !themePackManager.deleteFromDatabase(context, packageName)) {
                    success = false;
                }
            }
            LimitedTimeOfferManager.cancelOffer(context, packageName);
            if (context != null) {
                new NotificationHelper(context).cancelByKey(packageName);
            }
            if (success) {
                AppLog.debug(AppLog.LogTag.ThemePackManager, "Delete " + packageName + " success");
                if (loadThemeInfo.isTheme()) {
                    instance.restoreDefaultAfterUninstall(context, packageName);
                } else if (loadThemeInfo.isWallpaper()) {
                    ThemeIntents.INSTANCE.notifyWallpaperDeleted(context, packageName);
                    AppLog.debug(AppLog.LogTag.ThemePackManager, "Notify launcher delete wallpaper " + packageName);
                }
            }
        }
        return success;
    }

    /**
     * Deletes each listed package that is a wallpaper and returns true only when every one
     * succeeded; a null or empty list gives true. Every entry is attempted even after a failure.
     * Example: for ["a", "b"] where b is a theme, the results are [true, false], so the method
     * returns false while a stays deleted.
     */
    public final boolean deleteWallpapers(Context context, List<String> list) {
        Boolean firstFailure = null;
        if (list != null) {
            List<Boolean> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (String packageName : list) {
                boolean deleted;
                ThemePack loadThemeInfo = ThemePacks.loadThemeInfo(context, packageName);
                if (loadThemeInfo != null) {
                    if (loadThemeInfo.isWallpaper()) {
                        ThemePackManager themePackManager = instance;
                        boolean deletedFromStorage = themePackManager.deleteFromStorage(context, packageName);
                        PackCache.instance.removePack(loadThemeInfo);
                        if (deletedFromStorage && themePackManager.deleteFromDatabase(context, packageName)) {
                            deleted = true;
                        } else {
                            deleted = false;
                        }
                    } else {
                        AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to delete " + packageName + ": Not wallpaper.");
                        deleted = false;
                    }
                } else {
                    AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to delete " + packageName + ": File is not found.");
                    deleted = false;
                }
                arrayList.add(Boolean.valueOf(deleted));
            }
            // Looks for the first false; firstFailure stays null when every entry was true.
            Iterator<Boolean> it = arrayList.iterator();
            while (it.hasNext()) {
                Boolean next = it.next();
                if (!next.booleanValue()) {
                    firstFailure = next;
                    break;
                }
            }
        }
        return firstFailure == null;
    }

    /**
     * Returns null when no archive is found or it cannot be read as an archive; j goes to
     * parsePack unchanged.
     */
    public final ThemePack loadPack(Context context, String str, long j) {
        return parsePack(context, FileUtils.findThemeFile(context, str), j);
    }

    private final void restoreDefaultAfterUninstall(Context context, String packageName) {
        Object obj;
        // The default-theme broadcast is sent only with a non-null context and only when
        // the package is the applied theme.
        if ((context == null || new ThemeStatus(context).isApplied(packageName, false)) && context != null) {
            try {
                AppLog.debug(AppLog.LogTag.ThemePackManager, "Restore to default after uninstall " + packageName);
                // obj holds whatever sendBroadcast returns. Only a thrown exception is logged, so
                // a false or null return goes unreported.
                obj = BroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.teltario.themeapp.APPLY_DEFAULT_THEME"));
            } catch (Throwable th) {
                obj = ResultKt.createFailure(th);
            }
            Throwable exceptionOf = (obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null);
            if (exceptionOf != null) {
                AppLog.error(AppLog.LogTag.ThemePackManager, "Fail to restore to default. " + exceptionOf.getMessage());
            }
        }
    }

    /**
     * Reads the archive's PackageInfo, builds a ThemePack from its manifest and info, and picks a
     * thumbnail: the first cover when it is non-empty, otherwise the first preview, otherwise "".
     * A null file or an unreadable archive returns null, and a null package name in the archive
     * becomes "". j is handed to the ThemePack constructor unchanged.
     */
    public final ThemePack parsePack(Context context, File file, long j) {
        ThemePack themePack2 = null;
        if (file != null) {
            PackageInfo archiveInfo = ApkUtils.getArchiveInfo(context, file);
            if (archiveInfo != null) {
                String str = archiveInfo.packageName;
                if (str == null) {
                    str = "";
                }
                ThemePacks themePacks = ThemePacks.instance;
                ThemePack themePack3 = new ThemePack(str, themePacks.getManifest(context, file), themePacks.getInfo(context, file), archiveInfo, j);
                String thumbnail = null;
                String firstCover = themePacks.getFirstCover(file);
                if (firstCover.length() > 0) {
                    thumbnail = firstCover;
                }
                if (thumbnail == null) {
                    // Previews are requested with the isTheme flag of the pack just built, and
                    // only the first one is used.
                    thumbnail = (String) CollectionsKt.firstOrNull(themePacks.getPreviews(context, file, 0, themePack3.isTheme()));
                }
                String str2 = "";
                themePack2 = themePack3;
                if (thumbnail != null) {
                    str2 = thumbnail;
                }
                themePack2.setThumbnail(str2);
            }
        }
        return themePack2;
    }

    /**
     * Returns true only when a catalog product found under this name, themes searched before
     * wallpapers, has a higher version code than the local archive. With no local archive, or no
     * catalog match, the result is false.
     */
    public final boolean canUpgrade(Context context, String packageName) {
        PackageInfo archiveInfo = ApkUtils.getArchiveInfo(context, FileUtils.INSTANCE.getExistingThemeFile(context, packageName));
        if (archiveInfo == null) {
            return false;
        }
        ProductRepository productRepository = ProductRepository.instance;
        Product.ProductType productType = Product.ProductType.Theme;
        Product product = productRepository.findProductByPackageName(productType, packageName);
        if (product == null) {
            product = productRepository.findProductByPackageName(Product.ProductType.Wallpaper, packageName);
        }
        // The comparison is strict. Example: a catalog version code of 12 against a local 10 gives
        // true, while 10 against 10 gives false.
        if (product != null && product.getVersionCode() > ApkUtils.instance.getVersionCode(archiveInfo)) {
            return true;
        }
        return false;
    }

    /**
     * A null type clears both caches, as clearAll does. Theme or Wallpaper clears only that cache,
     * and any other type clears both.
     */
    public final void clearCache(Product.ProductType productType) {
        AppLog.debug(AppLog.LogTag.ThemePackManager, "Clear " + (productType != null ? productType : "all") + " pack cache");
        PackCache packCache = PackCache.instance;
        if (productType == null) {
            packCache.clearThemeCache();
            packCache.clearWallpaperCache();
            return;
        }
        switch (productType) {
            case Theme:
                packCache.clearThemeCache();
                break;
            case Wallpaper:
                packCache.clearWallpaperCache();
                break;
            default:
                packCache.clearThemeCache();
                packCache.clearWallpaperCache();
                break;
        }
    }

    /**
     * Throws the given throwable without wrapping it. T is inferred as an unchecked type, so a
     * checked exception passes Java's throws checks. It never returns normally; the
     * RuntimeException return type only lets callers write throw sneakyThrow(th).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
