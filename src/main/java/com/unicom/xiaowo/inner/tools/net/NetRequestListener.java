/*
 * Reply listener of NetRequestManager, called on the request's worker thread: the body of a
 * successful reply, or the error that ended the request.
 */
package com.unicom.xiaowo.inner.tools.net;

public interface NetRequestListener {
    void onError(Exception e);

    void onResponse(String response);
}
