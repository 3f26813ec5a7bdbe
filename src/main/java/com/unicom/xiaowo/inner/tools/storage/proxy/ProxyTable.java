/*
 * Table ProxyStatus of WoFlow.db: the proxy values of types 2 and 5 (ServerStorage, ProxyStorage), in the key/value columns of UserDataTable.
 */
package com.unicom.xiaowo.inner.tools.storage.proxy;

import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class ProxyTable {
    public static final String NAME = "ProxyStatus";

    public static void createTable(SQLiteDatabase db) {
        UserDataTable.createTable(db, NAME);
    }
}
