/*
 * Main-thread end of the QoS init (tag 0): the IMSI's record and pseudo code are kept by then.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.os.Handler;
import android.os.Message;

import com.unicom.xiaowo.inner.tools.log.Logger;

class DispatchHandlerCallback implements Handler.Callback {
    final AuthControl authControl;

    DispatchHandlerCallback(AuthControl authControl) {
        this.authControl = authControl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.debug(authControl.logTag, "----qos init dispatched, what=" + msg.what);
        return true;
    }
}
