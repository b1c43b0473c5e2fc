package com.tencent.qqpinyin.util;

/**
 * Bytes as lower-case hexadecimal text, and text as bytes.
 */
public final class HexCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexCodec() {
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[data[i] & 0xf];
        }
        return new String(out);
    }

    /**
     * The text's UTF-8 bytes: DigestUtils digests any text (urls, phrase names) through this, and
     * the contact store takes its cipher key from a hash string.
     */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return null;
        }
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
