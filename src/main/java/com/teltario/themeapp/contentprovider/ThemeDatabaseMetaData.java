package com.teltario.themeapp.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for the Theme Content Provider
 */
public interface ThemeDatabaseMetaData {

    public static final String DATABASE_NAME = "ThemeDatabase.db";
    /**
     * Raising this makes onUpgrade drop and recreate the theme, preview and banner tables. It must
     * change whenever one of their schemas changes.
     */
    public static final int VERSION = 12;

    public static final String AUTHORITY =
            "com.teltario.themeapp.contentprovider";

    /**
     * Columns of the cached theme list. Each constant is the literal SQL column name used by
     * ThemeDatabaseHelper.
     */
    interface ThemeTableMetaData extends BaseColumns {
        public static final String TABLE_NAME = "theme";

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/theme");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * themes.
         */
        public static final String CONTACT_LIST = "vnd.android.cursor.dir/"
                + "vnd.themecontentprovider.theme";

        /**
         * The MIME type of a {@link #CONTENT_URI} subdirectory of a single
         * theme.
         */
        public static final String CONTACT_ITEM = "vnd.android.cursor.item/"
                + "vnd.themecontentprovider.theme";

        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER = "cdn_order ASC";

        /**
         * Column Name Descriptor
         */
        public static final String THEME_PACKAGE_NAME = "package_name";
        public static final String THEME_NAME = "name";
        public static final String THEME_AUTHOR = "author";
        public static final String THEME_AUTHOR_EMAIL = "author_email";
        public static final String THEME_COVER = "cover";
        public static final String THEME_DESC = "desc";
        /**
         * The only camelCase column name. Renaming any constant here changes the SQL schema and
         * needs a VERSION bump.
         */
        public static final String THEME_IS_PUBLISHED = "isPublished";
        public static final String THEME_PRICE = "price";
        public static final String THEME_VERSION = "version";
        /**
         * Same string, "size", as DownloadedTableMetaData.THEME_FILE_SIZE, though the two columns
         * belong to different tables.
         */
        public static final String THEME_SIZE = "size";
        public static final String THEME_SUPPORT_APPS = "support_apps";
        public static final String THEME_SUPPORT_SCREENS = "support_screens";
        public static final String THEME_DUE_TIME_MILLIS = "due_time_millis";
        public static final String THEME_DOWNLOAD_URL = "download_url";
        /**
         * The constant name and the column name differ: the column is "cdn_list_version".
         */
        public static final String THEME_LIST_VERSION = "cdn_list_version";
        public static final String THEME_IS_HOT = "is_hot";
        public static final String THEME_VERSION_CODE = "version_code";
        public static final String THEME_APP_VERSION = "app_version";
        public static final String THEME_VALID_TIME = "valid_time";
        public static final String THEME_FEATURE = "feature";
        public static final String THEME_RESOURCE_VENDOR = "resource_vendor";
        public static final String THEME_AVAILABLE_DEVICE = "available_device";
        public static final String THEME_DEFAULT_PRICE="default_price";
        public static final String THEME_ORIGINAL_PRICES = "original_prices";
        public static final String THEME_SKU_ID = "sku_id";
        public static final String THEME_FREE_START = "free_start";
        public static final String THEME_FREE_END = "free_end";
        public static final String THEME_EXPIRE_DATE = "expire_date";
        public static final String THEME_PUBLISH_DATE = "publish_date";
        /**
         * SORT_ORDER above spells "cdn_order" literally, so a rename must update it as well.
         */
        public static final String THEME_CDN_ORDER= "cdn_order";
    }

    /**
     *
     * Convenience definition for Downloaded Table
     */
    interface DownloadedTableMetaData extends BaseColumns {
        /**
         * Unlike the other tables, no MIME types are defined here.
         */
        public static final String TABLE_NAME = "downloaded_list";

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/downloaded_list");

        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER = "last_modified DESC";

        /**
         * Same column name as the theme table's package column.
         */
        public static final String THEME_PACKAGE_NAME = "package_name";
        public static final String THEME_FILE_SIZE = "size";
        /**
         * SORT_ORDER spells "last_modified" literally, so newest downloads come first. A rename
         * must update it.
         */
        public static final String THEME_LAST_MODIFIED = "last_modified";
    }

    /**
     *
     * Convenience definition for Preview Table
     */
    interface PreviewTableMetaData extends BaseColumns {
        /**
         * This table has no package-name constant of its own; ThemeDatabaseHelper uses
         * ThemeTableMetaData.THEME_PACKAGE_NAME.
         */
        public static final String TABLE_NAME = "preview";

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/preview");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * previews.
         */
        public static final String CONTACT_LIST = "vnd.android.cursor.dir/"
            + "vnd.themecontentprovider.preview";

        /**
         * The MIME type of a {@link #CONTENT_URI} subdirectory of a single
         * preview.
         */
        public static final String CONTACT_ITEM = "vnd.android.cursor.item/"
            + "vnd.themecontentprovider.preview";

        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER = "preview_tag ASC";

        /**
         * SORT_ORDER spells "preview_tag" literally. The helper defaults it to 0.
         */
        public static final String PREVIEW_TAG = "preview_tag";
        public static final String PREVIEW_URL = "preview_url";
    }

    /**
     *
     * Convenience definition for Banner Table
     */
    interface BannerTableMetaData extends BaseColumns {
        public static final String TABLE_NAME = "banner";

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/banner");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * banners.
         */
        public static final String CONTACT_LIST = "vnd.android.cursor.dir/"
                + "vnd.themecontentprovider.banner";

        /**
         * The MIME type of a {@link #CONTENT_URI} subdirectory of a single
         * banner.
         */
        public static final String CONTACT_ITEM = "vnd.android.cursor.item/"
                + "vnd.themecontentprovider.banner";

        /**
         * The default sort order for this table
         */
        public static final String SORT_ORDER = "banner_order ASC";

        public static final String BANNER_ID = "banner_id";
        /**
         * SORT_ORDER spells "banner_order" literally.
         */
        public static final String BANNER_ORDER = "banner_order";
        public static final String BANNER_SAMPLE = "banner_sample";
        public static final String BANNER_LINK = "banner_link";
        public static final String BANNER_SUPPORT_TYPE = "banner_support_type";
    }
}
