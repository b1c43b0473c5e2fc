/*
 * Copies a slice of a byte array into a new array.
 */
package com.tencent.qqpinyin.report.sogou;

public class ByteUtils
{
    private static int counter = 0;
    
    public static byte[] copyRange(final byte[] array, final int n, final int n2) {
        if (n2 < n || n < 0 || array == null) {
            return null;
        }
        // The end index is clamped to the source length, so for a 5-byte array with n=1 and n2=9
        // the result holds four bytes, taken from indices 1 to 4.
        final byte[] array2 = new byte[Math.min(n2, array.length) - n];
        for (int i = 0; i < array2.length; ++i) {
            array2[i] = array[i + n];
        }
        return array2;
    }
}
