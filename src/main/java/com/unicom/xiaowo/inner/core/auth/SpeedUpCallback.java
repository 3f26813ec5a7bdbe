/*
 * Reply listener of the QoS speed-up request: posts the reply (OrderResponseTask) or the error
 * (ErrorReportTask) to the caller's handler, where the AuthCallback gets the result.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.os.Handler;

import com.unicom.xiaowo.inner.tools.interf.AuthCallback;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;

class SpeedUpCallback implements NetRequestListener {
    final AuthControl authControl;
    final Handler handler;
    final AuthCallback callback;

    SpeedUpCallback(AuthControl authControl, Handler handler, AuthCallback callback) {
        this.authControl = authControl;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        handler.post(new ErrorReportTask(this, e));
    }

    @Override
    public void onResponse(String response) {
        handler.post(new OrderResponseTask(this, response));
    }
}
