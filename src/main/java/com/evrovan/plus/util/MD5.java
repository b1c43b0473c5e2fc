package com.evrovan.plus.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {

    /** The MD5 of the UTF-8 bytes as 32 lower-case hex digits; null for null input. */
    public static String hexdigest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
