package com.teltario.themeapp.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.ThemeDatabaseHelper;

/**
 * The themes made in the DIY editor, one row each in the app database's diy_theme table, keyed by
 * the theme's package name.
 */
public class ThemeContentHelper {
    private final ThemeDatabaseHelper helper;

    public ThemeContentHelper(Context context) {
        helper = new ThemeDatabaseHelper(context.getApplicationContext());
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // a database made before the table existed gets it here
        ThemeDatabaseHelper.createDiyThemeTable(db);
        return db;
    }

    public Cursor queryTheme(String packageName) {
        return database().query(ThemeDatabaseHelper.TABLE_DIY_THEME, null, "package_name = ?", new String[]{packageName}, null, null, null);
    }

    /** Adds the theme, or replaces the row saved before under the same package name. */
    public boolean saveTheme(ContentValues values) {
        return database().insertWithOnConflict(ThemeDatabaseHelper.TABLE_DIY_THEME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
