/*
 * Converts numbers and dotted IPv4 text into little-endian byte arrays, copies and fills byte
 * arrays, and builds random digit strings. Every method is static and keeps no state, and the copy
 * overloads all end in one System.arraycopy call.
 */
package com.tencent.qqpinyin.util;

import java.util.Random;

public class ByteUtil {

    public static void CopyBytes(byte[] dest, int doff, byte[] src) {
        CopyBytes(dest, doff, src, 0, src.length);
    }
    
    /**
     * Throws IndexOutOfBoundsException when either range runs past its array; overlapping ranges
     * in one array copy as if through a temporary buffer.
     */
    public static void CopyBytes(byte[] dest, int doff, byte[] src, int soff, int len) {
        System.arraycopy(src, soff, dest, doff, len);
    }
    
    public static void CopyBytes(byte[] dest, byte[] src) {
        CopyBytes(dest, src, src.length);
    }
    
    public static void CopyBytes(byte[] dest, byte[] src, int len) {
        CopyBytes(dest, 0, src, 0, len);
    }

    
//    Little-Endian
    public static byte[] IntToBytes(int intnum) {
        // Lowest byte first, so 0x12345678 yields {0x78, 0x56, 0x34, 0x12}.
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(intnum & 0x000000FF);
        bytes[1] = (byte)((intnum >> 8) & 0x000000FF);
        bytes[2] = (byte)((intnum >> 16) & 0x000000FF);
        bytes[3] = (byte)((intnum >> 24) & 0x000000FF);
        return bytes;
    }

    public static byte[] IpToBytes(String ip) {
        byte[] bytes = new byte[4];
        int start = 0;
        int index = 0;
        for (int end = 0; end < ip.length(); end++) {
            if (ip.charAt(end) == '.') {
                bytes[index] = (byte)Integer.parseInt(ip.substring(start, end));
                start = end+1;
                index++;
            }
        }
        // The text after the last dot has no closing dot, so it is parsed here and always goes in
        // the final slot.
        bytes[bytes.length-1] = (byte)Integer.parseInt(ip.substring(start, ip.length()));
        return bytes;
    }

    public static byte[] LongToBytes(long longnum) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte)(longnum & 0x00000000000000FF);
        bytes[1] = (byte)((longnum >> 8) & 0x00000000000000FF);
        bytes[2] = (byte)((longnum >> 16) & 0x00000000000000FF);
        bytes[3] = (byte)((longnum >> 24) & 0x00000000000000FF);
        bytes[4] = (byte)((longnum >> 32) & 0x00000000000000FF);
        bytes[5] = (byte)((longnum >> 40) & 0x00000000000000FF);
        bytes[6] = (byte)((longnum >> 48) & 0x00000000000000FF);
        bytes[7] = (byte)((longnum >> 56) & 0x00000000000000FF);
        return bytes;
    }

    public static void Memset(byte[] src, int data) {
        // Only the low 8 bits of data are stored, so 0x1FF fills with -1.
        for (int i = 0; i < src.length; i++)
            src[i] = (byte)data;
    }

    public static byte[] ShortToBytes(short shortnum) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte)(shortnum & 0x00FF);
        bytes[1] = (byte)((shortnum >> 8) & 0x00FF);
        return bytes;
    }

    public static String getRandomString(int size) {
        StringBuilder sb = new StringBuilder();

        Random random = new Random();
        // nextInt() % size lies between -(size-1) and size-1, so the count runs from 1 to
        // 2*size-1; a size of 0 throws ArithmeticException.
        int sizeval = (random.nextInt() % size) + size;

        for (int i = 0; i < sizeval; i++) {
            // Each piece is a whole decimal int and may carry a minus sign.
            sb.append( random.nextInt());
        }

        return sb.toString();
    }
}
