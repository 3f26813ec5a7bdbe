/*
 * What a QoS caller hands to AuthControl.authWithActivity: the request params (a JSONObject) and
 * the AuthCallback that gets the result.
 */
package com.unicom.xiaowo.inner.core.request;

public class AuthResult {
    private final Object params;
    private final Object callback;

    public AuthResult(Object params, Object callback) {
        this.params = params;
        this.callback = callback;
    }

    public Object getParams() {
        return params;
    }

    public Object getCallback() {
        return callback;
    }
}
