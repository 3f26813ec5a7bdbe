/*
 * Receives AuthControl's status changes: the request index, the status code and its description.
 */
package com.unicom.xiaowo.inner.tools.interf;

public interface SdkStatusChangeListener {
    void onStatusChange(long index, int status, String result);
}
