/*
 * Creates and rebuilds the SQLite schema behind the theme content provider, taking every table and
 * column name from ThemeDatabaseMetaData so the SQL here and the provider's constants stay in
 * step. SQLiteOpenHelper opens the file named by DATABASE_NAME when a handle is first requested
 * and compares the stored version with VERSION, calling onCreate for a new file and onUpgrade for
 * an older one. onCreate runs four private builders, each assembling one CREATE TABLE IF NOT
 * EXISTS statement with a StringBuilder and executing it. onUpgrade drops three of those tables
 * and reuses onCreate to build them again.
 */
package com.teltario.themeapp.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.themeapp.contentprovider.ThemeDatabaseMetaData.BannerTableMetaData;
import com.teltario.themeapp.contentprovider.ThemeDatabaseMetaData.DownloadedTableMetaData;
import com.teltario.themeapp.contentprovider.ThemeDatabaseMetaData.PreviewTableMetaData;
import com.teltario.themeapp.contentprovider.ThemeDatabaseMetaData.ThemeTableMetaData;

/**
 * Helper class for opening the theme content provider.
 */
public class ThemeDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME_ZIP = DownloadedTableMetaData.TABLE_NAME;
    private static final String TABLE_THEME = ThemeTableMetaData.TABLE_NAME;
    private static final String TABLE_PREVIEW = PreviewTableMetaData.TABLE_NAME;
    private static final String TABLE_BANNER = BannerTableMetaData.TABLE_NAME;

    private static final String DATABASE_NAME = ThemeDatabaseMetaData.DATABASE_NAME;
    /**
     * Raising VERSION in the metadata is what makes SQLiteOpenHelper call onUpgrade on an existing
     * file; with the value 12, a file stored at version 11 is rebuilt.
     */
    private static final int DATABASE_VERSION = ThemeDatabaseMetaData.VERSION;

    /**
     * Only records the name, version and context; the database is not opened until a readable or
     * writable handle is first requested.
     */
    public ThemeDatabaseHelper(Context context) {
        // calls the super constructor, requesting the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     *
     * Creates the theme, preview, downloaded list and banner tables.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table declares a foreign key to another, so the order here does not matter, and IF
        // NOT EXISTS in each builder lets onUpgrade call this again while one table is still in
        // place.
        createThemeTable(db);
        createPreviewTable(db);
        createDownloadedListTable(db);
        createBannerTable(db);
    }

    /**
     *
     * Drops and recreates the theme, preview and banner tables on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper passes the stored version as oldVersion, so any file written under a
        // different VERSION is rebuilt and its theme, preview and banner rows are thrown away.
        if (oldVersion != DATABASE_VERSION) {
            db.execSQL( "DROP TABLE IF EXISTS " + TABLE_THEME);
            db.execSQL( "DROP TABLE IF EXISTS " + TABLE_PREVIEW);
            db.execSQL( "DROP TABLE IF EXISTS " + TABLE_BANNER);
            // downloaded_list is not dropped, so its rows survive the upgrade; because its builder
            // uses IF NOT EXISTS, this call leaves that table and its existing columns as they
            // were.
            onCreate(db);
        }
    }

    /**
     * Records downloaded theme files: package name and size as required text and the last-modified
     * time as an integer, which the metadata's default sort order lists newest first. Unlike the
     * other three tables it declares no _id column.
     */
    private void createDownloadedListTable (SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append( "CREATE TABLE IF NOT EXISTS ")
                .append( TABLE_NAME_ZIP ).append( "(" )
                .append( DownloadedTableMetaData.THEME_PACKAGE_NAME)
                .append( " TEXT NOT NULL, " )
                .append( DownloadedTableMetaData.THEME_FILE_SIZE)
                .append( " TEXT NOT NULL, " )
                .append( DownloadedTableMetaData.THEME_LAST_MODIFIED )
                .append( " INTEGER)" );
        String sqlText = sb.toString();
        db.execSQL( sqlText);
    }

    private void createThemeTable ( SQLiteDatabase db ) {

        StringBuilder sb = new StringBuilder();
        // _ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so it is assigned
        // automatically when an insert omits it. Most columns are plain TEXT with no constraint;
        // numeric ones such as version_code, the free start and end, the expire and publish dates
        // and cdn_order default to 0, and cdn_order drives this table's default sort order.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_THEME).append(
                "(" ).append( ThemeTableMetaData._ID) .append(
                " INTEGER PRIMARY KEY, " ).append( ThemeTableMetaData.THEME_PACKAGE_NAME).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_NAME).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_AUTHOR).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_AUTHOR_EMAIL).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_COVER).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_DESC).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_IS_PUBLISHED).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_PRICE).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_VERSION).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_SIZE).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_SUPPORT_APPS).append(
                " TEXT, " ).append( ThemeTableMetaData.THEME_SUPPORT_SCREENS).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_DUE_TIME_MILLIS).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_DOWNLOAD_URL).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_LIST_VERSION).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_IS_HOT).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_VERSION_CODE).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_APP_VERSION).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_VALID_TIME).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_FEATURE).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_RESOURCE_VENDOR).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_AVAILABLE_DEVICE).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_DEFAULT_PRICE).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_ORIGINAL_PRICES).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_SKU_ID).append(
                " TEXT , " ).append( ThemeTableMetaData.THEME_FREE_START).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_FREE_END).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_EXPIRE_DATE).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_PUBLISH_DATE).append(
                " INTEGER DEFAULT 0, " ).append( ThemeTableMetaData.THEME_CDN_ORDER).append(
                " INTEGER DEFAULT 0) " );
        String sqlText = sb.toString();
        db.execSQL( sqlText);
    }

    private void createPreviewTable( SQLiteDatabase db ) {
        StringBuilder sb = new StringBuilder();
        // Holds preview pictures per theme, linked through the package_name column name borrowed
        // from the theme table; package name and URL are NOT NULL with a default, so an insert
        // that omits them still succeeds, and preview_tag defaults to 0 and orders the rows.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PREVIEW).append("(").append(
                PreviewTableMetaData._ID).append(" INTEGER PRIMARY KEY, ").append(ThemeTableMetaData.THEME_PACKAGE_NAME).append(
                " TEXT NOT NULL DEFAULT \"\", ").append(PreviewTableMetaData.PREVIEW_TAG).append(" INTEGER DEFAULT 0, ").append(
                PreviewTableMetaData.PREVIEW_URL).append(" TEXT NOT NULL DEFAULT \"\") ");
        String sqlText = sb.toString();
        db.execSQL(sqlText);
    }

    private void createBannerTable( SQLiteDatabase db ) {
        StringBuilder sb = new StringBuilder();
        // Columns match the fields MarketBannerData carries (id, support type, sample and link)
        // plus banner_order, which the default sort order uses; the text columns are NOT NULL with
        // defaults and the integer columns default to 0.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_BANNER).append("(").append(
                BannerTableMetaData._ID).append(" INTEGER PRIMARY KEY, ").append(BannerTableMetaData.BANNER_ID).append(
                " TEXT NOT NULL DEFAULT \"\", ").append(BannerTableMetaData.BANNER_ORDER).append(" INTEGER DEFAULT 0, ").append(
                BannerTableMetaData.BANNER_SAMPLE).append(" TEXT NOT NULL DEFAULT \"\", ").append(BannerTableMetaData.BANNER_LINK).append(
                " TEXT NOT NULL DEFAULT \"\", ").append(BannerTableMetaData.BANNER_SUPPORT_TYPE).append(" INTEGER DEFAULT 0) ");
        String sqlText = sb.toString();
        db.execSQL(sqlText);
    }
}
