// Stand-in for the channel SDK's user contract (login, logout, role reports), implemented by the channel plug-in.
package com.torsato.base;

import android.app.Activity;

import com.torsato.bean.RoleInfo;

public interface IUserBase {
    String getChannelLoginParams();

    void login(Activity activity);

    void logout(Activity activity);

    void submitRoleInfo(Activity activity, RoleInfo info, int roleType);
}
