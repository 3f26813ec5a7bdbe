/*
 * Result callback handed in by the SDK's caller: a status code and its message or JSON payload.
 */
package com.unicom.xiaowo.inner.tools.interf;

public interface SdkResult {
    void onResult(int code, String resMsg);
}
