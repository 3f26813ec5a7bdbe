/*
 * Opens the SQLite database "WoFlow.db" at schema version 1 through one process-wide helper
 * instance. Table creation is left to each table class's createTable, and the whitelist flag and
 * whitelist tables are created twice under separate names for SocksVpn and OpenVpn. On a version
 * change every listed table is dropped by name and the full set is created again, so stored rows
 * do not survive an upgrade.
 */
package com.unicom.xiaowo.inner.tools.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;
import com.unicom.xiaowo.inner.tools.storage.connect.VpnConnectTable;
import com.unicom.xiaowo.inner.tools.storage.proxy.ProxyTable;
import com.unicom.xiaowo.inner.tools.storage.qos.QosTable;
import com.unicom.xiaowo.inner.tools.storage.vpn.appinfo.OpenVpnAppInfoTable;
import com.unicom.xiaowo.inner.tools.storage.vpn.status.VpnStatusTable;
import com.unicom.xiaowo.inner.tools.storage.vpn.whitelist.WhitelistFlagTable;
import com.unicom.xiaowo.inner.tools.storage.vpn.whitelist.WhitelistTable;

public final class WoFlowDbHelper extends SQLiteOpenHelper {
  private static WoFlowDbHelper instance;

  private WoFlowDbHelper(Context context) {
    super(context, "WoFlow.db", null, 1);
  }

  /**
   * Synchronized so that concurrent first calls build a single helper; the context from the first
   * call is kept and later contexts are ignored.
   */
  public static synchronized WoFlowDbHelper getInstance(Context context)
  {
    if(instance == null)
      instance = new WoFlowDbHelper(context);
    return instance;
  }

  private void createTables(SQLiteDatabase db)
  {
    UserDataTable.createTable(db);
    OpenVpnAppInfoTable.createTable(db);
    WhitelistFlagTable.createTable(db, "SocksVpnWhitelistFlag");
    WhitelistTable.createTable(db, "SocksVpnWhitelist");
    WhitelistFlagTable.createTable(db, "OpenVpnWhitelistFlag");
    WhitelistTable.createTable(db, "OpenVpnWhitelist");
    VpnConnectTable.createTable(db);
    VpnStatusTable.createTable(db);
    ProxyTable.createTable(db);
    QosTable.createTable(db);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.e("CoreSdkSQLiteOpenHelper", "--------SQLiteDatabase---onCreate-------------");
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    Log.e("CoreSdkSQLiteOpenHelper", "-SQLiteData-onUpgrade---oldVer = " + oldVersion + ", newVer = " + newVersion);
    // The table names here are literals that must match the names the createTable methods use.
    // execSQL throws if a named table does not exist, which ends the upgrade before createTables
    // runs.
    db.execSQL("DROP TABLE CommonData");
    db.execSQL("DROP TABLE VpnConnectStatus");
    db.execSQL("DROP TABLE ProxyStatus");
    db.execSQL("DROP TABLE SocksVpnWhitelistFlag");
    db.execSQL("DROP TABLE SocksVpnWhitelist");
    db.execSQL("DROP TABLE OpenVpnWhitelistFlag");
    db.execSQL("DROP TABLE OpenVpnWhitelist");
    db.execSQL("DROP TABLE OpenVpnAppInfo");
    db.execSQL("DROP TABLE QosDataInfo");
    createTables(db);
  }
}
