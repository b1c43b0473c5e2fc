package com.evrovan.plus.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for values the plus library keeps in its preferences; the cipher text
 * is Base64 without line breaks. Both methods give null when the input cannot be handled.
 */
public class AesUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "plus.uuid.store1".getBytes(UTF8);
    private static final byte[] IV = "plus.uuid.iv0001".getBytes(UTF8);

    public static String encryptAES(String plain) {
        return encrypt(plain, KEY, IV);
    }

    public static String decryptAES(String encrypted) {
        return decrypt(encrypted, KEY, IV);
    }

    /** encryptAES with the caller's own key and IV (16 bytes each). */
    public static String encrypt(String plain, byte[] key, byte[] iv) {
        if (plain == null) {
            return null;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** decryptAES with the caller's own key and IV. */
    public static String decrypt(String encrypted, byte[] key, byte[] iv) {
        if (encrypted == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
