/*
 * Signs a request body: hex HMAC-SHA256 of the content under the app's key.
 */
package com.unicom.xiaowo.inner.tools.crypto.sign;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {

    public static String sign(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes("UTF-8"))) {
                // Masking with 255 makes each byte 0 to 255, so it prints as exactly two lowercase
                // hex digits and the 32-byte MAC becomes 64 characters.
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure the caller gets an empty string instead of an exception.
            return "";
        }
    }
}
