/*
 * Handles the reply for province can-order info. Every path ends in exactly one handleNoOrder call
 * with the same request index. On success it passes the data array as a JSON string; on any failure it
 * passes an empty string.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CanOrderInfoCallback implements NetRequestListener {

    final AuthControl authControl;
    final long index;

    CanOrderInfoCallback(AuthControl authControl, long index) {
        this.authControl = authControl;
        this.index = index;
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        Logger.warn(authControl.logTag, "5.3，--#getProvinceCanOrderInfo,get can order info response on error");
        // A transport error still continues the flow, only with no data.
        authControl.handleNoOrder(index, "");
    }

    @Override
    public void onResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // This reply uses resultcode with a success value of 0, unlike the rescode 0000
                // checked by the other callbacks.
                String resultCode = jsonObject.getString("resultcode");
                String data = "";
                if (resultCode.equals("0")) {
                    data = jsonObject.getJSONArray("data").toString();
                    Logger.info(authControl.logTag, "--#getProvinceCanOrderInfo ok-----data=" + data);
                    Logger.debug(authControl.logTag, "-----------5、#getProvinceCanOrderInfo-ok---end----------------------");
                }
                // A parsed reply with any other resultcode also reaches handleNoOrder, with data
                // still empty. The return keeps the call below from running a second time.
                authControl.handleNoOrder(index, data);
                return;
            } catch (JSONException e) {
                Logger.warn(authControl.logTag, "5.2，--#getProvinceCanOrderInfo,get can order info response FAILED");
            }
        } else {
            Logger.warn(authControl.logTag, "5.1、--#getProvinceCanOrderInfo()，get can order info response FAILED");
        }
        authControl.handleNoOrder(index, "");
    }
}
