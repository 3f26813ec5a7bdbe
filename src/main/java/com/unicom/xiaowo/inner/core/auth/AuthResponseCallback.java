/*
 * Handles the network result of one auth request, identified by requestId. It caches the raw
 * response text and maps the response's "rescode" to status notifications, event reports or
 * onAuthFailed calls on the controller. For rescode 0 it passes the response to
 * AuthControlUtils.processAuthData along with the session object. Empty responses and exceptions
 * other than JSONException end in onAuthFailed with code 1013 and detail "-3". The controller's
 * logTag, context and sdkType fields are read directly.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.log.cache.ResponseCache;
import com.unicom.xiaowo.inner.tools.log.report.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

class AuthResponseCallback implements NetRequestListener {
    /**
     * The controller receives notifications and failures. The session is passed only to
     * processAuthData, whose SDK type picks the storage branch.
     */
    final AuthControl authController;
    final AuthControl authSession;
    final long requestId;

    AuthResponseCallback(AuthControl authController, long requestId, AuthControl authSession) {
        this.authController = authController;
        this.requestId = requestId;
        this.authSession = authSession;
    }

    /**
     * A transport failure is reported as 1013 with detail "-4".
     */
    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        Logger.error(authController.logTag, "6.4、requestAuth ,request Auth on error");
        this.authController.onAuthFailed(1013, "网络连接错误", this.requestId, "-4");
    }

    @Override
    public void onResponse(String responseText) {
        // The response is cached before parsing, so malformed text is cached too.
        if (!TextUtils.isEmpty(responseText)) {
            ResponseCache appCache = ResponseCache.getInstance(authController.context);
            appCache.save(authController.sdkType, responseText);
            try {
                JSONObject responseJsonObject = new JSONObject(responseText);
                //子业务接口错误码
                String rescode = responseJsonObject.getString("rescode");
                Logger.info(authController.logTag, "--requestAuth return，rescode =" + rescode);
                // A non-numeric rescode makes Integer.valueOf throw NumberFormatException. That is
                // not a JSONException, so it falls through to the final 1013 "-3" failure.
                switch (Integer.valueOf(rescode)) {
                    case 10:
                        EventReporter.reportEvent(authController.sdkType, authController.context, "woflow0022", "WoFlowGetFlowOrder", 0);
                        authController.notifyStatusChange(requestId, 1017, "获取Token失败,免流鉴权异常");
                        EventReporter.reportResult(authController.sdkType, authController.context, rescode, 1017, "获取Token失败,免流鉴权异常");
                        return;
                    case 11:
                        EventReporter.reportEvent(authController.sdkType, authController.context, "woflow0022", "WoFlowGetFlowOrder", 0);
                        authController.notifyStatusChange(requestId, 1018, "免流鉴权异常");
                        EventReporter.reportResult(authController.sdkType, authController.context, rescode, 1018, "免流鉴权异常");
                        return;
                    // On success processAuthData notifies the session itself; only the event
                    // result is reported here. A false result becomes 1019 with detail "-1".
                    case 0:
                        EventReporter.reportEvent(authController.sdkType, authController.context, "woflow0022", "WoFlowGetFlowOrder", 0);
                        if (AuthControlUtils.processAuthData(requestId, responseJsonObject, authSession)) {
                            EventReporter.reportResult(authController.sdkType, authController.context, rescode, 0, "免流鉴权成功");
                            return;
                        } else {
                            authController.onAuthFailed(1019, "免流鉴权异常", requestId, "-1");
                            return;
                        }
                    // Without an order, type 3 reports 1004 directly. Other types go on to the
                    // controller's province order cache check.
                    case 1:
                        EventReporter.reportEvent(authController.sdkType, authController.context, "woflow0023", "WoFlowNoOrder", 2);
                        Logger.info(authController.logTag, "requestAuth not have order info,check If Saved Can Order Info");
                        if (authController.sdkType == 3) {
                            authController.notifyStatusChange(requestId, 1004, "无订购关系");
                            return;
                        } else {
                            authController.checkProvinceOrderCache(requestId);
                            return;
                        }
                    case 3:
                        EventReporter.reportEvent(authController.sdkType, authController.context, "woflow0022", "WoFlowGetFlowOrder", 0);
                        Logger.info(authController.logTag, "requestAuth, the order pack flow has run out");
                        authController.notifyStatusChange(requestId, 1010, "订购套餐流量已用完");
                        EventReporter.reportResult(authController.sdkType, authController.context, rescode, 1010, "订购套餐流量已用完");
                        return;
                    // Types 0 and 1 read this code as 1051. All other types report 1005 and send a
                    // state event.
                    case 4:
                        if (authController.sdkType == 1 || authController.sdkType == 0) {
                            authController.notifyStatusChange(requestId, 1051, "客户端版本过旧");
                            return;
                        } else {
                            EventReporter.reportEvent(authController.sdkType, authController.context, "woflow0022", "WoFlowGetFlowOrder", 0);
                            Logger.info(authController.logTag, "requestAuth,IDKEY is inconsistent. Please activate");
                            EventReporter.reportState(authController.sdkType, authController.context, 0);
                            authController.notifyStatusChange(requestId, 1005, "IDKEY不一致，请激活");
                            EventReporter.reportResult(authController.sdkType, authController.context, rescode, 1005, "IDKEY不一致，请激活");
                            return;
                        }
                    // The raw rescode is passed as the failure detail; for example, "7" gives
                    // onAuthFailed(9999, ..., "7").
                    default:
                        authController.onAuthFailed(9999, "系统异常", requestId, rescode);
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(authController.logTag, "6.2、requestAuth ,request Auth FAILED");
                authController.onAuthFailed(1019, "免流鉴权异常", requestId, "-2");
                return;
            } catch (Exception e) {
                Logger.error(authController.logTag, "6.3、requestAuth ,request Auth FAILED");
                e.printStackTrace();
            }
        } else {
            Logger.error(authController.logTag, "6.1、requestAuth request Auth FAILED");
        }
        // Reached for an empty response and for non-JSON exceptions; every branch of the switch
        // returns before this line.
        authController.onAuthFailed(1013, "网络连接错误", requestId, "-3");
    }
}
