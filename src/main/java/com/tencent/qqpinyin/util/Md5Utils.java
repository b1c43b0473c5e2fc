/*
 * Computes the MD5 digest of a stream by reading it in 4096-byte chunks, then returns the digest
 * hex-encoded through BytesUtil.
 */
package com.tencent.qqpinyin.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
	
	/**
	 * A missing algorithm is rethrown as an unchecked IllegalArgumentException, so callers do not
	 * need to declare NoSuchAlgorithmException.
	 */
	private static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String md5Hex(InputStream data) throws IOException {
        MessageDigest digest = getMessageDigest("MD5");
        byte[] buffer = new byte[4096];
        int read = data.read(buffer, 0, 4096);

        // Reads until read returns -1 at end of stream; the stream is not closed here, so the
        // caller owns it.
        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, 4096);
        }

        return BytesUtil.bytesToHex(digest.digest());
	}
}
