/*
 * Resolves the app's files and folders in the internal cache, in external app storage and in fixed
 * system and public storage paths, and provides small read, copy and size helpers. Directories are
 * created on demand, and null is returned when a location cannot be used. Each online cache
 * category (theme, search, limit_free, spare, wallpaper, belnerex) lives under
 * cache/online/<category>; it has a clear method that empties the folder and a getter that
 * resolves a name inside it. Most lookups go through getCacheSubdir, which falls back to the cache
 * root when a subfolder cannot be made. The I/O helpers catch exceptions, log them through AppLog
 * and report failure as false or null. All copies run through copyStream and copyInChunks, which
 * write 8 KB chunks through an OutputStreamSink.
 */
package app.support;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import app.catalog.Product;
import kotlin.TuplesKt;
import kotlin.UInt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.random.Random;
import kotlin.ranges.LongRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.text.UStringsKt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class FileUtils {
    /**
     * Single shared instance; the constructor is private, so the static methods reach the instance
     * helpers through this field.
     */
    public static final FileUtils INSTANCE = new FileUtils();
    /**
     * Binary multiples keyed by upper-case unit, shared by parseSizeToBytes and formatMegabytes,
     * e.g. "MB" maps to 1024 * 1024 = 1048576.
     */
    private static final Map<String, Long> UNIT_SIZES = MapsKt.mapOf(TuplesKt.to("KB", 1024L), TuplesKt.to("MB", 1048576L), TuplesKt.to("GB", 1073741824L));
    /**
     * Relative paths set in the static block at the end of the class, e.g. Download/ThemeAudio and
     * Download/ThemeAudio/Lock; they are resolved against a public storage root by
     * getPublicDirFile.
     */
    private static final String AUDIO_DIR_PATH;
    private static final String CHARGING_AUDIO_PATH;
    private static final String LOCK_AUDIO_PATH;
    private static final String UNLOCK_AUDIO_PATH;
    private static final String WIRELESS_CHARGING_AUDIO_PATH;

    private FileUtils() {
    }

    /**
     * Does nothing when the category folder cannot be resolved, e.g. when the context is null.
     */
    public final void clearThemeCache(Context context) {
        File themeCache = getOnlineDir(context, "theme");
        if (themeCache != null) {
            deleteFilesIn(themeCache);
        }
    }

    public final File getThemeFile(Context context, String md5) {
        return getOnlineSubFile(context, "theme", md5);
    }

    public final void clearSearchCache(Context context) {
        File searchCache = getOnlineDir(context, "search");
        if (searchCache != null) {
            deleteFilesIn(searchCache);
        }
    }

    public final File getSearchFile(Context context, String url) {
        return getOnlineSubFile(context, "search", url);
    }

    public final void clearLimitFreeCache(Context context) {
        File limitFreeCache = getOnlineDir(context, "limit_free");
        if (limitFreeCache != null) {
            deleteFilesIn(limitFreeCache);
        }
    }

    public final File getLimitFreeFile(Context context, String url) {
        return getOnlineSubFile(context, "limit_free", url);
    }

    public final void clearSpareCache(Context context) {
        File spareCache = getOnlineDir(context, "spare");
        if (spareCache != null) {
            deleteFilesIn(spareCache);
        }
    }

    public final File getSpareFile(Context context, String url) {
        return getOnlineSubFile(context, "spare", url);
    }

    public final void clearWallpaperCache(Context context) {
        File wallpaperCache = getOnlineDir(context, "wallpaper");
        if (wallpaperCache != null) {
            deleteFilesIn(wallpaperCache);
        }
    }

    public final File getWallpaperFile(Context context, String url) {
        return getOnlineSubFile(context, "wallpaper", url);
    }

    public final void clearBelneRexCache(Context context) {
        File belneRexCache = getOnlineDir(context, "belnerex");
        if (belneRexCache != null) {
            deleteFilesIn(belneRexCache);
        }
    }

    public final File getBelneRexFile(Context context, String url) {
        return getOnlineSubFile(context, "belnerex", url);
    }

    /**
     * Gives a path only; the file itself is not created here.
     */
    public final File getEmbeddingMapFile(Context context) {
        File semanticDir = getSemanticDir(context);
        if (semanticDir != null) {
            return new File(semanticDir, "embedding_map");
        }
        return null;
    }

    /**
     * The type's string form is appended to the name, so each product type gets its own map file
     * beside embedding_map.
     */
    public final File getProductMapFile(Context context, Product.ProductType productType) {
        File semanticDir = getSemanticDir(context);
        if (semanticDir != null) {
            return new File(semanticDir, "product_map_" + productType);
        }
        return null;
    }

    public final File getThemesDir(Context context) {
        File file = null;
        if (context != null) {
            // Null when external storage is unavailable, in which case the method returns null
            // instead of falling back to internal storage.
            File cacheDir = context.getExternalFilesDir("/themes/");
            if ((cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs())) && cacheDir.isDirectory()) {
                file = cacheDir;
            }
        }
        return file;
    }

    public final File getSemanticDir(Context context) {
        // getCacheSubdir falls back to the cache root when "semantic" cannot be created, so the
        // semantic files can then end up directly in the cache root.
        File file = getCacheSubdir(context, "semantic");
        File file2 = null;
        if (file != null && (file.exists() || file.mkdirs()) && file.isDirectory()) {
            file2 = file;
        }
        return file2;
    }

    public final File getSoundFile(Context context, String productId, String url, String goodsType) {
        File result;
        File soundDir = getCacheSubdir(context, "sound");
        if (soundDir == null) {
            result = null;
        } else {
            // The file name is AppLog.hashHex of productId + url + goodsType; null parts are
            // concatenated as the text "null". The same triple always maps to the same .ogg path,
            // so a sound can be found again without an index.
            result = new File(soundDir, AppLog.INSTANCE.hashHex(String.valueOf(productId) + url + goodsType) + ".ogg");
        }
        return result;
    }

    public final File getLogFile(Context context) {
        if (context == null) {
            return null;
        }
        // Not created here; callers get a fixed path named "log" directly in the cache root.
        return new File(context.getCacheDir(), "log");
    }

    public final File getPurchaseDir(Context context) {
        File file = getCacheSubdir(context, "purchase");
        if (file == null) {
            return null;
        }
        // The exists-or-mkdirs check still passes when getCacheSubdir fell back to the cache root,
        // so the root itself can be returned.
        boolean z = file.exists() || file.mkdirs();
        if (!z || !file.isDirectory()) {
            file = null;
        }
        return file;
    }

    public static File getPurchaseGoogleFile(Context context) {
        File result;
        File purchaseDir = INSTANCE.getPurchaseDir(context);
        if (purchaseDir == null) {
            result = null;
        } else {
            result = new File(purchaseDir, "purchase_google");
        }
        return result;
    }

    /**
     * Returns true when there is nothing to delete or the delete succeeds; it returns false only
     * when an existing file could not be removed.
     */
    public static boolean deletePurchaseFile(Context context) {
        File googleFile = getPurchaseGoogleFile(context);
        if (googleFile == null || !googleFile.exists() || googleFile.delete()) {
            return true;
        }
        return false;
    }

    public static File getTempFile(Context context) {
        return INSTANCE.getTempFileNamed(context, (String) null);
    }

    public final File getTempFileNamed(Context context, String name) {
        File file;
        if (context == null) {
            file = null;
        } else {
            File tempDir = getCacheSubdir(context, "temp");
            if (name == null) {
                // Name from the current time in hex plus a random hex part.
                long time = System.currentTimeMillis();
                // The low 32 bits of the clock are written as unsigned hex, followed by a random
                // long from the inclusive range 0..time in hex. With time = 300 and a draw of 255,
                // the name is "12c" + "ff" = "12cff". The file is not created.
                name = Integer.toUnsignedString((int) time, 16) + Long.toString(RangesKt.random(new LongRange(0L, time), Random.Default), CharsKt.checkRadix(16));
            }
            file = new File(tempDir, name);
        }
        return file;
    }

    public static File getSharedFile(Context context, String name) {
        // The slashes are harmless, because File joins "/shared/" under the cache dir as
        // cache/shared.
        File sharedDir = getCacheSubdir(context, "/shared/");
        if (sharedDir == null) {
            return null;
        }
        if (name == null) {
            return null;
        }
        // An empty name is treated like null, so a bare directory is never returned as a file.
        if (name.length() <= 0) {
            name = null;
        }
        if (name == null) {
            return null;
        }
        return new File(sharedDir, name);
    }

    public static File getBelneRexZip(Context context, String dirName) {
        File file = null;
        if (context != null) {
            // Lives in external app storage, not the cache, so clearing caches leaves these zips
            // in place. The name passed in is usually an md5 (see getExistingBelneRexZip).
            File belneRexDir = context.getExternalFilesDir("/wallpaper_channel/");
            if (belneRexDir != null) {
                boolean dirReady = true;
                if (!belneRexDir.exists()) {
                    dirReady = belneRexDir.mkdirs();
                }
                if (!dirReady || !belneRexDir.isDirectory()) {
                    belneRexDir = null;
                }
                if (belneRexDir == null) {
                    file = null;
                } else if (dirName == null) {
                    file = null;
                } else {
                    if (dirName.length() <= 0) {
                        dirName = null;
                    }
                    if (dirName == null) {
                        file = null;
                    } else {
                        file = new File(belneRexDir, dirName + ".zip");
                    }
                }
            }
        }
        return file;
    }

    /**
     * Returns null only when there is no context or no cache dir. A null or empty name gives the
     * cache root. If the subfolder cannot be created or is a plain file, the root is returned
     * instead, so callers cannot tell the two cases apart by a null check.
     */
    public static File getCacheSubdir(Context context, String dirName) {
        File cache;
        if (context == null || (cache = context.getCacheDir()) == null) {
            return null;
        }
        if (dirName == null) {
            return cache;
        }
        if (dirName.length() <= 0) {
            dirName = null;
        }
        if (dirName == null) {
            return cache;
        }
        File dir = new File(cache, dirName);
        boolean dirReady = dir.exists() || dir.mkdirs();
        if (!dirReady || !dir.isDirectory()) {
            dir = cache;
        }
        return dir;
    }

    public static File getExternalCacheSubdir(Context context, String dirName) {
        File cache;
        if (context == null || (cache = context.getExternalCacheDir()) == null) {
            return null;
        }
        if (dirName == null) {
            return cache;
        }
        if (dirName.length() <= 0) {
            dirName = null;
        }
        if (dirName == null) {
            return cache;
        }
        File dir = new File(cache, dirName);
        boolean dirReady = dir.exists() || dir.mkdirs();
        if (!dirReady || !dir.isDirectory()) {
            dir = cache;
        }
        return dir;
    }

    private final File getOnlineDir(Context context, String subDirName) {
        File file;
        // Because of getCacheSubdir's fallback, a failure to create "online" puts the category
        // folder directly under the cache root.
        File appDir = getCacheSubdir(context, "online");
        if (appDir == null) {
            file = null;
        } else {
            File onlineDir = new File(appDir, subDirName);
            boolean dirReady = onlineDir.exists() || onlineDir.mkdirs();
            // Unlike getCacheSubdir, a category folder that cannot be made gives null, and the
            // clear and get methods then do nothing or return null.
            if (!dirReady || !onlineDir.isDirectory()) {
                onlineDir = null;
            }
            file = onlineDir;
        }
        return file;
    }

    private final File getOnlineSubFile(Context context, String subDirName, String name) {
        File onlineDir = getOnlineDir(context, subDirName);
        File file = null;
        // Null and empty names both give null.
        if (onlineDir != null && !(name == null || (name.length() <= 0 ? null : name) == null)) {
            file = new File(onlineDir, name);
        }
        return file;
    }

    public final File getSystemThemesDir() {
        // Fixed, read-only system location; null when it is missing on the device.
        File file = new File("/system/etc/AsusTheme/themes/");
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }
        return file;
    }

    public final File getSystemThemeFile(String themeName) {
        if (themeName == null) {
            return null;
        }
        CharSequence charSequence = themeName.length() <= 0 ? null : themeName;
        if (charSequence == null) {
            return null;
        }
        // Only a regular file named <themeName>.zip counts; a directory with that name gives null.
        File file = new File("/system/etc/AsusTheme/themes/" + themeName + ".zip");
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        return file;
    }

    public final File getSystemDefaultThemeFile() {
        File file = new File("/system/etc/AsusTheme/themes/default");
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        return file;
    }

    public final File getSystemHiddenThemeFile() {
        File file = new File("/system/etc/AsusTheme/themes/hidden");
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        return file;
    }

    /**
     * Builds the path only, without checking that the zip exists; getExistingThemeFile adds that
     * check.
     */
    public final File getThemeZipFile(Context context, String assetName) {
        File file;
        File themesDir = getThemesDir(context);
        if (themesDir == null) {
            file = null;
        } else if (assetName == null) {
            file = null;
        } else {
            if (assetName.length() <= 0) {
                assetName = null;
            }
            if (assetName == null) {
                file = null;
            } else {
                file = new File(themesDir, assetName + ".zip");
            }
        }
        return file;
    }

    public final File getExistingBelneRexZip(Context context, String md5) {
        File existingZip = getBelneRexZip(context, md5);
        File file2 = null;
        if (existingZip != null && existingZip.exists() && existingZip.isFile()) {
            file2 = existingZip;
        }
        return file2;
    }

    public final File getPublicDirFile(int minorType, String name) {
        if (name == null) {
            return null;
        }
        // The audio path is relative, so it resolves under the public storage root, e.g. minorType
        // 3 gives <root>/Download/ThemeAudio/Lock/<name>. Neither the file nor its folders are
        // created.
        return new File(Environment.getExternalStoragePublicDirectory(INSTANCE.getAudioPathForType(minorType)), name);
    }

    public final File getExistingThemeFile(Context context, String assetName) {
        File zipFile = getThemeZipFile(context, assetName);
        File file2 = null;
        if (zipFile != null && zipFile.exists() && zipFile.isFile()) {
            file2 = zipFile;
        }
        return file2;
    }

    public static File findThemeFile(Context context, String assetName) {
        // A system copy of the theme takes precedence over a downloaded one in the app's themes
        // folder.
        File themeFile = INSTANCE.getSystemThemeFile(assetName);
        if (themeFile == null) {
            return INSTANCE.getExistingThemeFile(context, assetName);
        }
        return themeFile;
    }

    /**
     * Types 1, 2 and 4 map to the platform's standard ringtone, notification and alarm folders; 3,
     * 5, 7 and 9 map to ThemeAudio subfolders. Every other value, including 6 and 8, uses the
     * ThemeAudio folder itself.
     */
    public final String getAudioPathForType(int minorType) {
        switch (minorType) {
            case 1:
                return Environment.DIRECTORY_RINGTONES;
            case 2:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case 3:
                return LOCK_AUDIO_PATH;
            case 4:
                return Environment.DIRECTORY_ALARMS;
            case 5:
                return UNLOCK_AUDIO_PATH;
            case 7:
                return WIRELESS_CHARGING_AUDIO_PATH;
            case 9:
                return CHARGING_AUDIO_PATH;
            default:
                return AUDIO_DIR_PATH;
        }
    }

    public final String getFileName(String name) {
        // Keeps only the last path element, e.g. "a/b/c.ogg" gives "c.ogg".
        String fileName = new File(name).getName();
        return fileName == null ? "" : fileName;
    }

    /**
     * Deletes only direct children, and each delete result is ignored. A non-empty subfolder
     * cannot be removed by File.delete, so it stays, and the folder itself is kept for reuse.
     */
    private final void deleteFilesIn(File directory) {
        if (directory.isDirectory()) {
            File[] listFiles = directory.listFiles();
            if (listFiles != null) {
                File[] fileArr = listFiles;
                int length = fileArr.length;
                int i = 0;
                while (i < length) {
                    File file = fileArr[i];
                    i++;
                    file.delete();
                }
            }
        }
    }

    public final long parseSizeToBytes(String sizeString) {
        long result = 0;
        try {
            if (sizeString.length() != 0) {
                // Flag 2 is Pattern.CASE_INSENSITIVE, so "mb" also matches. The greedy first group
                // leaves the unit for group 2. For "1.5MB", group 1 is "1.5" and the unit "MB"
                // gives 1.5 * 1048576 = 1572864.
                Matcher m = Pattern.compile("(.+)([GMK]B)", 2).matcher(sizeString);
                if (m.find()) {
                    String group = m.group(1);
                    double doubleValue = group == null ? 0.0d : Double.parseDouble(group);
                    String group2 = m.group(2);
                    Long unitSize = UNIT_SIZES.get(group2 == null ? null : group2.toUpperCase(Locale.ROOT));
                    // The double is truncated toward zero when cast to long; a string with no unit
                    // suffix leaves result at 0.
                    result = (long) (doubleValue * (unitSize == null ? 0L : unitSize.longValue()));
                }
            }
        } catch (Exception e) {
            AppLog.error(AppLog.LogTag.FileUtils, "Fail to convert " + sizeString + " to long. " + e.getMessage());
        }
        return result;
    }

    public static long bytesToMegabytes(long bytes) {
        // Integer division, so 1048575 bytes gives 0 and 1572864 gives 1.
        return bytes / 1048576;
    }

    public final String formatMegabytes(long bytes) {
        try {
            StringBuilder mb = new StringBuilder();
            NumberFormat dataFormat = NumberFormat.getInstance();
            dataFormat.setMaximumFractionDigits(2);
            Map<String, Long> map = UNIT_SIZES;
            Long l = map.get("MB");
            // Uses the default locale's format with at most two decimals, e.g. 1572864 bytes gives
            // "1.5MB"; large values get that locale's grouping separators.
            return mb.append(dataFormat.format(((double) bytes) / ((double) (l == null ? 0 : l.longValue())))).append("MB").toString();
        } catch (Exception e) {
            AppLog.error(AppLog.LogTag.FileUtils, "Fail to convert " + bytes + " to string. " + e.getMessage());
            return "";
        }
    }

    /**
     * Reads with the platform default charset; the reader is closed whether or not reading throws.
     */
    public final String readFileText(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String text;
            try {
                text = INSTANCE.readTextFromReader(reader);
            } catch (Throwable th2) {
                CloseableKt.closeFinally(reader, th2);
                throw th2;
            }
            CloseableKt.closeFinally(reader, null);
            return text;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to read " + file + ". " + e.getMessage(), e);
            return null;
        }
    }

    private final String readTextFromReader(BufferedReader reader) {
        try {
            List<String> lines = reader == null ? null : TextStreamsKt.readLines(reader);
            if (lines == null) {
                return null;
            }
            // The lines are joined with an empty separator, so line breaks are dropped: "a\nb"
            // becomes "ab".
            return CollectionsKt.joinToString(lines, "", "", "", -1, "...", null);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to read. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The caller owns the returned reader and must close it.
     */
    public final Reader openGzipReader(File file) {
        FileInputStream gzipSource = null;
        try {
            gzipSource = new FileInputStream(file);
            // GZIPInputStream reads the header in its constructor, so a file that is not gzip
            // fails here rather than on the first read.
            return new BufferedReader(new InputStreamReader(new BufferedInputStream(new GZIPInputStream(gzipSource))));
        } catch (Exception e) {
            // The raw stream is closed before the fallback opens the same file again as plain
            // text.
            closeQuietly(gzipSource);
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to get gz reader of " + file + ". " + e.getMessage(), e);
            try {
                return new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(file))));
            } catch (Exception e2) {
                AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to get reader of " + file + ". " + e2.getMessage(), e2);
                return null;
            }
        }
    }

    public static String readStreamText(InputStream inputStream) {
        try {
            // The caller's stream is wrapped but not closed here.
            return INSTANCE.readTextFromReader(new BufferedReader(new InputStreamReader(inputStream)));
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to read. " + e.getMessage(), e);
            return null;
        }
    }

    public final String prefixedOggName(String path, String name) {
        // A null prefix counts as empty, e.g. path "x.wav" with name "ring" gives "ringwav.ogg".
        return (name == null ? "" : name) + toOggName(path);
    }

    public final String toOggName(String name) {
        // Keeps the text after the last dot and adds ".ogg": "song.mp3" gives "mp3.ogg". Without a
        // dot, lastIndexOf is -1, so the whole name is kept: "song" gives "song.ogg".
        return name == null ? ".ogg" : name.substring(StringsKt.lastIndexOf((CharSequence) name, ".", StringsKt.getLastIndex(name), false) + 1) + ".ogg";
    }

    public final String stripExtension(String fileName) {
        // Only the last extension is removed: "a.b.zip" gives "a.b", a name without a dot is
        // returned unchanged, and ".hidden" gives an empty string.
        Integer idx = StringsKt.lastIndexOf(fileName, '.', StringsKt.getLastIndex(fileName), false);
        if (!(idx >= 0)) {
            idx = null;
        }
        if (idx == null) {
            return fileName;
        }
        String substring = fileName.substring(0, idx.intValue());
        return substring == null ? fileName : substring;
    }

    // True when the audio directory's name elements appear as a contiguous run inside the given path.
    public final boolean isInAudioDir(String filePath) {
        // AUDIO_DIR_PATH has two name elements, Download and ThemeAudio. For
        // /storage/emulated/0/Download/ThemeAudio/Lock/a.ogg, the check at offset 3 matches both,
        // so the result is true.
        Path audioDir = new File(AUDIO_DIR_PATH).toPath();
        Path path = new File(filePath).toPath();
        Iterator<?> offsets = RangesKt.until(0, path.getNameCount()).iterator();
        while (offsets.hasNext()) {
            int offset = ((Number) offsets.next()).intValue();
            // Offsets where the audio path would run past the end of the given path are skipped,
            // so getName never gets an index that is out of range.
            if (audioDir.getNameCount() + offset <= path.getNameCount()) {
                boolean mismatch = false;
                Iterator<?> indices = RangesKt.until(0, audioDir.getNameCount()).iterator();
                while (indices.hasNext()) {
                    int index = ((Number) indices.next()).intValue();
                    if (!path.getName(offset + index).equals(audioDir.getName(index))) {
                        mismatch = true;
                        break;
                    }
                }
                if (!mismatch) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isMp4File(String url) {
        // Null and empty URLs both give false before the regex runs.
        if (url == null || (url.length() <= 0 ? false : true) != true) {
            url = null;
        }
        if (url == null) {
            return false;
        }
        // Accepts names ending in .mp4 in any case, optionally followed by a numeric part and
        // .enc, e.g. "clip.MP4" or "clip.mp4.3.enc".
        return new Regex("^.+\\.[Mm][Pp]4(?:\\.[0-9]+\\.[Ee][Nn][Cc])?$").matches(url);
    }

    public final boolean copyFile(File srcFile, File destFile) {
        try {
            BufferedInputStream srcIs = new BufferedInputStream(new FileInputStream(srcFile));
            boolean copied;
            try {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                try {
                    // copyStream catches its own errors and returns false, so the outer catch only
                    // sees failures to open or close either file.
                    copied = INSTANCE.copyStream(srcIs, bufferedOutputStream);
                } catch (Throwable th3) {
                    CloseableKt.closeFinally(bufferedOutputStream, th3);
                    throw th3;
                }
                // The output is closed before the input; closeFinally attaches close errors as
                // suppressed when a copy error is already propagating.
                CloseableKt.closeFinally(bufferedOutputStream, null);
            } catch (Throwable th7) {
                CloseableKt.closeFinally(srcIs, th7);
                throw th7;
            }
            CloseableKt.closeFinally(srcIs, null);
            return copied;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to copy " + srcFile + " to " + destFile + ". " + e.getMessage(), e);
            return false;
        }
    }

    public final boolean copyDescriptorToFile(ParcelFileDescriptor srcPd, File destFile) {
        try {
            // A null descriptor makes the FileInputStream constructor throw, which the outer catch
            // turns into false.
            BufferedInputStream srcIs = new BufferedInputStream(new FileInputStream(srcPd == null ? null : srcPd.getFileDescriptor()));
            boolean copied;
            try {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                try {
                    copied = INSTANCE.copyStream(srcIs, bufferedOutputStream);
                } catch (Throwable th3) {
                    CloseableKt.closeFinally(bufferedOutputStream, th3);
                    throw th3;
                }
                CloseableKt.closeFinally(bufferedOutputStream, null);
            } catch (Throwable th7) {
                CloseableKt.closeFinally(srcIs, th7);
                throw th7;
            }
            CloseableKt.closeFinally(srcIs, null);
            return copied;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to write " + destFile + ". " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Only the destination is closed; the caller keeps ownership of srcIs.
     */
    public final boolean copyStreamToFile(InputStream srcIs, File destFile) {
        try {
            BufferedOutputStream destOs = new BufferedOutputStream(new FileOutputStream(destFile));
            boolean copied;
            try {
                copied = INSTANCE.copyStream(srcIs, destOs);
            } catch (Throwable th2) {
                CloseableKt.closeFinally(destOs, th2);
                throw th2;
            }
            CloseableKt.closeFinally(destOs, null);
            return copied;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to write " + destFile + ". " + e.getMessage(), e);
            return false;
        }
    }

    public final boolean copyStream(InputStream is, OutputStream os) {
        try {
            // Null streams skip the copy but still return true, so a true result does not prove
            // any bytes were written.
            if (os != null && is != null) {
                INSTANCE.copyInChunks(is, new OutputStreamSink(os));
            }
            if (os != null) {
                os.flush();
            }
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to write. " + e.getMessage(), e);
            return false;
        }
    }

    public final boolean appendTextToFile(String text, File file) {
        try {
            // Append mode: text is added to the end, and the file is created if it is missing.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            try {
                writer.write(text);
                writer.flush();
            } catch (Throwable th2) {
                CloseableKt.closeFinally(writer, th2);
                throw th2;
            }
            CloseableKt.closeFinally(writer, null);
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to write. " + e.getMessage(), e);
            return false;
        }
    }

    private final void copyInChunks(InputStream is, Function2<? super byte[], ? super Integer, Unit> sink) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            // read returns -1 at end of stream, which ends the loop. Only the first n bytes of the
            // reused buffer are valid, so n is passed along with it.
            int n = is.read(buffer);
            if (n <= 0) {
                return;
            }
            sink.invoke(buffer, Integer.valueOf(n));
        }
    }

    /**
     * The shared folder where older versions kept each product as "<package>.zip"; null when it
     * does not exist.
     */
    public static File getLegacyProductFolder() {
        return existingDir(new File(Environment.getExternalStorageDirectory(), ".AsusTheme/themes"));
    }

    /**
     * The shared folder where older versions kept the sounds they set; null when it does not exist.
     */
    public static File getLegacySoundFolder() {
        return existingDir(new File(Environment.getExternalStorageDirectory(), ".AsusTheme/sounds"));
    }

    /**
     * isDirectory is false both for a missing path and for a plain file, so either case gives
     * null.
     */
    private static File existingDir(File dir) {
        return dir.isDirectory() ? dir : null;
    }

    /**
     * Null is ignored, and close errors are logged, not thrown, so this is usable in error paths.
     */
    public static void closeQuietly(Closeable target) {
        if (target != null) {
            try {
                target.close();
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.FileUtils, "Fail to close. " + e.getMessage(), e);
            }
        }
    }

    static {
        File audioDir = new File(Environment.DIRECTORY_DOWNLOADS, "ThemeAudio");
        AUDIO_DIR_PATH = audioDir.getPath();
        File lockDir = new File(audioDir, "Lock");
        LOCK_AUDIO_PATH = lockDir.getPath();
        File unlockDir = new File(audioDir, "Unlock");
        UNLOCK_AUDIO_PATH = unlockDir.getPath();
        File chargingDir = new File(audioDir, "Charging");
        CHARGING_AUDIO_PATH = chargingDir.getPath();
        File wirelessChargingDir = new File(audioDir, "WirelessCharging");
        WIRELESS_CHARGING_AUDIO_PATH = wirelessChargingDir.getPath();
    }
}
