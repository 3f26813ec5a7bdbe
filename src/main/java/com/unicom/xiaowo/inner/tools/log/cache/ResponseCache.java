/*
 * Keeps the last auth reply of each type, in WoFlow.db table CommonData.
 */
package com.unicom.xiaowo.inner.tools.log.cache;

import android.content.Context;

import com.unicom.xiaowo.inner.tools.cache.DebugModeSetter;
import com.unicom.xiaowo.inner.tools.cache.StorageProvider;
import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class ResponseCache {
    private static ResponseCache instance;

    /**
     * Only the first getInstance call runs this, so the context given then picks the database that
     * every store reaches through DebugModeSetter; later contexts are ignored.
     */
    private ResponseCache(Context context) {
        DebugModeSetter.init(StorageProvider.of(context));
    }

    public static synchronized ResponseCache getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseCache(context);
        }
        return instance;
    }

    public void save(int sdkType, String response) {
        // One row per type under the name auth_response; the table's replace drops the previous
        // reply.
        UserDataTable.write(UserDataTable.NAME, sdkType, "auth_response", response);
    }
}
