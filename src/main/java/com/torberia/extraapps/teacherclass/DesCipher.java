/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as lowercase hex text. Both
 * methods build a key from the key string's bytes, get a "DES" cipher and run it once. encrypt
 * hex-encodes the cipher output, and decrypt parses the hex pairs back to bytes first. The
 * activity uses encrypt to prepare account fields for its query URLs.
 */
package com.torberia.extraapps.teacherclass;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

// 以下是几种加密方法
public class DesCipher {
	/**
	 * 无论是加密还是解密都用这个key
	 */
	public static final String DEFAULT_KEY = "YOUR_DES_KEY";

	/**
	 * 加密
	 */
	public static String encrypt(String message, String key)
			throws InvalidKeySpecException, InvalidKeyException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {

		java.security.Key deskey = null;
		javax.crypto.Cipher c = null;
		byte[] src = null;
		StringBuffer temp = new StringBuffer();
		// DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException if there
		// are fewer.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			c = javax.crypto.Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		deskey = keyFactory.generateSecret(desKeySpec);
		c.init(javax.crypto.Cipher.ENCRYPT_MODE, deskey);

		src = c.doFinal(message.getBytes());
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF maps a negative byte into 0..255. A single-digit result gets a
			// leading zero, so each byte always becomes two characters: byte -1 gives "ff", and
			// byte 10 gives "a", which is padded to "0a".
			String temp1 = Integer.toHexString((int) src[i] & 0xFF);
			if (temp1.length() == 1) {
				temp.append("0" + temp1);
			} else {
				temp.append(temp1);
			}
		}
		return temp.toString();
	}

	/**
	 * 解密
	 */
	public static String decrypt(String encryptMessage, String key)
			throws InvalidKeyException, InvalidKeySpecException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		java.security.Key deskey = null;
		Cipher c = null;

		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			c = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		deskey = keyFactory.generateSecret(desKeySpec);
		c.init(Cipher.DECRYPT_MODE, deskey);

		// The input must be even-length hex, with each two characters becoming one byte: "0aff"
		// gives {10, -1}. An odd length makes the last substring run past the end and throw.
		byte[] src2 = new byte[encryptMessage.length() / 2];
		int len = encryptMessage.length();
		for (int i = 0; i < len; i = i + 2) {
			String sTemp = encryptMessage.substring(i, i + 2);
			src2[i / 2] = (byte) Integer.parseInt(sTemp, 16);
		}

		// Both directions turn text into bytes, and bytes back into text, with the platform
		// default charset.
		return new String(c.doFinal(src2));

	}
}
