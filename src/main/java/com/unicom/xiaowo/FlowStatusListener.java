/*
 * Turns AuthControl status changes into a JSON string for the SdkResult stored on IpFlow. It adds
 * the stored phone number and the cached H5 URLs for SDK type 3.
 */
package com.unicom.xiaowo;

import com.unicom.xiaowo.inner.core.request.CommReqManager;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

class FlowStatusListener implements SdkStatusChangeListener {

    final IpFlow flow;

    FlowStatusListener(IpFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onStatusChange(long tid, int status, String result) {
        Logger.debug(IpFlow.TAG, "UoneIpFlow---onStatusChange:status=" + status + ",result = " + result);
        // When init has not set a callback, nothing is built or delivered.
        if (flow.callback != null) {

            JSONObject jsonObject_current = new JSONObject();

            try {
                jsonObject_current.put("rescode", status);
                jsonObject_current.put("resmsg", result);
                String encyptPhone = ConfigStore.getInstance().getPhoneNumber(3);
                jsonObject_current.put("phoneNumber", encyptPhone);
                jsonObject_current.put("data", CommReqManager.loadCachedH5Urls(3, encyptPhone));
            } catch (JSONException e) {
                e.printStackTrace();

            }
            flow.callback.onResult(status, jsonObject_current.toString());

        }
    }
}
