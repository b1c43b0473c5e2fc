package com.tencent.qqpinyin.util;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 2045 alphabet, no line breaks on output; line breaks and blanks in the
 * input are skipped) for byte arrays and UTF-8 text.
 */
public final class Base64 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64() {
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /** Decodes the text and reads the bytes as UTF-8. */
    public static String decodeString(String text) {
        byte[] bytes = decode(text);
        return bytes == null ? null : new String(bytes, UTF_8);
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
