/*
 * Reply listener of the QoS licence binding: posts the reply (H5ResponseTask, which keeps the
 * licence for the IMSI on success) or the error (H5ErrorTask) to the caller's handler.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.os.Handler;

import com.unicom.xiaowo.inner.tools.interf.AuthCallback;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;

class LicenceSpeedUpCallback implements NetRequestListener {
    final AuthControl authControl;
    final Handler handler;
    /**
     * The licence that was bound.
     */
    final String data;
    final AuthCallback callback;

    LicenceSpeedUpCallback(AuthControl authControl, Handler handler, String data, AuthCallback callback) {
        this.authControl = authControl;
        this.handler = handler;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        handler.post(new H5ErrorTask(this, e));
    }

    @Override
    public void onResponse(String response) {
        handler.post(new H5ResponseTask(this, response));
    }
}
