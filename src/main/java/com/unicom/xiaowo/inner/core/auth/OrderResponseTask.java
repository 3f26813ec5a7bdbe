/*
 * Parses an order response body and reports it to the SpeedUpCallback's callback. On success it
 * decrypts the data field with the stored user's key and returns the corRelationId.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;
import com.unicom.xiaowo.inner.tools.storage.user.UserInfo;
import com.unicom.xiaowo.inner.tools.storage.user.UserInfoStore;

import org.json.JSONObject;

class OrderResponseTask implements Runnable {
    final String body;
    final SpeedUpCallback handler;

    OrderResponseTask(SpeedUpCallback handler, String body) {
        this.handler = handler;
        this.body = body;
    }

    @Override
    public void run() {
        // An empty or null body returns without calling the callback at all.
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String code = jsonObject.optString("rescode");
                if ("0000".equals(code)) {
                    // The key comes from the UserInfo stored for the AuthControl's imsi. If this
                    // lookup yields null, the NullPointerException from getKey is caught below and
                    // reported as 10001.
                    UserInfo userInfo = UserInfoStore.getInstance().getUserInfo(handler.authControl.imsi);
                    String sRespData = jsonObject.optString("data");
                    String decryptData = CipherUtil.decrypt(sRespData, userInfo.getKey());
                    jsonObject = new JSONObject(decryptData);
                    String corRelationId = jsonObject.optString("corRelationId");
                    handler.callback.onResult(code, corRelationId);
                } else {
                    String resmsg = jsonObject.optString("resmsg");
                    handler.callback.onResult(code, resmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.callback.onResult("10001", "系统错误，错误信息：" + e.getMessage());
            }
        }
    }
}
