/*
 * The proxy values of type 2 (addresses and ports the auth reply gives), in WoFlow.db table
 * ProxyStatus.
 */
package com.unicom.xiaowo.inner.tools.storage.server;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;
import com.unicom.xiaowo.inner.tools.storage.proxy.ProxyTable;

import java.util.List;

public class ServerStorage {
    private static final ServerStorage instance = new ServerStorage();

    public static ServerStorage getInstance() {
        return instance;
    }

    public void saveValues(List<String> keys, List<String> values) {
        UserDataTable.write(ProxyTable.NAME, 2, keys, values);
    }
}
