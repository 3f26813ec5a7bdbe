/*
 * The licence bound to one IMSI; the QoS speed-up reply is decrypted with it.
 */
package com.unicom.xiaowo.inner.tools.storage.user;

public class UserInfo {
    private final String key;

    UserInfo(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
