/*
 * Table VpnConnectStatus of WoFlow.db, in the key/value columns of UserDataTable.
 */
package com.unicom.xiaowo.inner.tools.storage.connect;

import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class VpnConnectTable {
    public static final String NAME = "VpnConnectStatus";

    public static void createTable(SQLiteDatabase db) {
        UserDataTable.createTable(db, NAME);
    }
}
