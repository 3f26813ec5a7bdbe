/*
 * Handles the HTTP reply for the phone number lookup and decides how authentication continues.
 * Every outcome writes a batch of keys through ConfigStore.putValues under the AuthControl's
 * sdkType. For sdkType 0 or 1, which the logs tag as SDK_VPN, a failed lookup falls back to the
 * number AuthControl already holds, marks it in FlowState and moves on to requestTokenAuth. A
 * successful lookup for those types must match that number, or the attempt ends with 1050. For
 * other types, success continues to token auth, while failure clears the number and ends with
 * 1003.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.cache.state.FlowState;
import com.unicom.xiaowo.inner.tools.storage.cache.record.ImsiRecordStore;
import com.unicom.xiaowo.inner.tools.storage.cache.record.PhoneCacheStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneNumberCallback implements NetRequestListener {
    final long index;
    /**
     * When false, the failure paths of the other types clear only the phone number keys and leave
     * the stored flow_order and can_order_info values untouched.
     */
    final boolean withFlowOrder;
    final AuthControl authControl;

    PhoneNumberCallback(AuthControl authControl, long index, boolean withFlowOrder) {
        this.authControl = authControl;
        this.index = index;
        this.withFlowOrder = withFlowOrder;
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        //判断是否是VPN入口，如果是，用来电号码去查询鉴权
        if (authControl.sdkType == 1 || authControl.sdkType == 0) {
            Logger.info(authControl.logTag, "2.6、SDK_VPN get phone number error, cache the incoming phone number, use the incoming phone number to check Flow Order，phoneNumber=" + authControl.phoneNumber);
            // Keys and values are appended in matching positions, which pairs each key with the
            // value at the same index.
            List<String> keyList = new ArrayList<String>();
            List<String> valueList = new ArrayList<String>();
            keyList.add("phoneNumNotEncry");
            valueList.add(authControl.phoneNumber);
            keyList.add("phoneNumEncry");
            // The number stored here is the one AuthControl already holds, not one returned by the
            // server. Both the plain and the encrypted forms are derived from it.
            valueList.add(AuthControlUtils.getEncryptPhoneNumber(authControl.sdkType, authControl.context, authControl.phoneNumber));
            keyList.add("id_key");
            // id_key is an MD5 over the number concatenated with the current time in milliseconds.
            // Two calls a millisecond apart therefore give different keys, even for the same
            // number.
            valueList.add(PhoneInfoTools.md5(authControl.phoneNumber + System.currentTimeMillis()));
            keyList.add("flow_order");
            // flow_order and can_order_info are blanked and their save times set to 0, so nothing
            // stored for a previous number survives.
            valueList.add("");
            keyList.add("flow_oreder_save_time");
            valueList.add(String.valueOf(0));
            keyList.add("can_order_info");
            valueList.add("");
            keyList.add("can_order_info_save_time");
            valueList.add(String.valueOf(0));
            ConfigStore.getInstance().putValues(authControl.sdkType, keyList, valueList);
            //标记用来电号码作为身份标识
            FlowState.getInstance().markPhoneCached(authControl.sdkType);
            // retryTimes is reset to 0 before requestTokenAuth starts the next stage of the same
            // attempt.
            authControl.retryTimes = 0;
            authControl.requestTokenAuth(index);
        } else {
            Logger.warn(authControl.logTag, "2.7、get phone number by net  failed");
            List<String> keyList = new ArrayList<String>();
            List<String> valueList = new ArrayList<String>();
            keyList.add("phoneNumNotEncry");
            valueList.add("");
            keyList.add("phoneNumEncry");
            valueList.add("");
            if (withFlowOrder) {
                keyList.add("flow_order");
                valueList.add("");
                keyList.add("flow_oreder_save_time");
                valueList.add(String.valueOf(0));
                keyList.add("can_order_info");
                valueList.add("");
                keyList.add("can_order_info_save_time");
                valueList.add(String.valueOf(0));
            }
            ConfigStore.getInstance().putValues(authControl.sdkType, keyList, valueList);
            // Other types have no fallback number, so a transport error ends the attempt with
            // status 1003.
            authControl.notifyStatusChange(index, 1003, "获取手机号码失败");
        }
    }

    @Override
    public void onResponse(String response) {
        // An empty body is not a transport error. It still falls through to the same fallback as a
        // failed parse below.
        if (TextUtils.isEmpty(response)) {
            Logger.warn(authControl.logTag, "2.1、get phone number response FAILED");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resCode = jsonObject.getString("rescode");
                if (resCode.equals("0000")) {
                    // data is itself a JSON string inside the reply, so it is parsed a second
                    // time. A missing phone key throws and is handled as a parse failure.
                    JSONObject result = new JSONObject(jsonObject.getString("data"));
                    String phoneNumber = result.getString("phone");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        Logger.info(authControl.logTag, "getPhoneNumber ok，phoneNumber=" + phoneNumber);
                        List<String> keyList = new ArrayList<String>();
                        List<String> valueList = new ArrayList<String>();
                        keyList.add("phoneNumNotEncry");
                        valueList.add(phoneNumber);
                        keyList.add("phoneNumEncry");
                        valueList.add(AuthControlUtils.getEncryptPhoneNumber(authControl.sdkType, authControl.context, phoneNumber));
                        // A newly fetched number blanks the stored flow_order and can_order_info
                        // and sets their save times to 0, whatever the sdkType.
                        keyList.add("flow_order");
                        valueList.add("");
                        keyList.add("flow_oreder_save_time");
                        valueList.add(String.valueOf(0));
                        keyList.add("can_order_info");
                        valueList.add("");
                        keyList.add("can_order_info_save_time");
                        valueList.add(String.valueOf(0));
                        ConfigStore.getInstance().putValues(authControl.sdkType, keyList, valueList);
                        Logger.debug(authControl.logTag, "----------2、getPhoneNumber--end----------------------mSdkType=" + authControl.sdkType);
                        //判断是否是VPN入口，如果是，则判断是否为本机号码，如果不是本机号码，立此鉴权失败，如果是本机号码，继续后面流程
                        if (authControl.sdkType == 1 || authControl.sdkType == 0) {
                            // The server's number must equal the one AuthControl was given. A
                            // mismatch ends the attempt with 1050 and skips token auth, although
                            // the fetched number has already been saved above.
                            if (!phoneNumber.equals(authControl.phoneNumber)) {
                                authControl.notifyStatusChange(index, 1050, "VPN账号的手机号码不是本机号码");
                                return;
                            } else {
                                //如果存在来电号码身份认证途径，则标记来电号码成功
                                ConfigStore.getInstance().setIdKey(authControl.sdkType, PhoneInfoTools.md5(phoneNumber + System.currentTimeMillis()));
                                // The record stores are written only when AuthControl has
                                // imsiChanged set; a run without that flag leaves them untouched.
                                if (authControl.imsiChanged) {
                                    //写入用户记录表
                                    ImsiRecordStore.getInstance().saveRecord(authControl.sdkType, phoneNumber, "");
                                    PhoneCacheStore.getInstance().savePhone(authControl.sdkType, phoneNumber);
                                }

                                authControl.retryTimes = 0;
                                authControl.requestTokenAuth(index);
                                return;
                            }
                        }
                        // Types other than 0 and 1 skip the match check and go straight to token
                        // auth once the number is saved.
                        authControl.retryTimes = 0;
                        authControl.requestTokenAuth(index);
                        return;
                    } else {
                        Logger.warn(authControl.logTag, "2.2、get phone number response FAILED,phoneNumber=null");
                    }
                } else {
                    Logger.warn(authControl.logTag, "2.3、get phone number response FAILED,resCode=" + resCode);
                }
            } catch (JSONException e) {
                Logger.warn(authControl.logTag, "2.4、get phone number response FAILED");
                e.printStackTrace();
            }
        }

        //判断是否是VPN入口，如果是，用来电号码去查询鉴权
        if (authControl.sdkType == 1 || authControl.sdkType == 0) {
            Logger.info(authControl.logTag, "2.5、SDK_VPN get phone number Failed, cache the incoming phone number, use the incoming phone number to check Flow Order，phoneNumber=" + authControl.phoneNumber);
            List<String> keyList = new ArrayList<String>();
            List<String> valueList = new ArrayList<String>();
            keyList.add("phoneNumNotEncry");
            valueList.add(authControl.phoneNumber);
            keyList.add("phoneNumEncry");
            valueList.add(AuthControlUtils.getEncryptPhoneNumber(authControl.sdkType, authControl.context, authControl.phoneNumber));
            keyList.add("id_key");
            valueList.add(PhoneInfoTools.md5(authControl.phoneNumber + System.currentTimeMillis()));
            keyList.add("flow_order");
            valueList.add("");
            keyList.add("flow_oreder_save_time");
            valueList.add(String.valueOf(0));
            keyList.add("can_order_info");
            valueList.add("");
            keyList.add("can_order_info_save_time");
            valueList.add(String.valueOf(0));
            ConfigStore.getInstance().putValues(authControl.sdkType, keyList, valueList);
            //标记来电号码可以作为身份认证途径
            FlowState.getInstance().markPhoneCached(authControl.sdkType);
            authControl.retryTimes = 0;
            authControl.requestTokenAuth(index);
        } else {
            List<String> keyList = new ArrayList<String>();
            List<String> valueList = new ArrayList<String>();
            keyList.add("phoneNumNotEncry");
            valueList.add("");
            keyList.add("phoneNumEncry");
            valueList.add("");
            // Same withFlowOrder rule as in onError: without it, only the phone keys are cleared.
            if (withFlowOrder) {
                keyList.add("flow_order");
                valueList.add("");
                keyList.add("flow_oreder_save_time");
                valueList.add(String.valueOf(0));
                keyList.add("can_order_info");
                valueList.add("");
                keyList.add("can_order_info_save_time");
                valueList.add(String.valueOf(0));
            }
            ConfigStore.getInstance().putValues(authControl.sdkType, keyList, valueList);
            authControl.notifyStatusChange(index, 1003, "获取手机号码失败");
        }

    }
}
