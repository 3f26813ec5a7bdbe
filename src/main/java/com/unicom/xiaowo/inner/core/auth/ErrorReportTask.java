/*
 * Reports a failure to the SpeedUpCallback's callback as code 10001 with the exception message
 * appended, or an empty suffix when the exception is null.
 */
package com.unicom.xiaowo.inner.core.auth;

class ErrorReportTask implements Runnable {

    final SpeedUpCallback owner;
    final Exception error;

    ErrorReportTask(SpeedUpCallback owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onResult("10001", "系统错误，错误信息：" + (error != null ? error.getMessage() : ""));
    }
}
