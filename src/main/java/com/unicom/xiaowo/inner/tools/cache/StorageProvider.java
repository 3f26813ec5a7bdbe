/*
 * Hands the stores the WoFlow.db database of the process-wide WoFlowDbHelper.
 */
package com.unicom.xiaowo.inner.tools.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.unicom.xiaowo.inner.tools.storage.WoFlowDbHelper;

public class StorageProvider {
    private final WoFlowDbHelper helper;

    private StorageProvider(WoFlowDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds a provider around the helper that WoFlowDbHelper.getInstance returns for this
     * context; ResponseCache hands the result to DebugModeSetter.init.
     */
    public static StorageProvider of(Context context) {
        return new StorageProvider(WoFlowDbHelper.getInstance(context));
    }

    public SQLiteDatabase getDatabase() {
        // Reads go through here too, so UserDataTable.read also works on the writable handle.
        return helper.getWritableDatabase();
    }
}
