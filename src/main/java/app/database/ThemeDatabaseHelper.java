/*
 * Opens the app's SQLite file and owns its tables: a downloaded list, a sku history, encoded
 * search records and DIY themes. Upgrades rebuild every table but keep the downloaded list and add
 * its newer columns, while downgrades wipe that list too and raise the preference flag the
 * downgrade dialog clears. Search text is stored as comma-joined character codes:
 * prepareSearchRecord encodes it and removes the old copy, addSearchRecord inserts and trims to
 * ten, and getSearchHistory decodes in reverse row order. saveHistory merges product skus into
 * history and counts the new ones.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.support.AppLog;
import app.support.FileUtils;
import app.support.ThemePreferences;

import app.catalog.Product;
import app.catalog.ProductList;

public class ThemeDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the framework call onUpgrade on existing installs, and lowering it calls
     * onDowngrade; onUpgrade also compares the stored version with this value.
     */
    private static final int DATABASE_VERSION = 29;
    private static final String DATABASE_NAME = "ThemeDatabase.db";

    /**
     * Used only by onDowngrade to write the downgraded flag.
     */
    private Context context;

    public static final String TABLE_DOWNLOADED_LIST = "downloaded_list";
    public static final String TABLE_SEARCH_RECORD = "search_record";
    public static final String TABLE_DIY_THEME = "diy_theme";

    public ThemeDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Reverses encodeCharCodes by splitting on commas and turning each decimal code back into one
     * char, so "97,98" becomes "ab".
     */
    private String decodeCharCodes(String codeString) {
        StringBuilder sb = new StringBuilder();
        String[] codes = codeString.split(",");
        for (String code : codes) {
            sb.append((char) Integer.parseInt(code));
        }
        return sb.toString();
    }

    /**
     * Package name and size are NOT NULL, and there is no key, so one package can have several
     * rows; DownloadedListDao.update changes all of them.
     */
    private void createDownloadedListTable(SQLiteDatabase db) {
        db.execSQL(
                String.format(
                        "CREATE TABLE IF NOT EXISTS %s" +
                                        "(%s TEXT NOT NULL, %s TEXT NOT NULL, %s INTEGER, " +
                                        "%s INTEGER, %s INTEGER)",
                        TABLE_DOWNLOADED_LIST,
                        DownloadedListContract.PACKAGE_NAME, DownloadedListContract.SIZE,
                        DownloadedListContract.LAST_MODIFIED, DownloadedListContract.PRODUCT_TYPE,
                        DownloadedListContract.LIMITED_TIME_OFFER_EXPIRED));
    }

    /** Themes made in the DIY editor (contentprovider.ThemeContentHelper). */
    public static void createDiyThemeTable(SQLiteDatabase db) {
        // package_name is the primary key, so SQLite rejects a second row with the same name.
        db.execSQL("CREATE TABLE IF NOT EXISTS diy_theme(package_name TEXT PRIMARY KEY, name TEXT, style INTEGER, "
                + "icon_shape INTEGER, keyboard_color INTEGER, theme_color INTEGER, theme_secondary_color INTEGER, "
                + "wallpaper TEXT, lock_wallpaper TEXT, created INTEGER)");
    }

    /**
     * The single sku primary-key column is copied exactly by saveHistory's temp table, so its
     * SELECT * and EXCEPT line up column for column.
     */
    private void createHistoryTable(SQLiteDatabase database) {
        database.execSQL(
            String.format(
                "CREATE TABLE IF NOT EXISTS %s(%s TEXT PRIMARY KEY)",
                "history",
                "sku"));
    }

    private void createSearchRecordTable(SQLiteDatabase database) {
        database.execSQL(
                String.format(
                        "CREATE TABLE IF NOT EXISTS %s(%s TEXT NOT NULL, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
                        TABLE_SEARCH_RECORD,
                        "search_string", "search_timestamp"));
    }

    /**
     * SELECT * is run only to read the cursor's column names, which exist even for an empty table;
     * the cursor is closed even if the query throws.
     */
    private boolean hasColumn(SQLiteDatabase database, String table, String column) {
        String sqlString = String.format("SELECT * FROM %s", table);
        Cursor cursor = null;
        boolean hasColumn;
        try {
            cursor = database.rawQuery(sqlString, null);
            hasColumn = cursor.getColumnIndex(column) >= 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasColumn;
    }

    /**
     * A null table or null values is skipped silently; a constraint failure such as a null
     * search_string makes insertOrThrow throw SQLException to the caller.
     */
    private synchronized void insertRecord(String table, ContentValues values) {
        if (values == null || table == null) {
            return;
        }

        SQLiteDatabase database = getWritableDatabase();
        database.insertOrThrow(table, null, values);
        FileUtils.closeQuietly(database);
    }

    /**
     * Matches field against %pattern%, so a null or empty pattern becomes "%%" and returns every
     * row whose field is not null. Returns null when no database is passed, and the caller must
     * close the cursor.
     */
    private Cursor queryLike(SQLiteDatabase database, String table, String field, String pattern) {
        synchronized (this) {
            if (pattern == null) {
                pattern = "";
            }

            if (database != null) {
                return database.query(
                        table, null, field + " LIKE ? ", new String[] { "%" + pattern + "%" },
                        null, null, null);
            }

            return null;
        }
    }

    /**
     * Writes each char as its decimal code, with commas between codes but none after the last:
     * "ab" becomes "97,98", and an empty message gives an empty string.
     */
    public String encodeCharCodes(String message) {
        StringBuilder sb = new StringBuilder();
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sb.append((int) chars[i]);
                sb.append(",");
            } else {
                sb.append((int) chars[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Encodes the query and deletes a stored copy before building the new row, so a repeated
     * search appears once with a fresh timestamp; the returned values carry the columns that
     * addSearchRecord inserts.
     */
    public ContentValues prepareSearchRecord(String record) {
        String keyword = encodeCharCodes(record);
        SQLiteDatabase database = getReadableDatabase();

        // remove duplicates
        Cursor cursor = queryLike(
                database, TABLE_SEARCH_RECORD, "search_string", keyword);
        // The LIKE check finds any row containing the encoded text, but the delete removes only
        // exact matches. For "ab" ("97,98"), a stored "97,98,99" passes the check and survives.
        if (cursor != null && cursor.getCount() > 0) {
            deleteSearchRecord("search_string", keyword);
        }

        FileUtils.closeQuietly(cursor);
        FileUtils.closeQuietly(database);

        ContentValues values = new ContentValues();
        values.put("search_string", keyword);
        // Wall-clock milliseconds since the epoch, stored as an integer in the TIMESTAMP column.
        values.put("search_timestamp", new Date().getTime());
        return values;
    }

    /**
     * field is pasted into the WHERE text while the value is bound as an argument; every row whose
     * field equals the value is removed.
     */
    public synchronized void deleteSearchRecord(String field, String column) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_SEARCH_RECORD, field + "= ?", new String[] { column });
        FileUtils.closeQuietly(database);
    }

    /**
     * Merges the skus of list into history inside one transaction and returns how many were new. A
     * null or empty list returns 0, and so does a failure before the final count.
     */
    public int saveHistory(ProductList list) {
        SQLiteDatabase database = getWritableDatabase();
        // setTransactionSuccessful is reached only on the normal path, so after a failure
        // endTransaction rolls back every step, including the temp-table work and the history
        // insert.
        database.beginTransaction();

        Cursor cursor = null;
        SQLiteStatement statement = null;
        int increment = 0;

        try {
            if (list != null && !list.isEmpty()) {
                final String TABLE_NAME_TEMP = "history_temp";
                long start = SystemClock.uptimeMillis();

                String sqlStringDropTable = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME_TEMP);
                database.execSQL(sqlStringDropTable);

                database.execSQL(
                    String.format(
                        "CREATE TABLE IF NOT EXISTS %s(%s TEXT PRIMARY KEY)",
                        TABLE_NAME_TEMP,
                        "sku"));

                String sql = String.format("INSERT INTO %s VALUES (?)", TABLE_NAME_TEMP);
                statement = database.compileStatement(sql);
                for (Product product : list) {
                    statement.bindString(1, product.getSku());
                    // A duplicate sku within list breaks the temp table's primary key; the
                    // SQLException is swallowed, so that product is skipped and the loop
                    // continues.
                    try {
                        statement.executeInsert();
                    } catch (SQLException ignore) {
                    }
                    statement.clearBindings();
                }
                long insertDoneTime = SystemClock.uptimeMillis();

                int countSet = 0;
                String sqlStringCount = String.format("SELECT COUNT(*) FROM %s", "history");
                cursor = database.rawQuery(sqlStringCount, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        countSet = cursor.getInt(0);
                    }
                    cursor.close();
                }

                // EXCEPT drops skus already in history, so only unseen ones are inserted and
                // history's primary key holds.
                String sqlStringInsert =
                    String.format(
                        "INSERT INTO %s SELECT * FROM %s EXCEPT SELECT * FROM %s",
                        "history", TABLE_NAME_TEMP, "history");
                database.execSQL(sqlStringInsert);
                cursor = database.rawQuery(sqlStringCount, null);

                int countTotal = 0;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        countTotal = cursor.getInt(0);
                    }
                    cursor.close();
                }

                // The transaction is marked successful before the drop, so the drop still runs
                // inside the transaction and commits with it.
                database.setTransactionSuccessful();

                database.execSQL(sqlStringDropTable);

                // Example: history holds 5 skus and list has 3, one already stored; countSet is 5,
                // countTotal is 7 and increment is 2.
                increment = countTotal - countSet;
                long end = SystemClock.uptimeMillis();
                AppLog.debug(
                        AppLog.LogTag.Database,
                        "Count new products in the list : "
                                + increment
                                + " | Create ("
                                + list.size()
                                + ") "
                                + (insertDoneTime - start)
                                + " ms | Count & Insert ("
                                + increment
                                + "->"
                                + countSet
                                + ") "
                                + (end - insertDoneTime)
                                + " ms | Total : "
                                + (end - start)
                                + " ms");
            }
        } catch (Exception e) {
            // The error is only logged, so the transaction stays unmarked and endTransaction below
            // rolls it back.
            AppLog.errorWithThrowable(AppLog.LogTag.Database, e.getMessage(), e);
        } finally {
            FileUtils.closeQuietly(cursor);
            if (statement != null) {
                statement.close();
            }
        }

        // This runs after the finally block on both paths, committing or rolling back before the
        // database is closed.
        database.endTransaction();
        FileUtils.closeQuietly(database);

        return increment;
    }

    /**
     * Every statement uses IF NOT EXISTS, so onUpgrade and onDowngrade can call this again without
     * touching tables that survived.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDownloadedListTable(db);
        createHistoryTable(db);
        createSearchRecordTable(db);
        createDiyThemeTable(db);
    }

    /**
     * Drops every known table, the downloaded list included, rebuilds them empty, and sets the
     * preference flag that DowngradeDialogFragment clears when it is dismissed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug(
                AppLog.LogTag.Database, "Database downgrade : " + oldVersion + " -> " + newVersion);

        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "history"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_DOWNLOADED_LIST));
        db.execSQL(
                String.format("DROP TABLE IF EXISTS %s", "diy_theme"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_SEARCH_RECORD));

        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "theme"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "preview"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "banner"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "categories"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "prefectures"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "reference"));

        db.execSQL(
                String.format("DROP TABLE IF EXISTS %s", "diy_theme"));

        onCreate(db);
        ThemePreferences.setDatabaseDowngraded(context, true);
    }

    /**
     * Drops the listed tables except the downloaded list and recreates them. It then adds
     * product_type and limited_time_offer_exp to the kept list where they are absent, so existing
     * download rows survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug(
                AppLog.LogTag.Database, "Database upgrade : " + oldVersion + " -> " + newVersion);
        // drop every table except the downloaded list
        if (oldVersion != DATABASE_VERSION) {
            // The framework calls onUpgrade only when the stored version is below
            // DATABASE_VERSION, so this block runs on every upgrade.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "history"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_SEARCH_RECORD));

            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "theme"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "preview"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "banner"));
            db.execSQL(
                    String.format("DROP TABLE IF EXISTS %s", "categories"));
            db.execSQL(
                    String.format(
                            "DROP TABLE IF EXISTS %s", "prefectures"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "reference"));
            db.execSQL(
                    String.format("DROP TABLE IF EXISTS %s", "diy_theme"));
        }
        // downloaded_list is left as it is because of IF NOT EXISTS.
        onCreate(db);

        if (oldVersion < newVersion) {  // add new columns to downloaded list
            if (!hasColumn(db, TABLE_DOWNLOADED_LIST, DownloadedListContract.PRODUCT_TYPE)) {
                // Rows that existed before this column get Theme's value, so older downloads count
                // as themes.
                db.execSQL(
                        String.format(
                                "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %s", TABLE_DOWNLOADED_LIST,
                                DownloadedListContract.PRODUCT_TYPE, Product.ProductType.Theme.getValue()));
            }
            if (!hasColumn(db, TABLE_DOWNLOADED_LIST, DownloadedListContract.LIMITED_TIME_OFFER_EXPIRED)) {
                db.execSQL(
                        String.format(
                                "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_DOWNLOADED_LIST,
                                DownloadedListContract.LIMITED_TIME_OFFER_EXPIRED));
            }
        }
    }

    /**
     * Creates the search table first so that a missing table cannot make the query fail, then
     * decodes the rows from the last one the query returns to the first.
     */
    public synchronized List getSearchHistory() {
        SQLiteDatabase database = getWritableDatabase();
        createSearchRecordTable(database);
        Cursor cursor =
                queryLike(database, TABLE_SEARCH_RECORD, "search_string", "");
        List<String> records = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToLast();
            for (int i = 0; i < cursor.getCount(); i++) {
                records.add(
                        decodeCharCodes(
                                cursor.getString(
                                        cursor.getColumnIndex("search_string"))));
                cursor.moveToPrevious();
            }
        }

        FileUtils.closeQuietly(cursor);
        FileUtils.closeQuietly(database);

        return records;
    }

    /**
     * Inserts values, then keeps the ten rows that come last in query order and deletes the
     * earlier ones by their encoded text. With 13 rows, the first 3 are removed.
     */
    public synchronized void addSearchRecord(ContentValues values) {
        insertRecord(TABLE_SEARCH_RECORD, values);

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor =
                queryLike(database, TABLE_SEARCH_RECORD, "search_string", "");
        if (cursor != null && cursor.getCount() > 0 && cursor.getCount() > 10) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount() - 10; i++) {
                deleteSearchRecord(
                        "search_string",
                        cursor.getString(
                                cursor.getColumnIndex("search_string")));
                cursor.moveToNext();
            }
        }

        FileUtils.closeQuietly(cursor);
        FileUtils.closeQuietly(database);
    }

    /**
     * Opening for write forces any pending onCreate, onUpgrade or onDowngrade to run now; a
     * failure to open is swallowed, and the database is closed again.
     */
    public void ensureWritable() {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        } catch (Exception e) {
            // a database that cannot be opened is ignored here
        } finally {
            FileUtils.closeQuietly(database);
        }
    }
}
