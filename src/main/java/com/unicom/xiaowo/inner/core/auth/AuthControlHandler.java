/*
 * Routes messages from a looper's queue to an AuthControl. Codes 4100 and 4101 turn the
 * controller's current result code into a status notification for the request id carried in
 * msg.obj. Code 4096 makes the controller send its reload broadcast. Apart from the controller
 * reference set at construction the handler keeps no state, and every message runs on the thread
 * that owns the given looper.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unicom.xiaowo.inner.tools.log.Logger;

public class AuthControlHandler extends Handler {

    private final String tag = "AuthControlHander";
    private AuthControl authController;

    /**
     * The looper decides which thread runs handleMessage and therefore the controller calls below.
     */
    public AuthControlHandler(Looper looper, AuthControl authController) {
        super(looper);
        this.authController = authController;
        Logger.debug(tag, "--------AuthControlHander---------this=" + this.hashCode());
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored without logging.
        switch (msg.what) {
            case 4100:
                reportAuthStateTimeout(msg);
                break;
            case 4101:
                reportOrderStateTimeout(msg);
                break;
            case 4096:
                // show WebView dialog request
                Logger.error(tag, "--------AuthControlHander---------handleMessage=Message_What_Show_WebView_Dialog");
                this.authController.sendReloadBroadcast();
                break;
        }
    }

    /**
     * msg.obj must print as a decimal long, or Long.valueOf throws on the looper thread. Only
     * result codes 1003, 1011 and 1012 produce a notification; any other code does nothing. For
     * example, obj = 42 with result code 1011 gives notifyStatusChange(42, 1011, ...).
     */
    private void reportOrderStateTimeout(Message msg) {
        long reqId = Long.valueOf(msg.obj.toString());
        switch (authController.getResultCode()) {
            case 1003:
                authController.notifyStatusChange(reqId, 1003, "获取手机号码失败");
                return;
            case 1011:
                authController.notifyStatusChange(reqId, 1011, "订购查询系统超时");
                return;
            case 1012:
                authController.notifyStatusChange(reqId, 1012, "鉴权系统超时");
                return;
            default:
                return;
        }
    }

    /**
     * Same mapping as reportOrderStateTimeout, so messages 4100 and 4101 end up identical for a
     * given result code.
     */
    private void reportAuthStateTimeout(Message msg) {
        long reqId = Long.valueOf(msg.obj.toString());
        switch (authController.getResultCode()) {
            case 1003:
                authController.notifyStatusChange(reqId, 1003, "获取手机号码失败");
                return;
            case 1011:
                authController.notifyStatusChange(reqId, 1011, "订购查询系统超时");
                return;
            case 1012:
                authController.notifyStatusChange(reqId, 1012, "鉴权系统超时");
                return;
            default:
                return;
        }
    }
}
