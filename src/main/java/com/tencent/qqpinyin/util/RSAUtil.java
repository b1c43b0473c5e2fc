package com.tencent.qqpinyin.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具类。提供加密，解密，生成密钥对等方法。
 */
public class RSAUtil {

	/**
	 * * 生成密钥对 *
	 * 
	 * @return KeyPair
	 */
	public static KeyPair getRSAKeyPare() {
		KeyPair keyPair = null;
		try {
			// If no RSA provider is present, the error is printed and null is returned.
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
			// With a 2048-bit key and PKCS#1 padding, one encrypt call takes at most 256 - 11 = 245
			// bytes.
			keyPairGen.initialize(2048);
			keyPair = keyPairGen.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyPair;
	}

	/**
	 * 由公钥表示的大整数和指数生成 RSA 公钥。
	 * 
	 * @param publicExponent
	 *            指定 RSA 公钥的指数。
	 * @param modulus
	 *            指定 RSA 公钥的模数。
	 */
	public static RSAPublicKey getPublicKey(String publicExponent, String modulus) {
		RSAPublicKey publicKey = null;
		try {
			// Both strings are parsed as decimal. Note that the modulus is the second parameter. A
			// bad number or an invalid key spec is caught and gives null.
			BigInteger mod = new BigInteger(modulus);
			BigInteger pubExp = new BigInteger(publicExponent);
			publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mod, pubExp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * 由私钥表示的大整数和指数生成 RSA 私钥。
	 * 
	 * @param privateExponent
	 *            指定 RSA 私钥的指数。
	 * @param modulus
	 *            指定 RSA 私钥的模数。
	 */

	public static RSAPrivateKey getPrivateKey(String privateExponent, String modulus) {
		RSAPrivateKey privateKey = null;
		try {
			BigInteger mod = new BigInteger(modulus);
			BigInteger priExp = new BigInteger(privateExponent);
			privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(mod, priExp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return privateKey;
	}

	/**
	 * 将原始字节加密。
	 * 
	 * @param publicKey
	 *            RSA公钥
	 * @param bytes
	 *            等待加密的原始字节
	 */
	public static byte[] encrypt(RSAPublicKey publicKey, byte[] bytes) {
		if (publicKey != null) {
			try {
				// The input must fit one block, at most the key length in bytes minus 11. Longer
				// input throws, and the exception is caught here, returning null.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);		
				return cipher.doFinal(bytes);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将原始字节解密。
	 * 
	 * @param privateKey
	 *            RSA私钥
	 * @param bytes
	 *            等待解密的原始字节
	 * @return
	 */
	public static byte[] decrypt(RSAPrivateKey privateKey, byte[] bytes) {
		if (privateKey != null) {
			try {
				// A null key, a wrong key or bad padding gives null rather than an exception.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);		
				return cipher.doFinal(bytes);			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
