/*
 * Sends the token request of a failed auth attempt again, with the attempt's index.
 */
package com.unicom.xiaowo.inner.core.auth;

class AuthRetryRunnable implements Runnable {
    final AuthControl authControl;
    final long index;

    AuthRetryRunnable(AuthControl authControl, long index) {
        this.authControl = authControl;
        this.index = index;
    }

    @Override
    public void run() {
        authControl.requestTokenAuth(index);
    }
}
