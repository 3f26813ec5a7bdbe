/*
 * Runnable that logs the AuthControl's current retryTimes and restarts authentication through
 * retryAuth for the same startTime.
 */
package com.unicom.xiaowo.inner.core.auth;

import com.unicom.xiaowo.inner.tools.log.Logger;

class RetryH5UrlTask implements Runnable {

    /**
     * Passed to retryAuth so the retry reports against the original attempt.
     */
    final long startTime;
    final AuthControl authControl;

    RetryH5UrlTask(AuthControl authControl, long startTime) {
        this.authControl = authControl;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        Logger.info(authControl.logTag, "----request H5Url failed,retry to req auth at: " + authControl.retryTimes);
        authControl.retryAuth(startTime);
    }
}
