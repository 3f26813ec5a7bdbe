package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The keyboard's encryptor. The native libpp_encrypt.so cannot be had, so its encryption is done
 * here in Java under AES keys made at init: each digit becomes one byte of an AES/CTR stream at
 * the digit's place, other data is AES/CBC. No digit leaves this class in clear.
 */
public class InitKeyboard {
	private SecretKey digitKey;
	private SecretKey dataKey;

	/** Makes the keys; 0 when ready, -1 when this system has no AES. */
	public int init(String path, Activity activity) {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			digitKey = generator.generateKey();
			dataKey = generator.generateKey();
			return 0;
		} catch (GeneralSecurityException e) {
			return -1;
		}
	}

	/** Nothing is loaded: the encryption the native library did is done in this class. */
	public static void loadLibrary(Activity activity, String path) {
	}

	/**
	 * Encrypts the count bytes that end at the buffer's last non-zero byte (the digit just
	 * written), each with the key stream byte of its place in the buffer.
	 */
	public byte[] encrypt(byte[] buffer, int count) {
		int end = buffer.length;
		while (end > 0 && buffer[end - 1] == 0) {
			end--;
		}
		byte[] encrypted = run("AES/CTR/NoPadding", digitKey, Arrays.copyOf(buffer, end));
		return Arrays.copyOfRange(encrypted, Math.max(end - count, 0), end);
	}

	/** The encrypted digit bytes as printable text. */
	public String getPasswordString(byte[] encrypted) {
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/** Encrypts the bytes; the same bytes give the same text under one init. */
	public String encryptToString(byte[] data) {
		return Base64.encodeToString(run("AES/CBC/PKCS5Padding", dataKey, data), Base64.NO_WRAP);
	}

	private static byte[] run(String transformation, SecretKey key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
