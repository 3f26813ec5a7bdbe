/*
 * Keeps the phone number confirmed for a new card of the VPN types, in WoFlow.db table
 * CommonData.
 */
package com.unicom.xiaowo.inner.tools.storage.cache.record;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

public class PhoneCacheStore {
    private static final PhoneCacheStore instance = new PhoneCacheStore();

    public static PhoneCacheStore getInstance() {
        return instance;
    }

    public void savePhone(int sdkType, String phoneNumber) {
        UserDataTable.write(UserDataTable.NAME, sdkType, "cached_phone", phoneNumber);
    }
}
