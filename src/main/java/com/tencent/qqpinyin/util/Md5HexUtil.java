/*
 * Computes MD5 digests of byte arrays, strings and files and renders them as 32-character hex
 * strings. md5 and fileMd5(String) build the hex with Integer.toHexString and manual zero padding
 * and return uppercase by default. fileMd5(File) and md5Text use the HEX_DIGITS table through
 * toHex and return lowercase. The first pair catch exceptions internally, while the other two
 * propagate NoSuchAlgorithmException and, for files, IOException.
 */
package com.tencent.qqpinyin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5HexUtil {

    /**
     * Sets the read chunk size for fileMd5(File); fileMd5(String) allocates its own 1024-byte
     * array instead.
     */
    private static int bufferSize = 1024;

    public static String md5(byte[] value) {
        return md5(value, true);
    }

    public static String md5(byte[] value, boolean toUpper) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(value);
        } catch (Exception e) {
        }

        try {
            byte[] md5byte = md5.digest();
            StringBuffer result = new StringBuffer();

            for (int i = 0; i < md5byte.length; i++) {
                // A byte below 0x10 yields a single hex digit, so '0' is prepended to keep two
                // characters per byte; 0x0a becomes "0a", not "a".
                if (Integer.toHexString((int) (0xFF & md5byte[i])).length() == 1) {
                    result.append("0");
                    result.append(Integer.toHexString((int) (0xFF & md5byte[i])));

                } else {
                    result.append(Integer.toHexString((int) (0xFF & md5byte[i])));
                }
            }
            // toUpper changes only the letters a-f. The single-argument overload passes true.
            if (toUpper) {
                return result.toString().toUpperCase();
            } else {
                return result.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String fileMd5(String filePath) {
        File f = new File(filePath);
        // A missing file returns "" without hashing.
        if (f.exists()) {
            MessageDigest md5 = null;
            try {
                byte length[] = new byte[1024];
                try {
                    InputStream s = new FileInputStream(filePath);
                    md5 = MessageDigest.getInstance("MD5");
                    md5.reset();
                    int l = -1;
                    // Only the l bytes actually read are fed to the digest, so a short final chunk
                    // adds no stale bytes left in the buffer.
                    while ((l = s.read(length)) > 0) {
                        md5.update(length, 0, l);
                    }
                    s.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] md5byte = md5.digest();
                StringBuffer result = new StringBuffer();
                for (int i = 0; i < md5byte.length; i++) {
                    if (Integer.toHexString((int) (0xFF & md5byte[i])).length() == 1) {
                        result.append("0");
                        result.append(Integer.toHexString((int) (0xFF & md5byte[i])));

                    } else {
                        result.append(Integer.toHexString((int) (0xFF & md5byte[i])));
                    }
                }

                // This overload always returns uppercase and offers no lowercase option.
                return result.toString().toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";

    }

    /**
     * These digits are lowercase, so toHex output is lowercase, unlike md5's uppercase default.
     */
    protected static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHex(byte[] buffer) {
        return toHex(buffer, 0, buffer.length);
    }

    private static String toHex(byte buffer[], int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(buffer[i], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking with 0xf0 before the shift avoids sign extension for negative bytes. For byte
        // 0xA7, the high index is 10 ('a') and the low index is 7, producing "a7".
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        sb.append(c0);
        sb.append(c1);
    }

    public static String fileMd5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = null;
        InputStream in = null;
        try {
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
                return toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            }
        } finally {
            // Runs on every exit, including rethrown exceptions, so the stream always reaches
            // closeQuietly.
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * 计算内容的MD5
     */
    public static String md5Text(String texts) throws NoSuchAlgorithmException {
        MessageDigest digest = null;
        digest = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        digest.update(texts.getBytes());
        return toHex(digest.digest());
    }
}
