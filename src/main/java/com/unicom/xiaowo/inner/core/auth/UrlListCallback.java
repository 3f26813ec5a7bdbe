/*
 * Handles the HTTP reply for the H5 URL list in one authentication attempt, identified by
 * its request index. A valid list with rescode 0000 is stored with its save time under the AuthControl's
 * sdkType, and then checkImsiAndAuth continues the flow. A non-0000 code, or a list rejected by
 * checkH5UrlList, ends the attempt with status 1024. Transport errors, empty bodies and unparsable
 * JSON call requestH5UrlList again instead; this class keeps no retry count of its own.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UrlListCallback implements NetRequestListener {

    final AuthControl authControl;
    /**
     * Carried unchanged into every follow-up call, so statuses are reported against the attempt
     * that started the request.
     */
    final long index;

    UrlListCallback(AuthControl authControl, long index) {
        this.authControl = authControl;
        this.index = index;
    }

    @Override
    public void onError(Exception e) {
        Logger.warn(authControl.logTag, "-#--get url list response on error");
        e.printStackTrace();
        authControl.requestH5UrlList(index);
    }

    @Override
    public void onResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws when rescode is absent. That lands in the catch and triggers
                // another request rather than a failure status.
                String resCode = jsonObject.getString("rescode");
                Logger.debug(authControl.logTag, "-#-----getH5UrlList ok-----resCode=" + resCode);
                if (resCode.equals("0000")) {
                    JSONArray result = jsonObject.getJSONArray("data");
                    if (AuthControlUtils.checkH5UrlList(result)) {
                        //保存H5链接列表，然后检查IMSI并鉴权
                        Logger.info(authControl.logTag, "-#--save-ok--getH5UrlList =" + result.toString());
                        // The list is saved before its time and before checkImsiAndAuth runs, so
                        // the next step finds it already stored.
                        ConfigStore.getInstance().setH5UrlList(authControl.sdkType, result.toString());
                        ConfigStore.getInstance().setH5UrlListTime(authControl.sdkType, System.currentTimeMillis());
                        authControl.checkImsiAndAuth(index);
                    } else {
                        Logger.info(authControl.logTag, "-#-----getH5UrlList---error-result = " + jsonObject);
                        authControl.notifyStatusChange(index, 1024, "获取h5url地址失败");
                    }
                } else {
                    Logger.info(authControl.logTag, "-#-----getH5UrlList--FAILED--resCode = " + resCode);
                    authControl.notifyStatusChange(index, 1024, "获取h5url地址失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.info(authControl.logTag, "--#----getH5UrlList response FAILED--");
                authControl.requestH5UrlList(index);

            }
        } else {
            Logger.warn(authControl.logTag, "-#-----getH5UrlList response FAILED--");
            authControl.requestH5UrlList(index);

        }
    }
}
