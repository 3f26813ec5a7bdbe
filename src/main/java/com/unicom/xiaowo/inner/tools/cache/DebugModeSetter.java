/*
 * Keeps the StorageProvider that the stores read and write through; AuthControl sets it before
 * it reads the debug mode, so every store finds WoFlow.db.
 */
package com.unicom.xiaowo.inner.tools.cache;

import android.database.sqlite.SQLiteDatabase;

public class DebugModeSetter {
    private static StorageProvider provider;

    public static synchronized void init(StorageProvider storageProvider) {
        provider = storageProvider;
    }

    public static SQLiteDatabase getDatabase() {
        return provider.getDatabase();
    }
}
