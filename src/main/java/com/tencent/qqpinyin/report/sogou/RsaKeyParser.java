/*
 * Turns a public key blob, in the layout named on parsePublicKey, into a java.security PublicKey.
 * It reads header fields through a DataInputStream and checks each one against an expected value.
 * It then reads the bit length, exponent and modulus and passes them to the RSA KeyFactory.
 */
package com.tencent.qqpinyin.report.sogou;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class RsaKeyParser {
	/**
	 * Holds the bit length from the most recently parsed blob.
	 */
	private static int keySize = 0;
	
	/**
	 * Parses a public key. The key must be in the Microsoft
	 * PublicKeyBlob format.
	 *
	 * @param wrappedBytes the bytes of the key
	 * @return The RSA public key, or null if it could not be parsed
	 */
	public static PublicKey parsePublicKey(byte[] wrappedBytes) {
		// Any failure (a failed check, a short read or a rejected key spec) ends in the empty
		// catch, so the method returns null.
		PublicKey key = null;
		DataInputStream dis = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(wrappedBytes);
			dis = new DataInputStream(bis);

			// Read PublicKeyBlob
			if (dis.readByte() != 0x06) throw new Exception("This is not a public key");
			if (dis.readByte() != 0x02) throw new Exception("Invalid version");
			if (dis.readShort() != 0) throw new Exception("Invalid reserved field");

			int keyAlgo = 0;
			for (int i = 0; i < 4; ++i) {
				// These four bytes are read little-endian, with byte i weighted by 256^i, so 00 A4
				// 00 00 gives 0xa400.
				keyAlgo += dis.readUnsignedByte() * (int) Math.pow(256, i);
			}
			if (keyAlgo != 0xa400 && keyAlgo != 0x2400) throw new Exception("Not RSA key");

			// Read RSAPubKey
			StringBuffer sb = new StringBuffer(4);
			for (int i = 1; i <= 4; ++i) {
				sb.append((char) dis.readByte());
			}
			if (!sb.toString().equals("RSA1")) {
				throw new Exception("Not RSA public key");
			}
			int bitlen = 0;
			for (int i = 0; i < 4; ++i) {
				// Same little-endian read. For example, 00 04 00 00 gives 1024 bits, which makes
				// the modulus below 128 bytes.
				bitlen += dis.readUnsignedByte() * (int) Math.pow(256, i);
			}
			int pubexp = 0;
			for (int i = 0; i < 4; ++i) {
				// Likewise 01 00 01 00 gives 65537.
				pubexp += dis.readUnsignedByte() * (int) Math.pow(256, i);
			}
			keySize = bitlen;
			// A bit length that is not a multiple of 8 is rounded down.
			byte[] modulus = new byte[bitlen / 8];
			if (dis.read(modulus) != bitlen / 8) {
				throw new Exception("Modulus too short");
			}
			// The blob stores the modulus low byte first, but BigInteger expects the high byte
			// first. Signum 1 keeps the value positive even when its top bit is set.
			reverseBytes(modulus);
			RSAPublicKeySpec pubks =
				new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(pubexp));
			key = KeyFactory.getInstance("RSA").generatePublic(pubks);
		} catch (Exception e) {
		} finally {
			try {
				// If the stream was never created, this throws, and the inner catch absorbs the
				// exception.
				dis.close();
			} catch (Exception e) {
			}
		}
		return key;
	}

	/**
	 * Reverse array elements.
	 */
	private static void reverseBytes(byte[] bytes) {
		int len = bytes.length;
		// Swaps mirrored pairs up to the middle; with an odd length the centre byte stays in
		// place.
		for (int i = 0; i < len / 2; ++i) {
			byte c = bytes[i];
			bytes[i] = bytes[len-i-1];
			bytes[len-i-1] = c;
		}
	}

}
