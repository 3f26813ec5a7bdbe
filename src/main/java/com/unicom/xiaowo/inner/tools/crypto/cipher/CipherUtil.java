/*
 * Symmetric cipher of the SDK's payloads: Triple-DES in CBC mode with PKCS5 padding, key and IV
 * taken from the md5 of the given key, output in Base64.
 */
package com.unicom.xiaowo.inner.tools.crypto.cipher;

import android.util.Base64;

import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherUtil {

    /**
     * Builds a fresh cipher for each call; encrypt and decrypt derive the same key and IV from the
     * same key string, so text encrypted under one key decrypts only under that key.
     */
    private static Cipher init(int mode, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IOException {
        String digest = PhoneInfoTools.md5(key);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // DESedeKeySpec takes the first 24 bytes of the digest as the three 8-byte DES keys, and
        // CBC needs an 8-byte IV, so the digest must be exactly 32 characters: under 24 throws
        // StringIndexOutOfBoundsException, and an IV of any other length throws
        // InvalidAlgorithmParameterException.
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(
                new DESedeKeySpec(digest.substring(0, 24).getBytes("UTF-8"))),
                new IvParameterSpec(digest.substring(24).getBytes("UTF-8")));
        return cipher;
    }

    public static String encrypt(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IOException {
        // NO_WRAP keeps the Base64 on one line with no trailing newline, and decrypt reads it back
        // with the same flag.
        return Base64.encodeToString(init(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException, IOException {
        // A wrong key or damaged text usually fails the PKCS5 padding check and throws
        // BadPaddingException rather than returning garbage.
        return new String(init(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
    }
}
