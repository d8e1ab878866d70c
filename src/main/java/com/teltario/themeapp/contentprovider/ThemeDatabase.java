/*
 * Mirrors a remote theme catalog and marketplace banners into a content provider, and keeps a
 * table of downloaded themes. In a sync, updateThemes looks up each incoming theme by package name
 * and builds one ContentProviderOperation list: an insert, a full update with preview
 * reconciliation, a position change, or only a new list-version stamp. deleteOverdueTheme then
 * removes every theme row, and its previews, whose list version differs from the given one, so it
 * must run after the sync with the same listVersion or fresh rows are lost. Previews live in a
 * separate table, keyed by package name plus a tag equal to the preview's index. Batched writes go
 * through applyBatch; download and banner single writes call the ContentResolver directly.
 */
package com.teltario.themeapp.contentprovider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.teltario.themeapp.downloader.MarketBannerData;
import com.teltario.themeapp.downloader.ThemeNetData;

import java.util.ArrayList;

/**
 * Holds only a Context and fetches the ContentResolver on each call, so an instance keeps no
 * cached rows between calls.
 */
public class ThemeDatabase {

    /**
     * Row id column of the preview table; updatePreviewsByTheme reads it to address single preview
     * rows for updates and deletes.
     */
    public static final String THEME_ID = "_id";
    /**
     * Join key shared by the theme, preview and downloaded tables; THEME_WHERE_CONDITION selects
     * on it.
     */
    public static final String THEME_PACKAGE_NAME = "package_name";
    public static final String THEME_NAME = "name";
    public static final String THEME_AUTHOR = "author";
    public static final String THEME_AUTHOR_EMAIL = "author_email";
    public static final String THEME_DESC = "desc";
    public static final String THEME_COVER = "cover";
    public static final String THEME_IS_PUBLISHED = "isPublished";
    public static final String THEME_IS_HOT = "is_hot";
    public static final String THEME_VERSION = "version";
    public static final String THEME_PRICE = "price";
    public static final String THEME_SIZE = "size";
    public static final String THEME_SUPPORT_APPS = "support_apps";
    public static final String THEME_SUPPORT_SCREENS = "support_screens";
    /**
     * Stored as text through String.valueOf but read back with getLongFromCursor in updateThemes.
     */
    public static final String THEME_DUE_TIME_MILLIS = "due_time_millis";
    /**
     * Zero-based position of the theme in the last fetched list; queryTheme sorts on it.
     */
    public static final String THEME_CDN_ORDER = "cdn_order";
    public static final String THEME_DOWNLOAD_URL = "download_url";
    public static final String THEME_FEATURE = "feature";
    public static final String THEME_VERSION_CODE = "version_code";
    public static final String THEME_EXPIRE_DATE = "expire_date";
    public static final String THEME_PUBLISH_DATE = "publish_date";
    public static final String THEME_APP_VERSION = "app_version";
    public static final String THEME_VALID_TIME = "valid_time";
    public static final String THEME_RESOURCE_VENDOR = "resource_vendor";
    public static final String THEME_AVAILABLE_DEVICE = "available_device";
    public static final String THEME_ORIGINAL_PRICES = "original_prices";
    public static final String THEME_DEFAULT_PRICE = "default_price";
    public static final String THEME_SKU_ID = "sku_id";
    public static final String THEME_FREE_START = "free_start";
    public static final String THEME_FREE_END = "free_end";

    /**
     * Stamp of the fetch that last touched a row; deleteOverdueTheme treats any row with another
     * stamp as stale.
     */
    public static final String THEME_LIST_VERSION = "cdn_list_version";

    /**
     * Index of the preview within its theme's preview array; queryPreviewsByTheme sorts on it
     * ascending.
     */
    public static final String THEME_PREVIEW_TAG = "preview_tag";
    public static final String THEME_PREVIEW_URL = "preview_url";

    /**
     * Added to the current time in calculateDueTime when a theme first earns its new tag.
     */
    public static final long NEW_TAG_LIFE_SPAN = 604800000L; //Seven days in milliseconds.

    /**
     * Selection by package name, used on the theme table and on the preview table.
     */
    private static String THEME_WHERE_CONDITION = THEME_PACKAGE_NAME + "=?";
    /**
     * Matches rows whose stamp differs from the argument; in SQL a row with a NULL stamp does not
     * match, since a comparison with NULL is never true.
     */
    private static String OVERDUE_WHERE_CONDITION = THEME_LIST_VERSION + "!=?";
    /**
     * Source of the ContentResolver for every query and write.
     */
    private Context mContext;

    /**
     * Banner columns; BANNER_ORDER holds the banner's index in the list passed to insertBanners.
     */
    public static final String BANNER_ID = "banner_id";
    public static final String BANNER_ORDER = "banner_order";
    public static final String BANNER_SAMPLE = "banner_sample";
    public static final String BANNER_LINK = "banner_link";
    public static final String BANNER_SUPPORT_TYPE = "banner_support_type";

    /**
     * Downloading/downloaded theme table's projection.
     */
    public static final String[] PROJECTION_DOWNLOADED_LIST = new String[]{
            "package_name",
            "size",
            "last_modified"};

    public ThemeDatabase(Context context) {
        mContext = context;
    }

    /**
     * Reads from the cursor's current row, so the cursor must already be positioned; a missing
     * column yields an empty string instead of throwing.
     */
    public static String getStringFromCursor(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : "";
    }

    /**
     * Same lookup as getStringFromCursor, returning 0 when the column is absent.
     */
    public static int getIntFromCursor(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getInt(index) : 0;
    }

    /**
     * Same lookup, returning 0 when the column is absent; calculateDueTime treats that 0 as no
     * earlier deadline.
     */
    public static long getLongFromCursor(final Cursor cursor, final String column) {
        final int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getLong(index) : 0;
    }

    /**
     * Builds a full theme row from the network data, adding the caller's cdnOrder and listVersion,
     * which are not taken from the data object.
     */
    private ContentValues createThemeContentValues(ThemeNetData themeNetData, int cdnOrder, String listVersion) {
        ContentValues values = new ContentValues();
        values.put(THEME_PACKAGE_NAME, themeNetData.getPkgName());
        values.put(THEME_NAME, themeNetData.getThemeName());
        values.put(THEME_AUTHOR, themeNetData.getThemeAuthor());
        values.put(THEME_AUTHOR_EMAIL, themeNetData.getThemeAuthorEmail());
        values.put(THEME_DESC, themeNetData.getThemeDescription());
        values.put(THEME_COVER, themeNetData.getCover());
        values.put(THEME_IS_PUBLISHED, themeNetData.isPublished());
        values.put(THEME_IS_HOT, themeNetData.isHot());
        values.put(THEME_IS_PUBLISHED, themeNetData.isPublished());
        values.put(THEME_VERSION, themeNetData.getVersionName());
        values.put(THEME_PRICE, themeNetData.isPriced());
        values.put(THEME_SIZE, themeNetData.getSize());
        values.put(THEME_SUPPORT_APPS, themeNetData.getSupportApps());
        values.put(THEME_SUPPORT_SCREENS, String.valueOf(themeNetData.getSupportScreens()));
        // Whatever due time the data object holds is written as is; updateThemes sets it through
        // setNewTagDueTimeMillis before this runs, insertTheme does not.
        values.put(THEME_DUE_TIME_MILLIS, String.valueOf(themeNetData.getNewTagDueTimeMillis()));
        values.put(THEME_CDN_ORDER, cdnOrder);
        values.put(THEME_DOWNLOAD_URL, themeNetData.getDownloadUrl());
        values.put(THEME_FEATURE, themeNetData.getFeature());
        values.put(THEME_VERSION_CODE, themeNetData.getVersionCode());
        values.put(THEME_EXPIRE_DATE, themeNetData.getExpireDate());
        values.put(THEME_PUBLISH_DATE, themeNetData.getPublishDate());
        values.put(THEME_APP_VERSION, themeNetData.getAppVersion());
        values.put(THEME_VALID_TIME, themeNetData.getValidTime());
        values.put(THEME_FEATURE, themeNetData.getFeature());
        values.put(THEME_RESOURCE_VENDOR, themeNetData.getResourceVendor());
        values.put(THEME_AVAILABLE_DEVICE, themeNetData.getAvailableDevice());
        values.put(THEME_DEFAULT_PRICE, themeNetData.getDefaultPrice());
        values.put(THEME_ORIGINAL_PRICES, themeNetData.getOriginalPrice());
        values.put(THEME_SKU_ID, themeNetData.getSkuId());
        // getFreePeriod() is dereferenced twice, so it must return an object here or the build
        // throws.
        values.put(THEME_FREE_START, themeNetData.getFreePeriod().mStartTime);
        values.put(THEME_FREE_END, themeNetData.getFreePeriod().mEndTime);

        // Stamping the row keeps it from being removed by the next deleteOverdueTheme call with
        // this version.
        values.put(THEME_LIST_VERSION, listVersion);
        return values;
    }

    /**
     * @param cdnOrder Theme position on CDN server from last fetch.
     */
    private ContentValues createThemeContentValues(int cdnOrder, String listVersion) {
        // Partial row: only order and stamp, so an update built from it leaves every content
        // column as stored.
        ContentValues values = new ContentValues();
        values.put(THEME_CDN_ORDER, cdnOrder);
        values.put(THEME_LIST_VERSION, listVersion);
        return values;
    }

    /**
     * Create downloading/downloaded theme {@link ContentValues}.
     */
    private ContentValues createDownloadedThemeContentValues(String pkgName, String size, long modified) {
        // Uses literal column names that match PROJECTION_DOWNLOADED_LIST.
        ContentValues values = new ContentValues();
        values.put("package_name", pkgName);
        values.put("size", size);
        values.put("last_modified", modified);
        return values;
    }

    /**
     * Full preview row; the package name links it to its theme row.
     */
    private ContentValues createPreviewContentValues(String pkgName, int tag, String url) {
        ContentValues values = new ContentValues();
        values.put(THEME_PACKAGE_NAME, pkgName);
        values.put(THEME_PREVIEW_TAG, tag);
        values.put(THEME_PREVIEW_URL, url);
        return values;
    }

    /**
     * Leaves out the package name, so an update keeps the row's existing owner.
     */
    private ContentValues createPreviewContentValues(int tag, String url) {
        ContentValues values = new ContentValues();
        values.put(THEME_PREVIEW_TAG, tag);
        values.put(THEME_PREVIEW_URL, url);
        return values;
    }

    /**
     * The order column comes from the caller's index, not from the banner data.
     */
    private ContentValues createBannerContentValues(MarketBannerData data, int index) {
        ContentValues values = new ContentValues();
        values.put(BANNER_ID, data.getID());
        values.put(BANNER_ORDER, index);
        values.put(BANNER_SAMPLE, data.getSample());
        values.put(BANNER_LINK, data.getFullLink());
        values.put(BANNER_SUPPORT_TYPE, data.getSupportType());
        return values;
    }

    /**
     * Applies a list of {@link ContentProviderOperation}.
     *
     * @param ops The list of operations.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> ops) {
        // The authority string routes the batch to this app's provider; failures are only printed,
        // so callers get no signal that writes were lost.
        try {
            mContext.getContentResolver().applyBatch("com.teltario.themeapp.contentprovider", ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert a list of {@link ContentProviderOperation} representing a theme.
     *
     * @param cdnOrder The position of this theme on the server stored in database.
     */
    private ArrayList<ContentProviderOperation> insertTheme
            (ThemeNetData themeNetData, int cdnOrder, String listVersion) {
        // Produces one theme insert followed by one preview insert per array entry, e.g. previews
        // {a, b} give tags 0 and 1.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String packageName = themeNetData.getPkgName();

        ContentValues themeValues = createThemeContentValues(themeNetData, cdnOrder, listVersion);
        ops.add(ContentProviderOperation.newInsert(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI)
                .withValues(themeValues).build());

        // getPreviews() must be non-null; an empty array gives a theme with no preview rows.
        for (int j = 0; j < themeNetData.getPreviews().length; j++) {
            String preview = themeNetData.getPreviews()[j];
            ContentProviderOperation insertPreview = insertPreview(packageName, j, preview);
            ops.add(insertPreview);
        }

        return ops;
    }

    /**
     * Insert a list of {@link ContentProviderOperation} list representing themes.
     */
    public void insertThemes(String listVersion, ArrayList<ThemeNetData> themes) {
        // Inserts every theme without checking for existing rows, unlike updateThemes; order is
        // the list position starting at 0.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int cdnOrder = 0;

        for (ThemeNetData themeNetData : themes) {
            ops.addAll(insertTheme(themeNetData, cdnOrder, listVersion));
            cdnOrder++;
        }
        applyBatch(ops);
    }

    /**
     * Returns 0 unless the theme is both published and new. With no earlier deadline, e.g. now
     * 1,000,000, the result is 1,000,000 + 604,800,000 = 605,800,000; a deadline still in the
     * future is kept, so it is never extended; a passed one, e.g. old 500 with now 1,000, yields
     * 0.
     */
    private long calculateDueTime(boolean online, boolean justCome, long oldTime) {
        long dueTimeMillis = 0;

        if (online && justCome) {
            if (oldTime == 0) {
                dueTimeMillis = System.currentTimeMillis() + NEW_TAG_LIFE_SPAN;
            } else {
                long current = System.currentTimeMillis();
                if (oldTime - current > 0)
                    dueTimeMillis = oldTime;
            }
        }

        return dueTimeMillis;
    }

    /**
     * Update collection of {@link ContentProviderOperation} representing a theme.
     */
    private ArrayList<ContentProviderOperation> updateTheme(String pkgName, ThemeNetData themeNetData,
                                                            int cdnOrder, String listVersion) {
        // Overwrites all theme columns of the row matched by package name, then appends the
        // preview reconciliation operations.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ContentValues themeValues = createThemeContentValues(themeNetData, cdnOrder, listVersion);
        ContentProviderOperation updateTheme = ContentProviderOperation
                .newUpdate(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI)
                .withSelection(THEME_WHERE_CONDITION, new String[]{pkgName})
                .withValues(themeValues).build();
        ops.add(updateTheme);

        // Reads the stored previews now, before the batch runs, so it compares against the
        // pre-sync state.
        ops.addAll(updatePreviewsByTheme(themeNetData));

        return ops;
    }

    /**
     * Used when the version is unchanged but the theme moved in the list.
     */
    private ContentProviderOperation updateThemePosition(String pkgName, int cdnOrder, String listVersion) {
        ContentValues themeValues = createThemeContentValues(cdnOrder, listVersion);
        return ContentProviderOperation
                .newUpdate(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI)
                .withSelection(THEME_WHERE_CONDITION, new String[]{pkgName})
                .withValues(themeValues).build();
    }

    /**
     * Touches only the stamp, so the row survives deleteOverdueTheme with no other column
     * rewritten.
     */
    private ContentProviderOperation updateThemeTimeStamp(String pkgName, String listVersion) {
        ContentValues themeValues = new ContentValues();
        themeValues.put(THEME_LIST_VERSION, listVersion);
        return ContentProviderOperation
                .newUpdate(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI)
                .withSelection(THEME_WHERE_CONDITION, new String[]{pkgName})
                .withValues(themeValues).build();
    }

    /**
     * Update theme list.
     */
    public void updateThemes(String listVersion, ArrayList<ThemeNetData> themes) {
        // All lookups happen while building the list and every write is applied in one batch at
        // the end, so queries here see the table as it was before this call.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        int cdnOrder = 0;
        for (ThemeNetData themeNetData : themes) {
            String pkgName = themeNetData.getPkgName();
            // One query per incoming theme; the cursor is closed in both branches below.
            Cursor cursor = queryTheme(pkgName);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String oldVersion = getStringFromCursor(cursor, THEME_VERSION);
                    int oldCdnOrder = getIntFromCursor(cursor, THEME_CDN_ORDER);
                    long oldDueTimeMillis = getLongFromCursor(cursor, THEME_DUE_TIME_MILLIS);

                    String newVersion = themeNetData.getVersionName();
                    // Compare theme version between local and remote
                    // If same, just update list-version. Or update all.
                    if (TextUtils.equals(newVersion, oldVersion)) {
                        // Same version: only the stamp changes, plus the order when the position
                        // moved.
                        if (cdnOrder == oldCdnOrder) {
                            ops.add(updateThemeTimeStamp(pkgName, listVersion));
                        } else {
                            ops.add(updateThemePosition(pkgName, cdnOrder, listVersion));
                        }
                    } else {
                        // Version changed: the new-tag deadline is recomputed from the stored one,
                        // so a theme already tagged keeps its original deadline.
                        boolean online = themeNetData.isPublished();
                        boolean justCome = themeNetData.isNew();
                        long dueTimeMillis = calculateDueTime(online, justCome, oldDueTimeMillis);
                        // Must run before updateTheme, because createThemeContentValues reads this
                        // value from the data object.
                        themeNetData.setNewTagDueTimeMillis(dueTimeMillis);

                        ops.addAll(updateTheme(pkgName, themeNetData, cdnOrder, listVersion));
                    }
                } else {
                    // No stored row for this package name, so the theme and all its previews are
                    // inserted.
                    ops.addAll(insertTheme(themeNetData, cdnOrder, listVersion));
                }
                cursor.close();
            } else {
                // A null cursor is treated the same as no stored row.
                ops.addAll(insertTheme(themeNetData, cdnOrder, listVersion));
            }

            // Advances for every theme in every branch, so cdn_order always equals the theme's
            // index in this list.
            cdnOrder++;
        }

        applyBatch(ops);
    }

    /**
     * Preview rows have no stamp, so stale package names are collected first to delete their
     * previews, then the theme rows are deleted with the same condition.
     */
    public void deleteOverdueTheme(String listVersion) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI,
                new String[]{THEME_PACKAGE_NAME}, OVERDUE_WHERE_CONDITION,
                new String[]{listVersion}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String pkgName = getStringFromCursor(cursor, THEME_PACKAGE_NAME);
                    ContentProviderOperation deletePreview = deletePreviewsByTheme(pkgName);
                    ops.add(deletePreview);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Comes after the preview deletes in the batch; the stale names were already read before
        // anything was deleted.
        ContentProviderOperation deleteTheme = ContentProviderOperation
                .newDelete(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI)
                .withSelection(OVERDUE_WHERE_CONDITION, new String[]{listVersion}).build();
        ops.add(deleteTheme);

        applyBatch(ops);
    }

    public void deleteAllTheme() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // A null id makes deletePreview target the whole preview table with no selection, clearing
        // every preview.
        ContentProviderOperation deletePreview = deletePreview(null);
        ops.add(deletePreview);
        ContentProviderOperation deleteAllTheme = ContentProviderOperation
                .newDelete(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI).build();
        ops.add(deleteAllTheme);

        applyBatch(ops);
    }

    /**
     * Query a theme by package-name.
     */
    public Cursor queryTheme(String pkgName) {
        // An empty or null package name returns every theme ordered by cdn_order; the caller owns
        // the cursor and must close it.
        ContentResolver resolver = mContext.getContentResolver();
        return TextUtils.isEmpty(pkgName) ?
                resolver.query(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI, null,
                null, null, THEME_CDN_ORDER) :
                resolver.query(ThemeDatabaseMetaData.ThemeTableMetaData.CONTENT_URI, null,
                        THEME_WHERE_CONDITION, new String[]{pkgName}, THEME_CDN_ORDER);
    }

    /**
     * Insert operation of a preview that belongs to a theme.
     */
    private ContentProviderOperation insertPreview(String pkgName, int tag, String url) {
        ContentValues values = createPreviewContentValues(pkgName, tag, url);
        return ContentProviderOperation
                .newInsert(ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI)
                .withValues(values).build();
    }

    /**
     * Update operation of a preview that belongs to a theme, given its id.
     */
    private ContentProviderOperation updatePreview(Integer id, int tag, String url) {
        // The id is appended to the table URI to address one row; a null id leaves the table URI
        // with no selection.
        ContentValues values = createPreviewContentValues(tag, url);
        Uri previewUri = id == null ? ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI : Uri.withAppendedPath(
                ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI, String.valueOf(id));
        return ContentProviderOperation
                .newUpdate(previewUri).withValues(values).build();
    }

    /**
     * Delete operation of a preview that belongs to a theme, given its id.
     */
    private ContentProviderOperation deletePreview(Integer id) {
        // Same URI rule as updatePreview; deleteAllTheme passes null to reach the whole table.
        Uri previewUri = id == null ? ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI : Uri.withAppendedPath(
                ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI, String.valueOf(id));
        return ContentProviderOperation
                .newDelete(previewUri).build();
    }

    /**
     * Walks stored previews in tag order alongside the new array. With 3 stored rows and 2 new
     * previews, rows 0 and 1 are updated if they differ and row 2 is deleted; with 1 stored row
     * and 3 previews, row 0 may be updated and previews 1 and 2 are inserted.
     */
    private ArrayList<ContentProviderOperation> updatePreviewsByTheme(ThemeNetData themeNetData) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        String packageName = themeNetData.getPkgName();
        String[] previews = themeNetData.getPreviews();
        int j = 0;
        Cursor cursor = queryPreviewsByTheme(packageName);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Missing columns read as 0, so a cursor without _id would address row 0.
                    int id = getIntFromCursor(cursor, THEME_ID);
                    int tag = getIntFromCursor(cursor, THEME_PREVIEW_TAG);
                    String url = getStringFromCursor(cursor, THEME_PREVIEW_URL);
                    if (j < previews.length) {
                        // Writes only when the tag or URL changed, so unchanged previews add no
                        // operation.
                        if (tag != j || !TextUtils.equals(url, previews[j])) {
                            ContentProviderOperation updatePreview = updatePreview(id, j, previews[j]);
                            ops.add(updatePreview);
                        }
                    } else {
                        // Stored rows beyond the new array's length are removed.
                        ContentProviderOperation deletePreview = deletePreview(id);
                        ops.add(deletePreview);
                    }
                    j++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Continues from where the stored rows ran out, inserting only the previews that had no
        // row.
        for (; j < previews.length; j++) {
            String preview = previews[j];
            ContentProviderOperation insertPreview = insertPreview(packageName, j, preview);
            ops.add(insertPreview);
        }

        return ops;
    }

    /**
     * Removes every preview of one theme, selected by package name.
     */
    private ContentProviderOperation deletePreviewsByTheme(String pkgName) {
        return ContentProviderOperation
                .newDelete(ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI)
                .withSelection(THEME_WHERE_CONDITION, new String[]{pkgName}).build();
    }

    /**
     * Query previews by package-name.
     */
    public Cursor queryPreviewsByTheme(String pkgName) {
        // An empty name returns all previews unordered; otherwise rows come sorted by tag, which
        // updatePreviewsByTheme depends on.
        ContentResolver resolver = mContext.getContentResolver();
        return TextUtils.isEmpty(pkgName) ?
                resolver.query(ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI,
                        null, null, null, null) :
                resolver.query(ThemeDatabaseMetaData.PreviewTableMetaData.CONTENT_URI,
                        null, THEME_WHERE_CONDITION, new String[]{pkgName},
                        THEME_PREVIEW_TAG + " ASC");
    }

    /**
     * Query all downloaded theme.
     *
     * @return The downloaded theme table cursor.
     */
    public Cursor queryAllDownloadedTheme() throws Exception {
        // Newest first, by last_modified descending.
        ContentResolver resolver = mContext.getContentResolver();
        return resolver.query(ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI,
                PROJECTION_DOWNLOADED_LIST, null, null,
                "last_modified" + " DESC");
    }

    /**
     * Query specific downloaded theme by specific package name.
     *
     * @param pkgName The package name of downloading/downloaded theme.
     * @return The downloading/downloaded theme table cursor.
     */
    public Cursor queryDownloadedTheme(String pkgName) throws Exception {
        ContentResolver resolver = mContext.getContentResolver();
        // String.valueOf turns a null name into the text null rather than a null argument.
        return resolver.query(ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI,
                PROJECTION_DOWNLOADED_LIST,
                "package_name" + "=?",
                new String[]{String.valueOf(pkgName)}, "last_modified" + " DESC");
    }

    /**
     * Insert theme's previous download data to content-provider.
     *
     * @param pkgName The specific theme's package name.
     * @param size    The downloaded theme file size.
     * @param time    The time stamp of the operation.
     * @return The theme's download id.
     */
    public long insertDownloadedTheme(String pkgName, String size, long time) throws Exception {
        // The returned id is parsed from the last path segment of the URI the provider returns for
        // the new row.
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = createDownloadedThemeContentValues(pkgName, size, time);
        Uri uri = resolver.insert(ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * Delete one theme's download data from content-provider.
     *
     * @param pkgName The specific theme's package name.
     * @return The number of deleted rows, or -1 if the package name is empty.
     */
    public long deleteDownloadedTheme(String pkgName) throws Exception {
        ContentResolver resolver = mContext.getContentResolver();
        // An empty or null name skips the delete and returns -1.
        return !TextUtils.isEmpty(pkgName) ? resolver.delete(
                ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI,
                "package_name" + "=?",
                new String[]{pkgName}) : -1;
    }

    private ContentProviderOperation deleteDownloadTheme(String pkgName) {
        // An empty name targets the whole downloaded table; otherwise the package name is appended
        // as a path segment.
        Uri uri = TextUtils.isEmpty(pkgName) ? ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI :
                Uri.withAppendedPath(ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI, pkgName);
        return ContentProviderOperation.newDelete(uri).build();
    }

    /**
     * Both operations in this batch target the full downloaded table URI with no selection.
     */
    public void deleteAllDownloadedTheme() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ContentProviderOperation deleteAll = deleteDownloadTheme(null);
        ops.add(deleteAll);

        ContentProviderOperation deletePreviews = ContentProviderOperation
                .newDelete(ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI).build();
        ops.add(deletePreviews);

        applyBatch(ops);
    }

    /**
     * Update theme's download data to content-provider.
     *
     * @param pkgName The specific theme's package name.
     * @param size    The downloaded theme file size.
     * @param time    The time stamp of the operation.
     * @return The number of updated rows, or -1 if the package name is empty.
     */
    public long updateDownloadedTheme(String pkgName, String size, long time) throws Exception {
        // The values also rewrite package_name with the same name used in the selection.
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = createDownloadedThemeContentValues(pkgName, size, time);
        // Holds the updated row count from update, not a row id, and stays -1 when the name is
        // empty.
        long id = -1;

        if (!TextUtils.isEmpty(pkgName)) {
            String selection = "package_name" + "=?";
            String[] selectionArgs = new String[]{pkgName};
            id = resolver.update(ThemeDatabaseMetaData.DownloadedTableMetaData.CONTENT_URI,
                    values, selection, selectionArgs);
        }
        return id;
    }

    public Cursor queryBanners() {
        ContentResolver resolver = mContext.getContentResolver();
        // Banners come back in the order they were inserted, by BANNER_ORDER ascending.
        return resolver.query(ThemeDatabaseMetaData.BannerTableMetaData.CONTENT_URI, null, null, null, BANNER_ORDER + " ASC");
    }

    private ContentProviderOperation insertBanner(MarketBannerData data, int index) {
        ContentValues values = createBannerContentValues(data, index);
        return ContentProviderOperation
                .newInsert(ThemeDatabaseMetaData.BannerTableMetaData.CONTENT_URI)
                .withValues(values).build();
    }

    /**
     * Appends rows with order 0, 1, 2 and so on; existing banners stay unless deleteBanners is
     * called first.
     */
    public void insertBanners(ArrayList<MarketBannerData> marketBanners) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int index = 0;
        for(MarketBannerData data : marketBanners) {
            ops.add(insertBanner(data, index++));
        }
        applyBatch(ops);
    }

    public void deleteBanners() {
        // Unbatched delete of the whole banner table with no selection.
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(ThemeDatabaseMetaData.BannerTableMetaData.CONTENT_URI, null, null);
    }
}
