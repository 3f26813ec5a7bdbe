/*
 * Reply listener of the pseudo code request: keeps the code on the IMSI's ProductInfo, then lets
 * AuthControl go on with the QoS call (dispatchWithHandler), whether a code came or not.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.unicom.xiaowo.inner.core.request.AuthResult;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfo;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

class PseudoCodeCallback implements NetRequestListener {
    final AuthControl authControl;
    final Context context;
    final AuthResult authResult;
    final int tag;
    final Handler handler;

    PseudoCodeCallback(AuthControl authControl, Context context, AuthResult authResult, int tag, Handler handler) {
        this.authControl = authControl;
        this.context = context;
        this.authResult = authResult;
        this.tag = tag;
        this.handler = handler;
    }

    @Override
    public void onError(Exception e) {
        Logger.warn(authControl.logTag, "----get pseudo code failed: " + e);
        // The network failure is only logged, and the call then goes on exactly as it does after a
        // reply.
        authControl.dispatchWithHandler(context, authResult, tag, handler);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optString gives an empty string for a missing key, so a reply without pncode fails
            // the isEmpty test below.
            String code = json.optString("pncode");
            // A code is stored only when rescode equals "0000" and the code is non-empty; any
            // other reply leaves the store unchanged.
            if ("0000".equals(json.optString("rescode")) && !TextUtils.isEmpty(code)) {
                ProductInfo info = ProductInfoStore.getInstance().findByImsi(authControl.imsi);
                // If no record exists for this IMSI yet, a new ProductInfo is made with only the
                // IMSI set, so the code still has a record to go on.
                if (info == null) {
                    info = new ProductInfo();
                    info.setImsi(authControl.imsi);
                }
                info.setPseudoCode(code);
                ProductInfoStore.getInstance().put(info);
            }
        } catch (JSONException e) {
            // An unreadable reply is logged with its text and then handled like a reply without a
            // code.
            Logger.warn(authControl.logTag, "----pseudo code reply unreadable: " + response);
        }
        // This sits outside the try, so it runs once per reply whether the code was stored,
        // skipped or unreadable.
        authControl.dispatchWithHandler(context, authResult, tag, handler);
    }
}
