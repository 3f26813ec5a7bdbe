/*
 * SdkResult bound to an AuthControl; its onResult ignores both the code and the message.
 */
package com.unicom.xiaowo.inner.core.auth;

import com.unicom.xiaowo.inner.tools.interf.SdkResult;

class AuthResultRelay implements SdkResult {
    final AuthControl authControl;

    AuthResultRelay(AuthControl authControl) {
        this.authControl = authControl;
    }

    @Override
    public void onResult(int code, String resMsg) {
    }
}
