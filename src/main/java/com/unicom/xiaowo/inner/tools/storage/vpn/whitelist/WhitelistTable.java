/*
 * A whitelist table of WoFlow.db under the name given (one for SocksVpn, one for OpenVpn), in
 * the key/value columns of UserDataTable.
 */
package com.unicom.xiaowo.inner.tools.storage.vpn.whitelist;

import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class WhitelistTable {
    public static void createTable(SQLiteDatabase db, String name) {
        UserDataTable.createTable(db, name);
    }
}
