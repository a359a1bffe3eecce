package com.elvodex.billing;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates strings with AES. The key is derived once a process from the package name and the
 * salt; instances made after that use the same key, whatever they are given.
 */
public class AESObfuscator {
	private static final String UTF8 = "UTF-8";
	private static final String HEADER = "com.elvodex.billing.AESObfuscator-1|";
	private static final byte[] KEY_SALT = { 92, -16, 28, 127, -89, 64, 78, -40, 26, 71, -16, 57, 14, -80, 57, 5 };
	private static final byte[] IV = { 88, -40, 3, 115, -9, 62, 21, -77, 46, 10, -101, 57, 34, -66, 120, 5 };

	private static SecretKey sKey;

	public AESObfuscator(String packageName, String salt) {
		// Locking on the class stops two threads from both deriving and assigning the key at the
		// same time.
		synchronized (AESObfuscator.class) {
			if (sKey == null) {
				try {
					SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
					// PBKDF2 with 1024 iterations turns packageName + salt into 256 bits, the size
					// of an AES-256 key.
					PBEKeySpec spec = new PBEKeySpec((packageName + salt).toCharArray(), KEY_SALT, 1024, 256);
					sKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
				} catch (GeneralSecurityException e) {
					throw new RuntimeException("Invalid environment", e);
				}
			}
		}
	}

	/** True once the key has been made in this process. */
	public static boolean isReady() {
		return sKey != null;
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, sKey, new IvParameterSpec(IV));
		return cipher;
	}

	public String obfuscate(String original) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal((HEADER + original).getBytes(UTF8));
			// NO_WRAP keeps the output on one line with no newlines.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String unobfuscate(String obfuscated) throws ValidationException {
		try {
			String result = new String(cipher(Cipher.DECRYPT_MODE).doFinal(
					Base64.decode(obfuscated, Base64.DEFAULT)), UTF8);
			// A different key, or foreign data that happens to unpad cleanly, ends up here.
			if (!result.startsWith(HEADER)) {
				throw new ValidationException("Header not found: " + obfuscated);
			}
			return result.substring(HEADER.length());
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
