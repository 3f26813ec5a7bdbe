/*
 * Table CommonData of WoFlow.db, the per-sdkType values of ConfigStore. The other key/value
 * tables have the same columns (sdkType, name, value) and are read and written through the
 * helpers here, with the values passed as parameters.
 */
package com.unicom.xiaowo.inner.tools.storage.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.cache.DebugModeSetter;

import java.util.Collections;
import java.util.List;

public class UserDataTable {
    public static final String NAME = "CommonData";

    public static void createTable(SQLiteDatabase db) {
        createTable(db, NAME);
    }

    public static void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (sdkType INTEGER, name TEXT, value TEXT, PRIMARY KEY (sdkType, name))");
    }

    /**
     * Returns null when no row is stored under this type and name.
     */
    public static String read(String table, int sdkType, String name) {
        Cursor cursor = DebugModeSetter.getDatabase().query(table, new String[]{"value"},
                "sdkType = ? AND name = ?", new String[]{String.valueOf(sdkType), name}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void write(String table, int sdkType, String name, String value) {
        write(table, sdkType, Collections.singletonList(name), Collections.singletonList(value));
    }

    /**
     * Writes each name with the value at the same position, all in one transaction.
     */
    public static void write(String table, int sdkType, List<String> names, List<String> values) {
        SQLiteDatabase db = DebugModeSetter.getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < names.size(); i++) {
                ContentValues row = new ContentValues();
                row.put("sdkType", sdkType);
                row.put("name", names.get(i));
                row.put("value", values.get(i));
                db.replace(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
