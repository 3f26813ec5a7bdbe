/*
 * The VPN servers, ids and passwords that the auth reply gives types 0 and 1, and whether that
 * auth passed ("1") or not ("0"), in WoFlow.db table VpnStatus.
 */
package com.unicom.xiaowo.inner.tools.storage.vpn.config;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;
import com.unicom.xiaowo.inner.tools.storage.vpn.status.VpnStatusTable;

public class VpnStorage {
    private static final VpnStorage instance = new VpnStorage();

    public static VpnStorage getInstance() {
        return instance;
    }

    private void set(int sdkType, String name, String value) {
        UserDataTable.write(VpnStatusTable.NAME, sdkType, name, value);
    }

    public void setAuthState(int sdkType, String state) {
        set(sdkType, "auth_state", state);
    }

    public void setVpnPassword(int sdkType, String password) {
        set(sdkType, "vpn_pwd", password);
    }

    public void setVpnIp(int sdkType, String ip) {
        set(sdkType, "vpn_ip", ip);
    }

    public void setVpnPort(int sdkType, String port) {
        set(sdkType, "vpn_port", port);
    }

    public void setServerUrl(int sdkType, String url) {
        set(sdkType, "server_url", url);
    }

    public void setVpnId(int sdkType, String id) {
        set(sdkType, "vpn_id", id);
    }
}
