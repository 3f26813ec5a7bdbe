/*
 * Handles an H5 response body for an LicenceSpeedUpCallback. On rescode 0000 it saves the handler's data for
 * the AuthControl's imsi, then passes the raw rescode and resmsg to the handler's callback.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.storage.user.UserInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

class H5ResponseTask implements Runnable {

    final LicenceSpeedUpCallback owner;
    final String body;

    H5ResponseTask(LicenceSpeedUpCallback owner, String body) {
        this.owner = owner;
        this.body = body;
    }

    @Override
    public void run() {
        // An empty body produces no callback at all.
        if (!TextUtils.isEmpty(body)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(body);
                String code = jsonObject.optString("rescode");
                if ("0000".equals(code)) {
                    UserInfoStore.getInstance().saveUserData(owner.authControl.imsi, owner.data);
                }
                owner.callback.onResult(jsonObject.optString("rescode"), jsonObject.optString("resmsg"));
            } catch (JSONException e) {
                e.printStackTrace();
                owner.callback.onResult("10001", "系统错误，错误信息：" + e.getMessage());
            }
        }
    }
}
