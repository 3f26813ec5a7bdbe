/*
 * Keeps the licence that the licence binding saved for each IMSI, in the IMSI's row of WoFlow.db
 * table QosDataInfo.
 */
package com.unicom.xiaowo.inner.tools.storage.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.unicom.xiaowo.inner.tools.cache.DebugModeSetter;
import com.unicom.xiaowo.inner.tools.storage.qos.QosTable;

public class UserInfoStore {
    private static final UserInfoStore instance = new UserInfoStore();

    public static UserInfoStore getInstance() {
        return instance;
    }

    public void saveUserData(String imsi, String licence) {
        ContentValues row = new ContentValues();
        row.put("licence", licence);
        QosTable.save(DebugModeSetter.getDatabase(), imsi, row);
    }

    /**
     * Returns null when no licence is saved for the IMSI.
     */
    public UserInfo getUserInfo(String imsi) {
        Cursor cursor = DebugModeSetter.getDatabase().query(QosTable.NAME, new String[]{"licence"},
                "imsi = ? AND licence IS NOT NULL", new String[]{imsi}, null, null, null);
        try {
            return cursor.moveToFirst() ? new UserInfo(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
