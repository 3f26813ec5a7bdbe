/*
 * The proxy values of type 5 (proxy address and port, key, service_info), in WoFlow.db table
 * ProxyStatus.
 */
package com.unicom.xiaowo.inner.tools.storage.proxy;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;

import java.util.List;

public class ProxyStorage {
    private static final ProxyStorage instance = new ProxyStorage();

    public static ProxyStorage getInstance() {
        return instance;
    }

    public void saveValues(List<String> keys, List<String> values) {
        UserDataTable.write(ProxyTable.NAME, 5, keys, values);
    }
}
