/*
 * Packs a code array and a weight array into one byte table through the static encode, with put
 * writing each int as four little-endian bytes.
 */
package com.tencent.qqpinyin.skin.transform;

public class TableEncoder {
    private static final int[] EMPTY_INTS = new int[0];
    private static final int[] DEFAULT_WEIGHTS = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    public TableEncoder() {
    }

    // Builds a 32-byte header followed by the codes, the weights and one entry per cell, all as little-endian ints.
    public static byte[] encode(int[] codes_in, int[] laws_in) {
        // Each length keeps only its low 8 bits. The cell count is (codes+1)*(weights+1), so 2
        // codes and 3 weights give 12 cells and a buffer of (2+3+12)*4+32 = 100 bytes. Byte 3
        // stores only the low 8 bits of the cell count.
        int len_codes = codes_in.length & 255;
        int len_weights = laws_in.length & 255;
        int len_pixels = (len_codes + 1) * (len_weights + 1);
        byte[] v = new byte[((len_codes + len_weights + len_pixels) * 4) + 32];
        v[0] = 1;
        v[1] = (byte) len_codes;
        v[2] = (byte) len_weights;
        v[3] = (byte) len_pixels;
        v[4] = 0;
        v[5] = 0;
        v[6] = 0;
        v[7] = 0;
        // Bytes 8 to 11 copy the zeros just written to bytes 4 to 7.
        v[8] = v[4];
        v[9] = v[5];
        v[10] = v[6];
        v[11] = v[7];
        put(v, 12, 5);
        put(v, 16, 5);
        put(v, 20, 5);
        put(v, 24, 5);
        put(v, 28, 0);
        int offset = 32;
        for (int i : codes_in) {
            put(v, offset, i);
            offset += 4;
        }
        for (int i2 : laws_in) {
            put(v, offset, i2);
            offset += 4;
        }
        for (int i3 = 0; i3 < len_pixels; i3++) {
            put(v, offset, 1);
            offset += 4;
        }
        return v;
    }

    /**
     * Writes the lowest byte first and shifts right 8 bits after each byte, so 0x01020304 becomes
     * 04 03 02 01. The arithmetic shift carries the sign, so -1 becomes FF FF FF FF.
     */
    private static void put(byte[] fp, int pos, int desc) {
        int nux = desc;
        fp[pos] = (byte) (nux & 255);
        int nux2 = nux >> 8;
        fp[pos + 1] = (byte) (nux2 & 255);
        int nux3 = nux2 >> 8;
        fp[pos + 2] = (byte) (nux3 & 255);
        fp[pos + 3] = (byte) ((nux3 >> 8) & 255);
    }
}
