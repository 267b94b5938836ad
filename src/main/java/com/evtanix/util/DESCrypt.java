/*
 * Decrypts DES data with a key given as a string and provides Base64 helpers for the text form.
 * The key's platform-default bytes feed a DESKeySpec, which reads the first 8 bytes and throws
 * InvalidKeyException when fewer than 8 are given. Every decrypt call rebuilds the key and cipher,
 * so an instance keeps no cipher state between calls.
 */
package com.evtanix.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

public class DESCrypt {
	private byte[] key;

	public DESCrypt(String key) {
		this.key = key.getBytes();
	}

	public byte[] decrypt(byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory sf = SecretKeyFactory.getInstance("DES");
		SecretKey abc = sf.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, abc, sr);
		return cipher.doFinal(data);
	}

	public String decrypt(String string) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Expects Base64 text in DEFAULT mode. The decrypted bytes become a String in the platform
		// default charset, and a null input makes decrypt fail on a null array.
		byte[] bt = decodeBase64(string);
		return new String(decrypt(bt));
	}

	/**
	 * 将base64编码后的字符串解码成原始数据
	 * 
	 * @param string
	 * @return 解码后的原始数据
	 */
    public static byte[] decodeBase64(String string) {
        return string == null ? null : Base64.decode(string, Base64.DEFAULT);
    }

	/**
	 * 将数据简单的base64编码成字符串
	 * 
	 * @param data
	 * @return 编码后的字符串
	 */
	public static String encodeBase64(byte[] data) {
		// NO_WRAP keeps the output on one line with no trailing newline. Null passes through as
		// null, as in both decode helpers.
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}
	
	public static byte[] decodeBase64NoWrap(String string) {
		return string == null ? null : Base64.decode(string, Base64.NO_WRAP);
	}
	
}
