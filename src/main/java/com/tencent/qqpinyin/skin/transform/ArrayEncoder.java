/*
 * Packs an id array and a weight array into one byte buffer. The buffer holds a header of counts,
 * five little-endian ints, the ids, the weights, and then a grid of cells that are each set to 1.
 */
package com.tencent.qqpinyin.skin.transform;

public final class ArrayEncoder {
    private static final int UNIT_WEIGHTS[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    private static final int EMPTY[] = {};

    public static byte[] encode(int ids[], int weights[]) {
        int _ci = 0;
        int _cw = 0;
        int _cows = 0;
        byte bytes[] = null;
        // Counts are stored as single header bytes
        _ci = ids.length & 0xff;
        _cw = weights.length & 0xff;
        // The grid has one more row than ids and one more column than weights. Two ids and three
        // weights give 3 × 4 = 12 cells and a buffer of (2 + 3 + 12) × 4 + 32 = 100 bytes.
        _cows = (1 + _ci) * (1 + _cw);
        int size = (_ci + _cw + _cows) * 4 + 0x20;
        bytes = new byte[size];
        int i = 0;
        int j = 0;
        // Twelve header bytes (a 1, the three counts and eight zeros) plus the five ints below
        // fill the 32-byte fixed part counted in size.
        bytes[i++] = 1;
        bytes[i++] = (byte) _ci;
        bytes[i++] = (byte) _cw;
        bytes[i++] = (byte) _cows;
        bytes[i++] = 0;
        bytes[i++] = 0;
        bytes[i++] = 0;
        bytes[i++] = 0;
        bytes[i++] = 0;
        bytes[i++] = 0;
        bytes[i++] = 0;
        bytes[i++] = 0;
        j = 5;
        i = setInt(bytes, i, j);
        i = setInt(bytes, i, j);
        i = setInt(bytes, i, j);
        i = setInt(bytes, i, j);
        i = setInt(bytes, i, 0);
        int k = 0;
        for (int l = 0; l < ids.length; l++) {
            k = ids[l];
            i = setInt(bytes, i, k);
        }

        for (int i1 = 0; i1 < weights.length; i1++) {
            k = weights[i1];
            i = setInt(bytes, i, k);
        }

        for (int j1 = 0; j1 < _cows; j1++){
            i = setInt(bytes, i, 1);
        }
        return bytes;
    }

    // Writes j as a little-endian 32-bit value and returns the next offset
    private static int setInt(byte bytes[], int i, int j) {
        bytes[i++] = (byte) (255 & j);
        j >>= 8;
        bytes[i++] = (byte) (255 & j);
        j >>= 8;
        bytes[i++] = (byte) (255 & j);
        j >>= 8;
        bytes[i++] = (byte) (255 & j);
        return i;
    }
}
