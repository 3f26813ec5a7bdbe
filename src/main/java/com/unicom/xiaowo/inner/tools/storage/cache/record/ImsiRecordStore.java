/*
 * Records the phone number of a new card for the VPN types, in WoFlow.db table CommonData.
 */
package com.unicom.xiaowo.inner.tools.storage.cache.record;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

import java.util.Arrays;

public class ImsiRecordStore {
    private static final ImsiRecordStore instance = new ImsiRecordStore();

    public static ImsiRecordStore getInstance() {
        return instance;
    }

    public void saveRecord(int sdkType, String phoneNumber, String note) {
        UserDataTable.write(UserDataTable.NAME, sdkType, Arrays.asList("record_phone", "record_note"),
                Arrays.asList(phoneNumber, note));
    }
}
