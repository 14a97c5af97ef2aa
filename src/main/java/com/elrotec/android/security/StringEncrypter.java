/*
 * Encrypts and decrypts strings with AES/CBC using a key and IV taken from the UTF-8 bytes of the
 * given strings. A new Cipher is made for each call, so an instance keeps only its two specs and
 * no cipher state. encrypt emits Base64 without line breaks, and decrypt reads Base64 in the
 * default form.
 */
package com.elrotec.android.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES/CBC/PKCS5Padding 암복호화 (키와 IV는 문자열의 바이트, 암호문은 Base64 문자열)
 */
public class StringEncrypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;

	public StringEncrypter(String key, String iv) throws Exception {
		// The key's UTF-8 length must be 16, 24 or 32 bytes and the IV's exactly 16; the trial
		// cipher below fails otherwise.
		keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
		// 잘못된 키/IV는 여기서 예외
		newCipher(Cipher.ENCRYPT_MODE);
	}

	public String encrypt(String value) throws Exception {
		byte[] encrypted = newCipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public String decrypt(String value) throws Exception {
		byte[] decrypted = newCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.DEFAULT));
		return new String(decrypted, "UTF-8");
	}

	private Cipher newCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, keySpec, ivSpec);
		return cipher;
	}
}
