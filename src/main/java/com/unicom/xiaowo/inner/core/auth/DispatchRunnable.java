/*
 * Runs AuthControl.dispatchAuthResult on the UI thread for a QoS call made off it.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.content.Context;

import com.unicom.xiaowo.inner.core.request.AuthResult;

/**
 * Holds the arguments of one dispatchAuthResult call in final fields, so the call can run later,
 * unchanged, from a posted task.
 */
class DispatchRunnable implements Runnable {
    final AuthControl authControl;
    final int tag;
    final Context context;
    final AuthResult authResult;

    DispatchRunnable(AuthControl authControl, int tag, Context context, AuthResult authResult) {
        this.authControl = authControl;
        this.tag = tag;
        this.context = context;
        this.authResult = authResult;
    }

    @Override
    public void run() {
        // Passes the stored tag, context and result straight on; this class adds no checks of its
        // own.
        authControl.dispatchAuthResult(tag, context, authResult);
    }
}
