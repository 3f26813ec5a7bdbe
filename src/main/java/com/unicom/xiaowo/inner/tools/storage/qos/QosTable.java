/*
 * Table QosDataInfo of WoFlow.db: one row per IMSI for QoS (type 4), with the app's ids and key,
 * the pseudo code (ProductInfoStore) and the licence bound to it (UserInfoStore).
 */
package com.unicom.xiaowo.inner.tools.storage.qos;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class QosTable {
    public static final String NAME = "QosDataInfo";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NAME + " (imsi TEXT PRIMARY KEY, cpid TEXT, appid TEXT,"
                + " encrypt_key TEXT, cpu_type TEXT, pseudo_code TEXT, licence TEXT)");
    }

    /**
     * Updates the IMSI's row, or inserts it when there is none.
     */
    public static void save(SQLiteDatabase db, String imsi, ContentValues row) {
        if (db.update(NAME, row, "imsi = ?", new String[]{imsi}) == 0) {
            row.put("imsi", imsi);
            db.insert(NAME, null, row);
        }
    }
}
