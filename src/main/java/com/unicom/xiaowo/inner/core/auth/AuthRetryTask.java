/*
 * Runnable that replays authWithActivity with its stored type, context and AuthResult when run.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.app.Activity;
import android.content.Context;

import com.unicom.xiaowo.inner.core.request.AuthResult;

class AuthRetryTask implements Runnable {
    final AuthControl authControl;
    final AuthResult callback;
    final Context context;
    final int type;

    AuthRetryTask(AuthControl authControl, int type, Context context, AuthResult callback) {
        this.authControl = authControl;
        this.type = type;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The stored context must be an Activity. Any other Context makes this cast throw
        // ClassCastException when the task runs.
        authControl.authWithActivity(type, (Activity) context, callback);
    }
}
