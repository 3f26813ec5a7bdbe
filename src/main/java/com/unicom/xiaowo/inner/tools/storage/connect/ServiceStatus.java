/*
 * The proxy service status that the order pages are told: the service_info value that
 * ProxyStorage keeps ("1" after an order change, until the service is set up again); 1 when
 * none is stored.
 */
package com.unicom.xiaowo.inner.tools.storage.connect;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;
import com.unicom.xiaowo.inner.tools.storage.proxy.ProxyTable;

public class ServiceStatus {
    private static final ServiceStatus instance = new ServiceStatus();

    public static ServiceStatus getInstance() {
        return instance;
    }

    public int getStatus() {
        String status = UserDataTable.read(ProxyTable.NAME, 5, "service_info");
        return status == null ? 1 : Integer.parseInt(status);
    }
}
