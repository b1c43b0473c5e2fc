package com.tencent.qqpinyin.util;

/**
 * Text forms of byte data: Base64 (as UTF-8 text or raw bytes) and hexadecimal.
 */
public final class BytesUtil {

    private BytesUtil() {
    }

    /** Base64 text decoded and read as UTF-8. */
    public static String decode(String text) {
        return Base64.decodeString(text);
    }

    public static String decodeText(String text) {
        return Base64.decodeString(text);
    }

    public static byte[] decodeBytes(String text) {
        return Base64.decode(text);
    }

    public static String toBase64(byte[] data) {
        return Base64.encode(data);
    }

    public static String bytesToHex(byte[] data) {
        return HexCodec.toHexString(data);
    }
}
