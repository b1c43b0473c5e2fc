/*
 * Turns a URL-style escaped string into raw bytes; decode walks the string once and uses hexToInt
 * to read each %XX escape.
 */
package com.tencent.qqpinyin.util;

import java.io.ByteArrayOutputStream;

public class Decode {
    /**
     * Decodes %XX escapes and '+' (as space) into raw bytes.
     */
    public static byte[] decode(String in) {
        int precent = in.indexOf('%');
        int plus = in.indexOf('+');
        byte[] ret = null;

        // Only strings with a '%' or '+' are scanned; any other string goes straight to getBytes
        // with the platform default charset.
        if ((precent != -1) || (plus != -1)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = 0;
            while (i < in.length()) {
                char c = in.charAt(i);
                if (c == '%') {
                    // A '%' needs two more characters after it, so a trailing "%4" throws here.
                    if ((i + 2) < in.length()) {
                        int a = hexToInt(in.charAt(i + 1));
                        int b = hexToInt(in.charAt(i + 2));
                        if ((a == -1) || (b == -1)) {
                            throw new IllegalArgumentException(
                                    "Invalid % sequence " + in.substring(i, i + 3)
                                            + " at "
                                            + i);
                        } else {
                            // The first digit is shifted four bits, so "%2B" gives 2*16+11 = 43.
                            baos.write((byte) ((a << 4) + b));
                            i += 3;
                            if (i >= in.length()) {
                                break;
                            }

                            continue;
                        }
                    } else {
                        throw new IllegalArgumentException(
                                "Incomplete % sequence at: " + i);
                    }
                }

                if (c == '+') {
                    c = ' ';
                }
                // Every other character is written as its low eight bits.
                baos.write((byte) c);
                i++;
            }
            ret = baos.toByteArray();
        } else {
            ret = in.getBytes();
        }
        return ret;
    }

    /**
     * Gives 0 to 15 for a hex digit in either case, or -1 otherwise; 'c' gives 0x63-0x61+10 = 12.
     */
    private static int hexToInt(char c) {
        int ret = -1;
        if (('0' <= c) && (c <= '9')) {
            ret = c - 0x30;
        } else if (('a' <= c) && (c <= 'f')) {
            ret = c - 0x61 + 10;
        } else if (('A' <= c) && (c <= 'F')) {
            ret = c - 0x41 + 10;
        }
        return ret;

    }
}
