/*
 * Reads the downloaded-wallpaper list from a content provider and turns one entry into image data.
 * queryWallpapers walks a cursor on the URI from WallpaperUris and keeps rows that have both a sku
 * and a key. openWallpaperStream has ThemeFiles write the entry's archive into a module file
 * through StreamWriter, opens that file as a zip and wraps the entry it finds in a
 * WallpaperZipStream; saveWallpaper copies that stream to a target file. The throwOnError flag,
 * fixed at construction, decides whether failures are rethrown or turned into an empty list or
 * null.
 */
package asus.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 從已下載桌布的 ContentProvider 查出所有桌布，
 * 以及透過 theme store 拿到壓縮檔之後，把裡面的桌布影像串流/複製出來。
 */
public final class WallpaperLoader {
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * Read in every catch block: true rethrows the caught exception, while false swallows it and
     * returns the method's fallback value.
     */
    private final boolean throwOnError;

    /**
     * Constructs a new loader with the given android.content.Context.
     * 錯誤時不重拋，回傳空結果。
     */
    public WallpaperLoader(Context context) {
        this(context, false);
    }

    /**
     * Constructs a new loader with the given android.content.Context.
     * throwOnError 為 true 時錯誤會重新拋出，否則回傳空結果。
     */
    public WallpaperLoader(Context context, boolean throwOnError) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.throwOnError = throwOnError;
    }

    /**
     * Maps the cursor's -1 for an unknown column to null, so callers test for presence instead of
     * comparing with a sentinel.
     */
    private final Integer columnIndex(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? null : Integer.valueOf(index);
    }

    /**
     * Returns null only when the column is absent; otherwise the value comes straight from
     * Cursor.getString.
     */
    private final String getStringColumn(Cursor cursor, String columnName) {
        Integer index = columnIndex(cursor, columnName);
        if (index != null) {
            return cursor.getString(index.intValue());
        }
        return null;
    }

    /**
     * Reads the current row only and never moves the cursor. Missing text columns become empty
     * strings, and a row counts only if both sku and key are non-empty: sku "s1" with no key
     * column gives key "", so the method returns null and the caller skips the row.
     */
    private final Wallpaper2 readWallpaper(Cursor cursor) {
        String titleValue;
        String messageValue;
        String authorValue;
        String nonEmptyKey;
        String nonEmptySku;
        String sku = getStringColumn(cursor, "sku_id");
        if (sku == null) {
            sku = "";
        }
        String key = getStringColumn(cursor, "key");
        if (key == null) {
            key = "";
        }
        String title = getStringColumn(cursor, "title");
        if (title != null) {
            titleValue = title;
        } else {
            titleValue = "";
        }
        String msg = getStringColumn(cursor, "msg");
        if (msg != null) {
            messageValue = msg;
        } else {
            messageValue = "";
        }
        String author = getStringColumn(cursor, "author");
        if (author != null) {
            authorValue = author;
        } else {
            authorValue = "";
        }
        if (!(sku.length() == 0)) {
            if (key.length() != 0) {
                nonEmptyKey = key;
            } else {
                nonEmptyKey = null;
            }
            if (nonEmptyKey != null) {
                nonEmptySku = sku;
                return new Wallpaper2(nonEmptySku, key, titleValue, messageValue, authorValue);
            }
            return null;
        }
        return null;
    }

    /**
     * 從已下載桌布的 URI 取得所有桌布；查無資料時回空清單，
     * 錯誤時依 throwOnError 決定要重拋或回空清單。
     */
    public final List<Wallpaper2> queryWallpapers() {
        // Created before the try so the catch can return it; when throwOnError is false, a failure
        // partway through the walk returns the rows already added rather than an empty list.
        ArrayList<Wallpaper2> list = new ArrayList<>();
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            Uri downloadedWallpapersUri = WallpaperUris.instance.getDOWNLOADED_WALLPAPERS_URI();
            Cursor cursor = contentResolver.query(downloadedWallpapersUri, null, null, null, null);
            // ContentResolver.query may return null; that case returns the empty list without
            // consulting throwOnError.
            if (cursor == null) {
                return list;
            }
            Throwable cause = null;
            try {
                // moveToFirst is false for an empty result, which skips the loop; otherwise
                // isAfterLast ends the walk once the last row has been read.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        Wallpaper2 wallpaper = readWallpaper(cursor);
                        if (wallpaper != null) {
                            list.add(wallpaper);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable t) {
                // Keeping the cause lets closeFinally attach a failure from close as a suppressed
                // exception instead of hiding the original error.
                cause = t;
                throw t;
            } finally {
                // Closes the cursor on every exit from the inner try, whether normal or
                // exceptional.
                CloseableKt.closeFinally(cursor, cause);
            }
            return list;
        } catch (Exception e) {
            if (this.throwOnError) {
                throw e;
            }
            return list;
        }
    }

    /**
     * 透過 theme store 的 `openThemeArchive` 把「com.teltario.wallpaper」模組寫入暫存檔，
     * 再從 zip 內找出對應 sku 的資料串流回去。回傳的 stream 在 close 時會一併
     * 刪除暫存檔與關閉 ZipFile，呼叫端不需要再手動清理。
     */
    public final InputStream openWallpaperStream(Wallpaper2 wallpaper) {
        String sku;
        File moduleFile;
        File file;
        // Stays null unless every step succeeds, so with throwOnError false each failed check
        // below ends in a null return.
        WallpaperZipStream wallpaperZipStream = null;
        try {
            // A null wallpaper is turned into an exception so that it follows the same
            // throwOnError path as every other failure.
            if (wallpaper == null) {
                throw new IllegalArgumentException("Wallpaper is null");
            }
            sku = wallpaper.getSku();
            ThemeFiles themeFiles = ThemeFiles.instance;
            // Asks ThemeFiles for the module file for this sku; a null result is treated as a
            // failure rather than passed on.
            moduleFile = themeFiles.getPackageFile(this.context, sku, "com.teltario.wallpaper");
            if (moduleFile == null) {
                throw new IllegalStateException("Fail to create a wallpaper module file");
            }
            ContentResolver contentResolver = this.context.getContentResolver();
            Intrinsics.checkNotNullExpressionValue(contentResolver, "context.contentResolver");
            // StreamWriter copies the archive stream that openThemeArchive hands over into moduleFile.
            themeFiles.openThemeArchive(contentResolver, sku, wallpaper.getKey(), new StreamWriter(moduleFile));
            // The archive write is judged only by its effect: if no regular file exists
            // afterwards, file stays null and the method returns null without opening a zip.
            if (moduleFile.exists() && moduleFile.isFile()) {
                file = moduleFile;
            } else {
                file = null;
            }
            if (file != null) {
                // From here the ZipFile and the module file must be released. The finally below
                // does it when no entry stream is obtained, including when findWallpaperStream
                // throws; otherwise ownership passes to the WallpaperZipStream.
                ZipFile zipFile = new ZipFile(moduleFile);
                InputStream wallpaperStream = null;
                try {
                    wallpaperStream = themeFiles.findWallpaperStream(zipFile, sku);
                } finally {
                    if (wallpaperStream == null) {
                        zipFile.close();
                        moduleFile.delete();
                    }
                }
                if (wallpaperStream != null) {
                    // The caller now owns the zip and the module file through this wrapper, and
                    // closing it closes both and deletes the file.
                    wallpaperZipStream = new WallpaperZipStream(wallpaperStream, moduleFile, zipFile);
                }
            }
        } catch (Exception e) {
            if (this.throwOnError) {
                // sneakyThrow lets a checked exception, such as an IOException from the ZipFile
                // constructor, leave this method without a throws clause; the throw keyword
                // satisfies the compiler, since sneakyThrow itself never returns.
                throw sneakyThrow(e);
            }
        }
        return wallpaperZipStream;
    }

    /**
     * 把 `openWallpaperStream` 拿到的串流直接複製到目標檔案；若 openWallpaperStream
     * 失敗或目標檔不存在，回傳 null，呼叫端自己決定要不要報錯。
     */
    public final File saveWallpaper(Wallpaper2 wallpaper, File file) {
        // The fallback result on every failure path when throwOnError is false.
        File f = null;
        try {
            // Both argument checks throw inside the try, so with throwOnError false they also end
            // in a null return.
            if (wallpaper == null) {
                throw new IllegalArgumentException("Wallpaper is null");
            }
            if (file == null) {
                throw new IllegalArgumentException("Output file is null");
            }
            // A null here means openWallpaperStream already failed quietly; with throwOnError true
            // it would have thrown instead.
            InputStream wallpaperStream = openWallpaperStream(wallpaper);
            if (wallpaperStream == null) {
                return f;
            }
            File savedFile;
            Throwable cause = null;
            try {
                ThemeFiles.instance.copyStream(wallpaperStream, file);
                // Success is judged by the target existing as a regular file after the copy;
                // otherwise null is returned even though no exception occurred.
                if (file.exists() && file.isFile()) {
                    savedFile = file;
                } else {
                    savedFile = null;
                }
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                // Closing the WallpaperZipStream also closes its ZipFile and deletes the temporary
                // module file once the copy ends, whether it succeeded or threw.
                CloseableKt.closeFinally(wallpaperStream, cause);
            }
            return savedFile;
        } catch (Exception e) {
            if (this.throwOnError) {
                throw sneakyThrow(e);
            }
            return f;
        }
    }

    /** 不經宣告直接重拋受檢例外。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the original
        // exception object is thrown unchanged.
        throw (T) thrown;
    }

    /**
     * Has no state and no members beyond its constructors; the outer class creates one in its
     * Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
