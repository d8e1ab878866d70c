/*
 * Exposes the downloaded_list table through a ContentProvider under a single URI path. Query,
 * insert, update and delete go straight to SQLite with the caller's projection, selection and sort
 * order. The UriMatcher maps only that path to code 3, and any other URI makes these four calls
 * throw UnsupportedOperationException. applyBatch wraps the standard batch processing in one
 * database transaction, so the operations commit or roll back together.
 */
package com.teltario.themeapp.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.database.ThemeDatabaseHelper;

import java.util.ArrayList;

/**
 * Provides access to the "downloaded_list" table of the app's database.
 */
public class ThemeContentProvider extends ContentProvider {
    private static UriMatcher uriMatcher;
    private ThemeDatabaseHelper dbHelper = null;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 3 is the only route, and every switch below tests that same number.
        uriMatcher.addURI("com.teltario.themeapp.contentprovider", "downloaded_list", 3);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; each call opens the database through getWritableDatabase.
        dbHelper = new ThemeDatabaseHelper(super.getContext());
        return true;
    }

    @Override
    public ContentProviderResult[] applyBatch(final ArrayList operations) throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch calls this provider's insert, update and delete for each operation,
            // and the helper returns the same cached database, so every operation joins this
            // transaction. An exception skips setTransactionSuccessful, and endTransaction then
            // rolls all of them back.
            final ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;
        // A writable handle is opened even for reads.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 3:
                result = db.query("downloaded_list", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;

            default:
                throw new UnsupportedOperationException("Not Support Operation:" + uri);
        }

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 3:
                // A failed insert returns -1, and null is returned rather than a URI ending in
                // downloaded_list/-1.
                final long id = db.insert("downloaded_list", null, values);
                result = id == -1 ? null : ContentUris.withAppendedId(uri, id);
                break;

            default:
                throw new UnsupportedOperationException("Not Support Operation:" + uri);
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 3:
                // A null selection deletes every row in the table.
                count = db.delete("downloaded_list", selection, selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("Not Support Operation:" + uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 3:
                // The result is the number of rows changed, which is 0 when nothing matches.
                count = db.update("downloaded_list", values, selection,
                        selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("Not Support Operation:" + uri);
        }

        return count;
    }
}
