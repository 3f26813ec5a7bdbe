/*
 * Table VpnStatus of WoFlow.db: the VPN servers and passwords of VpnStorage, in the key/value columns of UserDataTable.
 */
package com.unicom.xiaowo.inner.tools.storage.vpn.status;

import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class VpnStatusTable {
    public static final String NAME = "VpnStatus";

    public static void createTable(SQLiteDatabase db) {
        UserDataTable.createTable(db, NAME);
    }
}
