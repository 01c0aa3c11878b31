/*
 * Static helpers for AES encryption and decryption over Base64 text, plus an MD5 hex digest and a
 * Base64 HMAC-SHA1. AES keys are the string's raw bytes and must be 16, 24 or 32 bytes long, or
 * cipher init fails. The encrypt and hash methods catch errors and return null, while the decrypt
 * pair throws to the caller.
 */
package com.telsania.aic.android.utils;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

	private static Charset ascii = Charset.forName("US-ASCII");

	/**
	 * No IV is passed, so the provider's defaults for "AES" choose the mode and padding.
	 */
	public static String AES128EncryptWithKey_Old(String message, String key) {
		String base64Encryption = null;

		try {
			byte[] messageToByte = message.getBytes("UTF8");
			byte[] keyToByte = key.getBytes(ascii);

			SecretKeySpec aesKey = new SecretKeySpec(keyToByte, "AES");

			Cipher encc = Cipher.getInstance("AES");
			encc.init(Cipher.ENCRYPT_MODE, aesKey);
			byte[] encryptedBytes = encc.doFinal(messageToByte);

			base64Encryption = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return base64Encryption;
	}

	public static String AES128EncryptWithKey(String message, String stringKey) {
		try {
			String base64Encryption = null;

			byte[] input = message.getBytes("UTF8");

			final byte[] raw = stringKey.getBytes(ascii);

			// All zeros as allocated, which is the same IV that decryptAES uses.
			byte[] iv = new byte[16];

			SecretKeySpec aesKey = new SecretKeySpec(raw, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			// PKCS5 padding rounds up to whole 16-byte blocks: a 20-byte message encrypts to 32
			// bytes, which is 44 Base64 characters.
			Cipher encc = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encc.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec);
			byte[] encryptedBytes = encc.doFinal(input);

			// Base64.DEFAULT wraps lines at 76 characters and ends the text with a newline.
			base64Encryption = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

			return base64Encryption;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getMd5Hash(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			String h = new BigInteger(1, messageDigest).toString(16);
			while (h.length() < 32) {
				h = "0" + h;
			}

			return h;
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
		}

		return null;
	}

	public static String sha1(String msg, String key) {
		try {
			final String HASH_ALGORITHM = "HmacSHA1";
			final String ENCODING = "UTF-8";
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), HASH_ALGORITHM);
			Mac mac;

			mac = Mac.getInstance(HASH_ALGORITHM);
			mac.init(signingKey);

			byte[] rawHmac = mac.doFinal(msg.getBytes(ENCODING));
			// A 20-byte HMAC becomes 28 Base64 characters plus the trailing newline that DEFAULT
			// adds.
			return new String(Base64.encode(rawHmac, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String decryptAESBase64(String key, String encryptedBase64) throws Exception {
		byte[] result;
		byte[] encMessage = Base64.decode(encryptedBase64, Base64.DEFAULT);
		result = StringUtils.decryptAES(key, encMessage);

		return new String(result, "UTF-8");

	}

	public static byte[] decryptAES(String key, byte[] message) throws Exception {

		// Key bytes use the platform default charset, which is UTF-8 on Android.
		byte[] raw = key.getBytes();

		final byte[] IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		AlgorithmParameterSpec ivSpec = new IvParameterSpec(IV);

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// Without padding, the message length must be a multiple of 16 or doFinal throws, and the
		// last block's fill bytes stay in the result.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		byte[] decrypted = cipher.doFinal(message);

		return decrypted;
	}

}
