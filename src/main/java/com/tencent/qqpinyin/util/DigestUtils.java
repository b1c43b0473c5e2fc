/*
 * Computes MD5 digests of bytes, strings and streams, returning raw bytes or hex through HexCodec.
 * Every public path gets a new MessageDigest from getDefaultDigest, and streams are fed through
 * updateDigest before digest() is taken.
 */
package com.tencent.qqpinyin.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

	private static byte[] computeDigest(MessageDigest messageDigest, InputStream is) throws IOException {
		return updateDigest(messageDigest, is).digest();
	}
		
	public static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm becomes an unchecked exception, so callers need no try block.
			throw new IllegalArgumentException(e);
		}
	}
		
	public static MessageDigest getDefaultDigest() {
		return getDigest("MD5");
	}
	
	
	public static byte[] digestBytes(byte[] b) {
		return getDefaultDigest().digest(b);
	}
	
	public static byte[] digestInputStream(InputStream is) throws IOException {
		return computeDigest(getDefaultDigest(), is);
	}
	
	public static byte[] digestString(String s) {
		// Hashes the bytes that HexCodec.toBytes yields for the string.
		return digestBytes(HexCodec.toBytes(s));
	}
	
	public static String digestHexStream(InputStream is) throws IOException {
		return HexCodec.toHexString(digestInputStream(is));
	}
	
	public static String digestHexString(String s) {
		return HexCodec.toHexString(digestString(s));
	}

	
	/** MD5 of the bytes, as hex. */
	public static String digest(byte[] b) {
		return HexCodec.toHexString(digestBytes(b));
	}

	/** MD5 of the file at the path, as hex; "" when there is no such file. */
	public static String digest(String filePath) {
		return Md5HexUtil.fileMd5(filePath);
	}

	public static  MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {

		final byte[] buffer = new byte[4096];
		// Reads 4096 bytes at a time until read returns -1; a zero-length read simply loops again.
		// The stream is left open for the caller to close.
		int read = data.read(buffer, 0, 4096);
		
		while (read > -1) {
			digest.update(buffer, 0, read);
			read = data.read(buffer, 0, 4096);
		}

		return digest;
	}
}
