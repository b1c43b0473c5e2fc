/*
 * Hashes, deflates, Base64-encodes and symmetrically encrypts or decrypts byte data, with hex text
 * carrying the ciphertext in the string variants. Each cipher method uses the key string's bytes
 * as the key material, builds a Cipher from getAlgorithm and getTransformation, and runs one
 * doFinal. The output of encryptHex feeds decryptHex through toHex and fromHex. The encrypt
 * methods let exceptions escape, while hashHex, decryptHex and decrypt turn any failure into null.
 */
package com.tencent.qqpinyin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	/**
	 * Returns the digest as lowercase hex, or null when any step throws.
	 */
	public static String hashHex(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.update(data);
			String s = toHex(md.digest());

			return s.toLowerCase();
		} catch (Exception e) {
		}

		return null;
	}

	public static byte[] compress(byte[] bytes) {

		return deflate(bytes);
	}

	/**
	 * Drains the Deflater in 1024-byte chunks into a stream sized to the input. If an exception
	 * occurs, the input array itself is returned uncompressed.
	 */
	public static byte[] deflate(byte[] bytes) {

		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(bytes);
		compresser.finish();

		ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
		try {
			byte[] buf = new byte[1024];
			// The finish() call above is what lets finished() become true once all input is
			// flushed; without it this loop would not end.
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			/* 获取压缩过的数据 */
			bytes = bos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// end() frees the Deflater's native memory, and the object cannot be used afterwards.
		compresser.end();

		return bytes;
	}

	public static String bytesToText(byte[] bytes) {

		return new String (Base64.encode(bytes));
	}

	/**
	 * The key's UTF-8 bytes are used as the key material as they are, so their length must suit
	 * the cipher or init throws.
	 */
	public static byte[] encrypt(byte[] input, String key) throws Exception {

		byte[] fileRaw = key.getBytes("UTF-8");
		SecretKeySpec skeySpec = new SecretKeySpec(fileRaw, getAlgorithm());
		Cipher cipher = Cipher.getInstance(getTransformation());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(input);

		return encrypted;
	}

	public static String encryptHex(String input, String key) throws Exception {

		byte[] fileRaw = key.getBytes("UTF-8");
		SecretKeySpec skeySpec = new SecretKeySpec(fileRaw, getAlgorithm());
		Cipher cipher = Cipher.getInstance(getTransformation());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// The plaintext is encoded with the platform default charset here, while the key uses
		// UTF-8.
		byte[] encrypted = cipher.doFinal(input.getBytes());
		return toHex(encrypted).toLowerCase();
	}

	public static String decryptHex(String input, String key) throws Exception {

		byte[] fileRaw;
		SecretKeySpec skeySpec;
		Cipher cipher;
		byte[] encrypted;
		try {
			fileRaw = key.getBytes("UTF-8");
			skeySpec = new SecretKeySpec(fileRaw, getAlgorithm());
			cipher = Cipher.getInstance(getTransformation());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			encrypted = fromHex(input.getBytes());
		} catch (Exception e) {
			return null;
		}

		byte[] decrypted;
		try {
			decrypted = cipher.doFinal(encrypted);
			// The plaintext is decoded with the default charset, re-encoded, and then read as
			// UTF-8.
			return new String(new String(decrypted).getBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}

	}

	public static String decrypt(byte[] encrypted, String key) throws Exception {

		byte[] fileRaw;
		SecretKeySpec skeySpec;
		Cipher cipher;
		byte[] encData;

		try {
			fileRaw = key.getBytes("");
			skeySpec = new SecretKeySpec(fileRaw, getAlgorithm());
			cipher = Cipher.getInstance(getTransformation());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			// The ciphertext arrives as hex digits in ASCII bytes, two digits per real byte, not
			// as raw bytes.
			encData = fromHex(encrypted);
		} catch (Exception e) {
			return null;
		}

		byte[] decrypted;
		try {
			decrypted = cipher.doFinal(encData);
			return new String(new String(decrypted).getBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static String getTransformation() throws Exception {
		return "" + "" + "" + "KCS5Padding";
	}

	private static String getAlgorithm() throws Exception {

		String algorithm = "" + "" + "";
		return algorithm;
	}

	private static String toHex(byte[] buf) {
		String result = "";
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps negative bytes to 0..255, and a single digit gets a leading
			// zero, so byte 10 gives 0A and byte -1 gives FF.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				result += '0';
				result += hex;
			} else {
				result += hex;
			}

		}

		return result.toUpperCase();
	}

	private static byte[] fromHex(byte[] buf) {
		if (buf.length % 2 != 0) { throw new IllegalArgumentException("length is not even"); }

		byte[] buffer = new byte[buf.length / 2];
		for (int i = 0; i < buf.length; i += 2) {
			String strHex = new String(buf, i, 2);
			// Each two-character pair becomes one byte: 7f gives 127, and FF gives 255, which
			// casts to -1. A non-hex pair throws NumberFormatException.
			int c = Integer.parseInt(strHex, 16);
			buffer[i / 2] = (byte) c;
		}

		return buffer;
	}
}
