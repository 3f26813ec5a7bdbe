/*
 * Per-type flags of the VPN types, in WoFlow.db table OpenVpnAppInfo: whether the given phone
 * number stands in for the one the operator could not tell, and the VPN service state (2 when
 * running), which the VPN service writes; nothing in this SDK starts it, so it reads 0.
 */
package com.unicom.xiaowo.inner.tools.storage.cache.state;

import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;
import com.unicom.xiaowo.inner.tools.storage.vpn.appinfo.OpenVpnAppInfoTable;

public class FlowState {
    private static final FlowState instance = new FlowState();

    public static FlowState getInstance() {
        return instance;
    }

    public void markPhoneCached(int sdkType) {
        UserDataTable.write(OpenVpnAppInfoTable.NAME, sdkType, "phone_cached", "1");
    }

    public int getState(int sdkType) {
        String state = UserDataTable.read(OpenVpnAppInfoTable.NAME, sdkType, "state");
        return state == null ? 0 : Integer.parseInt(state);
    }
}
