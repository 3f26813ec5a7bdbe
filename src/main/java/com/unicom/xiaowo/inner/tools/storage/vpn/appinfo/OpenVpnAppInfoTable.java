/*
 * Table OpenVpnAppInfo of WoFlow.db: the per-type flags of FlowState, in the key/value columns of UserDataTable.
 */
package com.unicom.xiaowo.inner.tools.storage.vpn.appinfo;

import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class OpenVpnAppInfoTable {
    public static final String NAME = "OpenVpnAppInfo";

    public static void createTable(SQLiteDatabase db) {
        UserDataTable.createTable(db, NAME);
    }
}
