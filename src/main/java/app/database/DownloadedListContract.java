/*
 * Holds the content URI and column names for the downloaded-items table; ThemeDatabaseHelper
 * creates the table from these names, and DownloadedListDao reads and writes it through the URI.
 */
package app.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DownloadedListContract extends BaseColumns {

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.teltario.themeapp.contentprovider/downloaded_list");

    String PACKAGE_NAME = "package_name";
    String SIZE = "size";
    String LAST_MODIFIED = "last_modified";
    String PRODUCT_TYPE = "product_type";
    String LIMITED_TIME_OFFER_EXPIRED = "limited_time_offer_exp";
}
