/*
 * Encrypts a string to Base64 text and decrypts such text back. Every call builds a fresh Cipher
 * and a fresh key from a SecretKeyFactory with a DESKeySpec, so no cipher state is shared between
 * calls.
 */
package com.tencent.qqpinyin.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {


	private static Cipher newCipher() throws Exception {
		return Cipher.getInstance(getAlgorithm());
	}

	private static SecretKey newKey() throws Exception {

		// 获取密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(getAlgorithm());
		DESKeySpec keySpec = new DESKeySpec("".getBytes());
		// 生成密钥对象
		SecretKey secretKey = keyFactory.generateSecret(keySpec);
		return secretKey;
	}

	public static String encryptDes(String srcData) throws Exception {

		Cipher cipher = newCipher();
		cipher.init(Cipher.ENCRYPT_MODE, newKey());
		// Both directions use the platform default charset for the text, so the encrypting and
		// decrypting sides must agree on it.
		byte[] encryptData = cipher.doFinal(srcData.getBytes());

		return new String(Base64.encode(encryptData));
	}

	public static String decryptDes(String crypData) throws Exception {
		Cipher cipher = newCipher();
		cipher.init(Cipher.DECRYPT_MODE, newKey());
		byte[] decryptData = cipher.doFinal(Base64.decode(crypData));

		return new String(decryptData);
	}

	public static String getAlgorithm() throws Exception {

		String algorithm = "" + "" + "";
		return algorithm;
	}

}
