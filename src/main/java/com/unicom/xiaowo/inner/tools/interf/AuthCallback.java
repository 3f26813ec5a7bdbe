/*
 * Callback of the QoS calls (authWithActivity): the server's code and message as strings.
 */
package com.unicom.xiaowo.inner.tools.interf;

public interface AuthCallback {
    void onResult(String code, String resMsg);
}
