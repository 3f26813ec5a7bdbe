/*
 * Encrypts a string with Triple-DES in CBC mode with PKCS5 padding and returns the ciphertext as
 * Base64 text. The key comes from the secret string: its MD5 digest is written as lowercase hex,
 * and the first 24 hex characters, as UTF-8 bytes, form the key. encrypt calls encryptWithCharset,
 * which calls encryptBytes and then crypt with a null IV, so the fixed default IV is used. crypt
 * builds a new key and cipher on each call, so no state is shared. Cipher exceptions are printed
 * inside crypt, which then returns null.
 */
package com.unicom.xiaowo.inner.tools.codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Eight bytes, matching the DES-family block size that CBC requires; used whenever crypt gets
     * a null IV, which is every call from encryptBytes.
     */
    private static final byte[] DEFAULT_IV = new byte[]{(byte)97, (byte)110, (byte)119, (byte)120, (byte)112, (byte)111, (byte)114, (byte)101};

    public DesCipher() {
    }

    public static String encrypt(String content, String secret) {
        return encryptWithCharset(content, secret, "UTF-8");
    }

    private static String encryptWithCharset(String content, String secret, String charset) {
        try {
            String encryptBase64 = Base64.encode(encryptBytes(content.getBytes(charset), secret));
            // Removes only CR and LF; the spaces Base64.encode inserts every 60 characters stay in
            // the returned text.
            return encryptBase64.replaceAll("[\\n\\r]", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Triple-DES key built from the first 24 hex characters of the key's MD5
    private static SecretKey buildKey(String key) {
        byte[] keys = null;

        try {
            // MD5 gives 16 bytes, or 32 hex characters; 24 of them encoded as UTF-8 are 24 bytes,
            // a key length DESede accepts, and each key byte is an ASCII hex digit.
            keys = md5Hex(key).substring(0, 24).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(keys, "DESede");
    }

    private static byte[] crypt(String key, int opmode, byte[] iv, byte[] src) {
        SecretKey deskey = buildKey(key);
        byte[] dest = null;
        IvParameterSpec ivParameterSpec = null;
        // With a fixed IV, the same secret and content always produce the same ciphertext.
        if (iv == null) {
            iv = DEFAULT_IV;
        }

        ivParameterSpec = createIv(iv);

        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(opmode, deskey, ivParameterSpec);
            // PKCS5 padding always adds 1 to 8 bytes: 10 input bytes give 16 output bytes, and 16
            // give 24.
            dest = cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // dest is still null if any cipher step threw.
        return dest;
    }

    private static byte[] encryptBytes(byte[] src, String key) {
        return crypt(key, Cipher.ENCRYPT_MODE, null, src);
    }

    private static char[] toHex(byte[] bytes) {
        int nBytes = bytes.length;
        char[] result = new char[2 * nBytes];
        int j = 0;

        for(int i = 0; i < nBytes; ++i) {
            // The mask keeps bits 4 to 7 of the sign-extended byte and the unsigned shift yields 0
            // to 15, so byte 0xAB gives 'a' then 'b'.
            result[j++] = HEX_DIGITS[(240 & bytes[i]) >>> 4];
            result[j++] = HEX_DIGITS[15 & bytes[i]];
        }

        return result;
    }

    private static String md5Hex(String key) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            messageDigest.update(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Two characters per byte, so the 16-byte digest becomes 32 lowercase hex characters.
        return new String(toHex(messageDigest.digest()));
    }

    private static IvParameterSpec createIv(byte[] iv) {
        return new IvParameterSpec(iv);
    }
}
