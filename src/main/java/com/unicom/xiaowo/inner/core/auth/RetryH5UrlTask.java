/*
 * Runnable that logs the AuthControl's current retryTimes and sends the H5 list request again through
 * requestSdkAuth for the same request index.
 */
package com.unicom.xiaowo.inner.core.auth;

import com.unicom.xiaowo.inner.tools.log.Logger;

class RetryH5UrlTask implements Runnable {

    /**
     * Passed to requestSdkAuth so the retry reports against the original attempt.
     */
    final long index;
    final AuthControl authControl;

    RetryH5UrlTask(AuthControl authControl, long index) {
        this.authControl = authControl;
        this.index = index;
    }

    @Override
    public void run() {
        Logger.info(authControl.logTag, "----request H5Url failed,retry to req auth at: " + authControl.retryTimes);
        authControl.requestSdkAuth(index);
    }
}
