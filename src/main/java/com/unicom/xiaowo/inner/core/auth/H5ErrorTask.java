/*
 * Reports a LicenceSpeedUpCallback failure as code 10001 plus the exception message, or an empty suffix when
 * the exception is null.
 */
package com.unicom.xiaowo.inner.core.auth;

class H5ErrorTask implements Runnable {

    final LicenceSpeedUpCallback owner;
    final Exception error;

    H5ErrorTask(LicenceSpeedUpCallback owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onResult("10001", "系统错误，错误信息：" + (error != null ? error.getMessage() : ""));
    }
}
