/*
 * Covers both directions of the URL encryption. encode must seal the caller's AES key and IV under
 * an RSA public key given as a little-endian key blob. decode must turn a Base64 AES answer,
 * holding a length prefix and deflated text, back into that text. The response and blob helpers
 * build those inputs in the layouts the decoder and the key loader read.
 */
package com.evrovan.encryptwall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SogouUrlEncryptTest {

    /**
     * A 32-byte key and a 16-byte IV are shared by every test, so an answer built with them can be
     * opened by decode.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes(Charset.forName("UTF-8"));
    private static final byte[] IV = "fedcba9876543210".getBytes(Charset.forName("UTF-8"));

    /** A server answer: AES over the 4-byte big-endian length and the deflated text, in Base64. */
    private static byte[] response(byte[] text, int declaredLength) {
        byte[] deflated = CryptoUtil.compress(text);
        byte[] packed = new byte[4 + deflated.length];
        // The length goes out most significant byte first, so 30 becomes 0, 0, 0, 30. The
        // rejection test changes only this number, to 35, while the deflated text stays the same.
        packed[0] = (byte) (declaredLength >>> 24);
        packed[1] = (byte) (declaredLength >>> 16);
        packed[2] = (byte) (declaredLength >>> 8);
        packed[3] = (byte) declaredLength;
        System.arraycopy(deflated, 0, packed, 4, deflated.length);
        return CryptoUtil.encode(CryptoUtil.encrypt(packed, KEY, IV)).getBytes(Charset.forName("UTF-8"));
    }

    /** A PUBLICKEYBLOB for key, as PublicKeyLoader reads it: little-endian fields and modulus. */
    private static byte[] blob(RSAPublicKey key) {
        byte[] modulus = key.getModulus().toByteArray();
        // For a 2048-bit modulus, size is 256, so the buffer holds a 20-byte header and 256
        // modulus bytes.
        int size = key.getModulus().bitLength() / 8;
        ByteBuffer blob = ByteBuffer.allocate(20 + size).order(ByteOrder.LITTLE_ENDIAN);
        blob.put((byte) 6).put((byte) 2).putShort((short) 0).putInt(0xA400)
                .put("RSA1".getBytes(Charset.forName("US-ASCII"))).putInt(size * 8)
                .putInt(key.getPublicExponent().intValue());
        // toByteArray is big-endian and may begin with a sign byte. Reading the last size bytes
        // backwards writes the modulus least significant byte first and leaves any sign byte out.
        for (int i = 1; i <= size; i++) {
            blob.put(modulus[modulus.length - i]);
        }
        return blob.array();
    }

    @Test
    public void sendsTheCallersKeyAndIvWithAPayloadSealedUnderThem() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String request = new SogouUrlEncrypt().encode("/asr", null, null, KEY, IV, blob((RSAPublicKey) pair.getPublic()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String[] fields = request.split("&");
        // substring(2) skips each field's two leading characters before its Base64 text.
        // Decrypting with the private key shows the field carries the key sealed under the blob's
        // public key.
        assertArrayEquals(KEY, rsa.doFinal(Base64.getDecoder().decode(fields[1].substring(2))));
        assertArrayEquals(IV, rsa.doFinal(Base64.getDecoder().decode(fields[2].substring(2))));
    }

    @Test
    public void aBadKeyBlobGivesNoKeyAlsoWhenPassedAgain() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        assertNotNull(PublicKeyLoader.loadPublicKey(blob((RSAPublicKey) pair.getPublic())));
        byte[] bad = {6, 2, 0, 0};
        // Four bytes hold less than the 20-byte header. The second call checks that the failure
        // repeats rather than a key coming back on a retry.
        assertNull(PublicKeyLoader.loadPublicKey(bad));
        assertNull(PublicKeyLoader.loadPublicKey(bad));
    }

    @Test
    public void decodesAnAnswerSealedWithTheRequestKey() {
        byte[] text = "{\"trans_result\":\"hello world\"}".getBytes(Charset.forName("UTF-8"));
        assertArrayEquals(text, new SogouUrlEncrypt().decode(response(text, text.length), KEY, IV));
    }

    @Test
    public void rejectsAnotherKeyOrAWrongLength() {
        byte[] text = "{\"trans_result\":\"hello world\"}".getBytes(Charset.forName("UTF-8"));
        byte[] otherKey = Arrays.copyOf(KEY, KEY.length);
        otherKey[0] ^= 1;
        // Flipping one bit of the key must make decode give null rather than wrong bytes, and so
        // must declaring 35 bytes for the 30-byte text.
        assertNull(new SogouUrlEncrypt().decode(response(text, text.length), otherKey, IV));
        assertNull(new SogouUrlEncrypt().decode(response(text, text.length + 5), KEY, IV));
    }
}
