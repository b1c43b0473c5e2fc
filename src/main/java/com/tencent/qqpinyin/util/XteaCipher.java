/*
 * Encrypts a byte array in 8-byte blocks with a 16-round block function that mixes two 32-bit
 * halves with a 128-bit key. encrypt pads the input with a header byte, random bytes and seven
 * zero bytes to a multiple of 8. It chains each block to the previous ones through XOR before and
 * after encryptBlock, and collects the output in a ByteArrayOutputStream. readLeInt and
 * reverseBytes turn bytes into big-endian words and back, addUnsigned supplies wrapping addition,
 * and one shared SecureRandom supplies the random bytes.
 */
package com.tencent.qqpinyin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public final class XteaCipher {
    private final int rounds = 16;

    private final int keyWords = 4;

    private final int delta = -1640531527;

    private final int headerPad = 2;

    private final int paddingMax = 7;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * nextInt may be negative, so the remainder lies in -61165..61165; it is moved into the upper
     * 16 bits and 11111 is added.
     */
    public static int seed = ((RANDOM.nextInt() % 61166) << 16) + 11111;

    private static int readLeInt(byte[] data, int offset) {
        // Builds a word from four bytes in little-endian order; the sign extension of the top byte
        // is shifted out by the three 8-bit shifts. For example, bytes 01 02 03 04 give
        // 0x04030201.
        int res = data[offset + 3];
        for (int i = 2; i >= 0; --i) {
            res = (res << 8) | (int) (data[offset + i] & 0xFF);
        }
        return res;
    }

    private static byte[] toLeBytes(int x) {
        return new byte[] { (byte) (x & 0xFF), (byte) ((x >> 8) & 0xFF), (byte) ((x >> 16) & 0xFF),
                (byte) ((x >> 24) & 0xFF) };
    }

    private static int reverseBytes(int x) {
        int res = 0;
        byte[] bs = new byte[4];

        // Swaps byte order, e.g. 0x01020304 becomes 0x04030201, so readLeInt followed by
        // reverseBytes reads a big-endian word.
        bs[3] = (byte) (x & 0xFF);
        bs[2] = (byte) ((x >> 8) & 0xFF);
        bs[1] = (byte) ((x >> 16) & 0xFF);
        bs[0] = (byte) ((x >> 24) & 0xFF);

        res = readLeInt(bs, 0);
        return res;
    }

    // 按高低 16 位分别相加，高位溢出到符号位时翻转符号位
    private static int addUnsigned(int a, int b) {
        int lsw, msw;
        int lowsw, highsw;
        int res;

        lsw = a & 0x0000FFFF;
        msw = (a & 0xFFFF0000) >> 16;
        msw = msw & 0x0000FFFF;

        lowsw = b & 0x0000FFFF;
        highsw = (b & 0xFFFF0000) >> 16;
        highsw = highsw & 0x0000FFFF;

        lsw = lsw + lowsw;

        msw = msw + highsw;

        // Together with the low-half carry spilling into bit 16, flipping bit 31 gives plain
        // 32-bit wrapping addition. Example: 0xFFFFFFFF + 1 gives lsw 0x10000 and msw 0xFFFF; res
        // is 0x7FFF0000 + 0x10000 = 0x80000000, which is negative, so bit 31 is cleared and the
        // result is 0.
        if ((msw & 0x00008000) > 0) {
            msw = msw & 0x00007FFF;
            res = msw << 16;
            res += lsw;
            if (res < 0) {
                res &= 0x7FFFFFFF;
            } else {
                res |= 0x80000000;
            }
        } else {
            res = msw << 16;
            res += lsw;
        }

        return res;
    }

    /**
     * Reads the block as two big-endian words and the first 16 key bytes as four big-endian words,
     * runs 16 rounds, and writes both words back big-endian into out[0..7]. A key shorter than 16
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    private static void encryptBlock(byte[] src, byte[] keyBytes, byte[] out) {
        byte[] outL, outR;
        int v0, v1, sum, i;
        int[] key = new int[4];
        v0 = readLeInt(src, 0);
        v1 = readLeInt(src, 4);
        v0 = reverseBytes(v0);
        v1 = reverseBytes(v1);
        for (i = 0; i < 4; i++) {
            key[i] = readLeInt(keyBytes, 4 * i);
            key[i] = reverseBytes(key[i]);
        }
        sum = 0;
        // Each round first adds 0x9E3779B9 to sum. It then updates v0 from v1 with key words 0 and
        // 1, and v1 from the new v0 with key words 2 and 3.
        for (i = 0; i < 16; i++) {
            sum = addUnsigned(sum, 0x9E3779B9);
            v0 = addUnsigned(v0,
                    addUnsigned((v1 << 4), key[0]) ^ addUnsigned(v1, sum) ^ addUnsigned((v1 >> 5) & 0x07FFFFFF, key[1]));
            v1 = addUnsigned(v1,
                    addUnsigned((v0 << 4), key[2]) ^ addUnsigned(v0, sum) ^ addUnsigned((v0 >> 5) & 0x07FFFFFF, key[3]));
        }
        v0 = reverseBytes(v0);
        v1 = reverseBytes(v1);
        outL = toLeBytes(v0);
        outR = toLeBytes(v1);
        for (i = 0; i < 4; i++) {
            out[i] = outL[i];
            out[i + 4] = outR[i];
        }
    }

    /**
     * Yields 0..32767; callers keep only the low 8 bits, and the header byte keeps only bits 3..7
     * of that.
     */
    private static int nextRandom() {
        return RANDOM.nextInt(0x8000);
    }

    // 加随机头部、2 字节随机数和 7 个 0 字节后，按 8 字节分组链式加密
    public static byte[] encrypt(byte[] src, byte[] key) {
        new XteaCipher();

        int i;
        int src_len;
        byte[] dst;
        int fill_len;
        byte[] ffffff_encrypt8, ffffff_src8, fffffffff8, fffffffff8_temp_encrypt;

        src_len = src.length;
        ffffff_encrypt8 = new byte[8];
        ffffff_src8 = new byte[8];
        fffffffff8_temp_encrypt = new byte[8];

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int in_pos = 1;
            // The output is 1 header byte + fill_cnt random bytes + 2 random bytes + src_len + 7
            // zeros, a multiple of 8. For src_len 5, (5 + 10) % 8 = 7, so fill_cnt is 1 and the
            // output is 16 bytes; an empty src gives fill_cnt 6 and also 16 bytes.
            int fill_cnt = ((src_len + 1 + 2 + 7) % 8);
            if (fill_cnt != 0) fill_cnt = 8 - fill_cnt;

            // 首字节低 3 位记录随机填充长度
            ffffff_src8[0] = (byte) (nextRandom() & ~7 | fill_cnt);

            while (fill_cnt != 0) {
                ffffff_src8[in_pos++] = (byte) nextRandom();
                fill_cnt--;
            }

            for (i = 0; i < 8; i++)
                ffffff_encrypt8[i] = 0;
            // fffffffff8 is the previous output block and ffffff_encrypt8 the previous
            // encryptBlock input; both are zeros for the first block.
            fffffffff8 = ffffff_encrypt8;

            fill_len = 1;
            while (fill_len <= 2) {
                if (in_pos < 8) {
                    ffffff_src8[in_pos++] = (byte) nextRandom();
                    fill_len++;
                }

                // On a full block the code XORs it with the previous output block, encrypts it,
                // then XORs the result with the previous encryptBlock input. It keeps this block's
                // input and output for the next block and resets in_pos to 0, so later blocks
                // carry no header.
                if (in_pos == 8) {
                    for (i = 0; i < 8; i++)
                        ffffff_src8[i] ^= fffffffff8[i];
                    encryptBlock(ffffff_src8, key, fffffffff8_temp_encrypt);
                    for (i = 0; i < 8; i++)
                        fffffffff8_temp_encrypt[i] ^= ffffff_encrypt8[i];
                    for (i = 0; i < 8; i++)
                        ffffff_encrypt8[i] = ffffff_src8[i];
                    out.write(fffffffff8_temp_encrypt);
                    byte[] tempCopy = new byte[8];
                    System.arraycopy(fffffffff8_temp_encrypt, 0, tempCopy, 0,
                            8);
                    // The chaining value is kept in its own array, apart from the temp buffer that
                    // the next block reuses.
                    fffffffff8 = tempCopy;
                    in_pos = 0;
                }
            }

            int fill_tmp = src_len;
            i = 0;
            // Source bytes are copied in order, and a block is flushed each time 8 bytes are
            // gathered; src must not be null.
            while (fill_tmp != 0) {
                if (in_pos < 8) {
                    ffffff_src8[in_pos++] = src[i++];
                    fill_tmp--;
                }
                if (in_pos == 8) {
                    for (int j = 0; j < 8; j++)
                        ffffff_src8[j] ^= fffffffff8[j];
                    encryptBlock(ffffff_src8, key, fffffffff8_temp_encrypt);
                    for (int j = 0; j < 8; j++)
                        fffffffff8_temp_encrypt[j] ^= ffffff_encrypt8[j];
                    for (int j = 0; j < 8; j++)
                        ffffff_encrypt8[j] = ffffff_src8[j];
                    out.write(fffffffff8_temp_encrypt);
                    byte[] fffffffff8_count8 = new byte[8];
                    System.arraycopy(fffffffff8_temp_encrypt, 0,
                            fffffffff8_count8, 0, 8);
                    fffffffff8 = fffffffff8_count8;
                    in_pos = 0;
                }
            }

            fill_len = 1;
            // Because the length was padded to a multiple of 8, the last of the seven zeros always
            // completes a block.
            while (fill_len <= 7) {
                if (in_pos < 8) {
                    ffffff_src8[in_pos++] = 0;
                    fill_len++;
                }
                if (in_pos == 8) {
                    for (i = 0; i < 8; i++)
                        ffffff_src8[i] ^= fffffffff8[i];
                    encryptBlock(ffffff_src8, key, fffffffff8_temp_encrypt);
                    for (i = 0; i < 8; i++)
                        fffffffff8_temp_encrypt[i] ^= ffffff_encrypt8[i];
                    for (i = 0; i < 8; i++)
                        ffffff_encrypt8[i] = ffffff_src8[i];

                    out.write(fffffffff8_temp_encrypt);
                    byte[] fffffffff8_count8 = new byte[8];
                    System.arraycopy(fffffffff8_temp_encrypt, 0,
                            fffffffff8_count8, 0, 8);
                    fffffffff8 = fffffffff8_count8;
                    in_pos = 0;
                }
            }
            dst = out.toByteArray();
        } catch (IOException e) {
            // write(byte[]) is declared by OutputStream to throw IOException; if it does, null is
            // returned.
            dst = null;
        }
        return dst;
    }
}
