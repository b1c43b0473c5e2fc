package com.evrovan.encryptwall;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The steps of the encrypted-URL protocol: raw deflate, AES (CBC, PKCS5 padding), RSA (PKCS#1)
 * with a PUBLICKEYBLOB key, and Base64 without line breaks. Each step gives null instead of
 * throwing when it fails.
 */
public class CryptoUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void fillRandom(byte[] bytes) {
        if (bytes != null) {
            RANDOM.nextBytes(bytes);
        }
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Raw deflate (no zlib header or trailer). */
    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Inflates raw deflate data that holds size bytes; null if it does not. */
    public static byte[] decompress(byte[] data, int size) {
        if (data == null || size < 0) {
            return null;
        }
        Inflater inflater = new Inflater(true);
        try {
            inflater.setInput(data);
            // The size comes from the peer, so the output grows as data arrives rather than being
            // allocated up front.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (out.size() < size && !inflater.finished()) {
                int n = inflater.inflate(buffer, 0, Math.min(buffer.length, size - out.size()));
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return out.size() == size ? out.toByteArray() : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** Encrypts with the RSA public key given as a PUBLICKEYBLOB (see PublicKeyLoader). */
    public static byte[] rsaEncrypt(byte[] data, byte[] keyBlob) {
        if (data == null || keyBlob == null) {
            return null;
        }
        PublicKey key = PublicKeyLoader.loadPublicKey(keyBlob);
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** The bytes from start up to, not including, end; null for a range outside data. */
    public static byte[] subBytes(byte[] data, int start, int end) {
        if (data == null || start < 0 || end > data.length || start > end) {
            return null;
        }
        byte[] result = new byte[end - start];
        System.arraycopy(data, start, result, 0, result.length);
        return result;
    }
}
