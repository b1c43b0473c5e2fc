/*
 * Parses an RSA public key from a little-endian binary blob. The blob holds a fixed four-byte
 * header, a four-byte magic value, the text RSA1, the bit length, the public exponent, and then
 * the modulus with its bytes in reverse order. Any mismatch, short read or exception yields null.
 * The last key built is kept in static fields and returned again only when the very same array
 * object is passed.
 */
package com.evrovan.encryptwall;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class PublicKeyLoader {

    // 添加缓存，默认不会改变
    private static PublicKey cachedKey;
    private static byte[] cachedBytes;
    public static PublicKey loadPublicKey(byte[] data) {
        // The comparison is by reference, so an equal copy of the bytes is parsed again.
        if (cachedKey != null && data == cachedBytes) {
            return cachedKey;
        }

        ByteArrayInputStream stream = null;
        DataInputStream dis = null;
        try {
            stream = new ByteArrayInputStream(data);
            dis = new DataInputStream(stream);

            byte bType = dis.readByte();
            byte d0 = dis.readByte();
            short d1 = dis.readShort();

            if(bType != 0x06 || d0 != 0x02 || d1 != 0x0000) {
                return null;
            }

            int magic = 0;
            // Four unsigned bytes are read least significant first; for example, 00 A4 00 00 gives
            // 0xA400.
            for(int i=0; i<4; ++i) {
                magic += dis.readUnsignedByte() * (int) Math.pow(256, i);
            }
            if(magic != 0xA400 && magic != 0x2400) {
                return null;
            }

            StringBuffer sb = new StringBuffer(4);
            for(int i=1; i <= 4; ++i) {
                byte c = (byte) dis.readByte();
                sb.append((char)c);
            }

            String sig = sb.toString();
            if(!sig.equals("RSA1")) {
                return null;
            }

            int bitlen = 0;
            for(int i=0; i<4; ++i) {
                // Same little-endian read. Bytes 00 08 00 00 give 2048, so the modulus below must
                // be 256 bytes.
                bitlen += dis.readUnsignedByte() * (int) Math.pow(256, i);
            }

            int publicExponent = 0;
            for(int i=0; i<4; ++i) {
                publicExponent += dis.readUnsignedByte() * (int) Math.pow(256, i);
            }

            byte[] key = new byte[bitlen / 8];
            // If a single read returns fewer than bitlen / 8 bytes, the blob is rejected.
            if(dis.read(key) != bitlen / 8) {
                return null;
            }
            // The modulus is stored least significant byte first, while BigInteger expects
            // big-endian order, hence the reversal.
            reverseBytes(key);

            // Signum 1 keeps the modulus positive even when its top bit is set.
            BigInteger bigKey = new BigInteger(1, key);
            RSAPublicKeySpec rsaps = new RSAPublicKeySpec(bigKey, BigInteger.valueOf(publicExponent));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            cachedKey = factory.generatePublic(rsaps);
            // The cache is updated only on success. A failed parse leaves the previous key cached.
            cachedBytes = data;

            return cachedKey;
        } catch(Exception e) {
        } finally {
            // Errors while closing are ignored; both streams are in-memory.
            try {
                if (dis != null) {
                    dis.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch(Exception e) {

            }
        }
        return null;
    }

    private static void reverseBytes(byte key[]) {
        // Swaps bytes in place from both ends; for an odd length, the middle byte stays put.
        int dwSize = key.length;
        int midSize = dwSize / 2;

        for(int i=0; i<midSize; ++i) {
            byte tmp = key[i];
            key[i] = key[dwSize - i - 1];
            key[dwSize - i - 1] = tmp;
        }
    }
}
