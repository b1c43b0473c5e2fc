/*
 * Encrypts and decrypts byte arrays with a 16-round TEA-style cipher on 8-byte blocks and a
 * 16-byte key, chaining blocks so each ciphertext block depends on the one before. TeaEncrypt and
 * TeaDecrypt build a fresh instance and call oi_symmetry_encrypt2 or oi_symmetry_decrypt2. Those
 * methods frame the data as a header byte holding the pad length, random pad bytes, two salt
 * bytes, the content and seven zero bytes. The block methods read and write words big-endian and
 * do their 32-bit additions through got_sum.
 */
package com.tencent.qqpinyin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaUtil {


    private final int ROUNDS = 16;
    private final int LOG_ROUNDS = 4;
    private final int DELTA = 0x9e3779b9;

    public static int holdrand;
    private final int SALT_LEN = 2;
    private final int ZERO_LEN = 7;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a value from 0 to 32767; callers keep only the low byte.
     */
    private int xrand() {

        int rand;

        rand = RANDOM.nextInt(0x8000);

        return rand;
    }

    static {
        holdrand = ((new Random().nextInt() % 0xeece) << 16) + 11111;
    }

    /**
     * Returns null if the stream write throws its declared IOException. Only the first 16 bytes of
     * key are read, and a shorter key throws.
     */
    public static byte[] TeaEncrypt(byte[] content, byte[] key) {

        TeaUtil tea = new TeaUtil();
        byte[] encryptContent = null;
        try {
            encryptContent = tea.oi_symmetry_encrypt2(content, key);
        } catch (IOException ex) {

        }
        return encryptContent;
    }

    /**
     * Returns null when the input is not whole blocks, is under 16 bytes, or fails the framing
     * checks in oi_symmetry_decrypt2.
     */
    public static byte[] TeaDecrypt(byte[] content, byte[] key) {

        TeaUtil tea = new TeaUtil();
        byte[] decryptContent = null;
        decryptContent = tea.oi_symmetry_decrypt2(content, key);
        return decryptContent;
    }

    /**
     * Reads four bytes from begin as a little-endian int, so 01 02 03 04 gives 0x04030201.
     */
    public int BytesToInt(byte[] b, int begin) {

        int value = 0;

        value = b[begin + 3] & 0xFF;
        value <<= 8;
        for (int i = 2; i >= 0; i--) {
            value |= b[begin + i] & 0xFF;
            if (i > 0)
                value <<= 8;
        }

        return value;

    }

    public byte[] IntToBytes(int intNum) {
        return new byte[]{(byte) (intNum & 0xFF),
                (byte) ((intNum >> 8) & 0xFF),
                (byte) ((intNum >> 16) & 0xFF),
                (byte) ((intNum >> 24) & 0xFF)};
    }

    /**
     * Runs the encryption rounds backwards, undoing y before z and stepping sum down. Input and
     * key are fully read before result is written, so result may be the same array as string;
     * oi_symmetry_decrypt2 relies on this.
     */
    public void TeaDecryptECB(byte[] string, byte[] key, byte[] result) {

        int j;
        int z, y, sum;
        int[] k = new int[4];

        // BytesToInt followed by htonl reads each word big-endian, and the swap before IntToBytes
        // below writes it back big-endian.
        z = BytesToInt(string, 0);
        z = htonl(z);
        y = BytesToInt(string, 4);
        y = htonl(y);
        for (j = 0; j < 4; j += 1) {
            k[j] = BytesToInt(key, j * 4);
            k[j] = ntohl(k[j]);
        }

        // This is DELTA times 16 truncated to 32 bits, the value sum reaches after the 16
        // encryption rounds.
        sum = 0xE3779B90;
        for (j = 0; j < 16; j += 1) { /* basic cycle start */
            y = got_sub(y, got_sum((z << 4), k[2]) ^ got_sum(z, sum)
                    ^ got_sum(((z >> 5) & 0x7ffffff), k[3]));
            z = got_sub(z, got_sum((y << 4), k[0]) ^ got_sum(y, sum)
                    ^ got_sum(((y >> 5) & 0x7ffffff), k[1]));
            sum = got_sub(sum, DELTA);
        }
        z = htonl(z);
        y = htonl(y);

        byte[] datatmp = IntToBytes(z);
        byte[] datatmp2 = IntToBytes(y);
        for (j = 0; j < 4; j++) {
            result[j] = datatmp[j];
            result[j + 4] = datatmp2[j];
        }
    }

    /**
     * Each round adds DELTA to sum, mixes y into z with key words 0 and 1, then mixes the new z
     * into y with words 2 and 3. Result may be the same array as oData.
     */
    public void TeaEncryptECB(byte[] oData, byte[] key, byte[] result) {
        int k[];
        int z = BytesToInt(oData, 0);
        z = htonl(z);
        int y = BytesToInt(oData, 4);
        y = htonl(y);
        int sum = 0, i = 0;
        int k0, k1, k2, k3;

        k = new int[4];
        for (i = 0; i < 4; i++) {
            k[i] = BytesToInt(key, i * 4);
            k[i] = ntohl(k[i]);
        }

        k0 = k[0];
        k1 = k[1];
        k2 = k[2];
        k3 = k[3];
        sum = 0;

        for (int j = 0; j < ROUNDS; j++) {
            sum = got_sum(sum, DELTA);
            // The arithmetic shift followed by the 27-bit mask acts as an unsigned shift right by
            // 5.
            z = got_sum(z, got_sum((y << 4), k0) ^ got_sum(y, sum)
                    ^ got_sum(((y >> 5) & 0x7ffffff), k1));
            y = got_sum(y, got_sum((z << 4), k2) ^ got_sum(z, sum)
                    ^ got_sum(((z >> 5) & 0x7ffffff), k3));
        }

        z = htonl(z);
        y = htonl(y);

        byte[] datatmp = IntToBytes(z);
        byte[] datatmp2 = IntToBytes(y);
        for (i = 0; i < 4; i++) {
            result[i] = datatmp[i];
            result[i + 4] = datatmp2[i];
        }
    }

    public int got_sub(int x, int y) {
        return got_sum(x, -y);
    }

    /**
     * Adds the two 16-bit halves separately and recombines them, giving the same bits as plain
     * wrap-around int addition; for example, 0x7fffffff plus 1 gives 0x80000000. When the high sum
     * has bit 15 set, the sign bit is flipped after adding the low sum, which equals shifting all
     * 16 bits.
     */
    public int got_sum(int x, int y) {
        int j, i;
        j = ((x & 0xffff0000) >> 16) & 0x0000ffff;
        j += ((y & 0xffff0000) >> 16) & 0x0000ffff;
        i = (x & 0x0000ffff) + (y & 0x0000ffff);
        if ((j & 0x00008000) > 0) {
            j &= 0x00007fff;
            j <<= 16;
            j += i;
            if (j < 0) {
                j &= 0x7fffffff;
            } else {
                j |= 0x80000000;
            }
        } else {
            j <<= 16;
            j += i;
        }
        return j;
    }

    /**
     * Reverses the byte order, so 0x01020304 becomes 0x04030201; ntohl is the same swap.
     */
    public int htonl(int h) {
        byte[] n = new byte[4];
        n[3] = (byte) (h & 0xFF);
        n[2] = (byte) ((h >> 8) & 0xFF);
        n[1] = (byte) ((h >> 16) & 0xFF);
        n[0] = (byte) ((h >> 24) & 0xFF);
        return BytesToInt(n, 0);
    }

    public int ntohl(int n) {
        return htonl(n);
    }

    /**
     * dest holds the value the encryptor fed to the cipher for the current block. XORing the next
     * ciphertext block into dest and decrypting in place gives the next such value. XORing dest
     * with the previous ciphertext block, or with zeros for the first block, gives the plaintext.
     * inputOps is the read position in dest, and reaching 8 moves on to the next block.
     */
    public byte[] oi_symmetry_decrypt2(byte[] content, byte[] key) {
        // main decrypt
        byte[] outData = null;
        int count;

        byte dest[] = new byte[8];
        byte m[] = new byte[8];

        int inputLen = content.length;

        // The ten framing bytes are padded to a multiple of eight, so valid input is whole blocks
        // and at least 16 bytes long.
        if ((inputLen % 8 != 0) || (inputLen < 16)) {
            return null;
        }

        TeaDecryptECB(content, key, dest);
        for (int j = 0; j < 8; j++)
            m[j] = 0;

        // A: start of the previous cipher block, B: start of the next block to read
        int xor_postionA = 0, xor_positionB = 8;

        // The low three bits of the first plaintext byte hold the pad length.
        int padLen = ((int) dest[0] & 7);

        //decrypt_len 该长度可以理解为content中明文的长度
        int decrypt_len = inputLen - 1 - padLen - 2 - 7;

        // With 16 input bytes and a pad length of 1, the content is 16 - 11 = 5 bytes.
        if (decrypt_len < 0) {
            return null;
        }

        // Starts just past the header and pad; the loop below then skips the two salt bytes.
        int inputOps = padLen + 1;
        count = 1;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while (true) {
            while ((count <= 2)) {
                switch (inputOps) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        count++;
                        inputOps++;
                        break;
                    case 8:
                        for (int j = 0; j < 8; j++) {
                            if ((xor_positionB + j) >= inputLen) {
                                return null;
                            }
                            dest[j] ^= content[xor_positionB + j];
                        }
                        TeaDecryptECB(dest, key, dest);
                        inputOps = 0;
                        xor_postionA = xor_positionB - 8;
                        xor_positionB += 8;
                        break;
                }
            }

            while (!(decrypt_len == 0)) {
                switch (inputOps) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // the block before the first one is all zero (m)
                        outStream.write((byte) (dest[inputOps] ^ (xor_positionB == 8 ? m[inputOps] : content[xor_postionA + inputOps])));
                        inputOps++;
                        decrypt_len--;
                        break;
                    case 8:
                        for (int j = 0; j < 8; j++) {
                            if ((xor_positionB + j) >= inputLen) {
                                return null;
                            }
                            dest[j] ^= content[xor_positionB + j];
                        }
                        TeaDecryptECB(dest, key, dest);
                        inputOps = 0;
                        xor_postionA = xor_positionB - 8;
                        xor_positionB += 8;
                        break;
                }
            }
            count = 1;
            // All seven trailing bytes must decrypt to zero, otherwise null is returned.
            while (count <= 7) {
                switch (inputOps) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if ((dest[inputOps] ^ content[xor_postionA + inputOps]) != 0) {
                            return null;
                        }
                        inputOps++;
                        count++;
                        break;
                    case 8:
                        for (int j = 0; j < 8; j++) {
                            if ((xor_positionB + j) >= inputLen) {
                                return null;
                            }
                            dest[j] ^= content[xor_positionB + j];
                        }
                        TeaDecryptECB(dest, key, dest);
                        inputOps = 0;
                        xor_postionA = xor_positionB - 8;
                        xor_positionB += 8;
                        break;
                }
            }

            outData = outStream.toByteArray();

            return outData;
        }


    }

    /**
     * Fills in_buf with the framed plaintext. Each time it holds 8 bytes, the block is XORed with
     * the previous ciphertext block, encrypted, XORed with the previous pre-cipher block kept in
     * iv_plain, and written out. The output length is the content length plus 10, rounded up to a
     * multiple of 8.
     */
    public byte[] oi_symmetry_encrypt2(
            byte[] pContent, byte[] key) throws IOException {

        byte[] objCountent;
        int contentLen = pContent.length;

        byte iv_plain[] = new byte[8];
        byte iv_crypt[] = new byte[8];
        byte in_buf[] = new byte[8];

        int inputLen = contentLen;


        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int pad_len;
        inputLen += 1 + 2 + 7;

        // 5 content bytes give 15, so pad_len is 1 and the output is 16 bytes; 6 bytes give 16 and
        // no pad.
        pad_len = inputLen % 8;
        if (pad_len != 0) {
            pad_len = 8 - pad_len;
        }

        // & binds before |, so the top five bits are random and the low three bits hold pad_len.
        in_buf[0] = (byte) ((byte) xrand() & 0xF8 | (byte) pad_len);
        int i = 1;
        while (pad_len != 0) {
            in_buf[i] = (byte) xrand();
            pad_len--;
            i++;
        }

        for (int j = 0; j < 8; j++)
            iv_plain[j] = 0;
        int outputPos = i;
        int count = 1;
        int j;
        // previous cipher block, all zero before the first one
        byte[] pOut = iv_plain;


        // When pad_len is 7, in_buf is already full, so the first pass only flushes that block
        // before any salt is written.
        while ((count <= 2)) {
            if (outputPos < 8) {

                in_buf[outputPos] = (byte) xrand();
                count++;
                outputPos++;
            }
            if (outputPos == 8) {
                // After the first block, pOut is iv_crypt itself, so this XOR must finish before
                // TeaEncryptECB overwrites iv_crypt. The stream write copies the bytes, so reusing
                // iv_crypt leaves earlier output intact.
                for (j = 0; j < 8; j++) {
                    in_buf[j] ^= pOut[j];
                }

                TeaEncryptECB(in_buf, key, iv_crypt);
                for (j = 0; j < 8; j++) {
                    iv_crypt[j] ^= iv_plain[j];
                }
                for (j = 0; j < 8; j++) {
                    iv_plain[j] = in_buf[j];
                }
                outputPos = 0;
                outStream.write(iv_crypt);
                pOut = iv_crypt;


            }

        }
        int inputPos = 0;

        int contentLength = contentLen;
        while (!(contentLength == 0)) {
            if (outputPos < 8) {
                in_buf[outputPos] = pContent[inputPos];
                outputPos++;
                inputPos++;
                contentLength--;
            }
            if (outputPos == 8) {
                for (j = 0; j < 8; j++) {
                    in_buf[j] ^= pOut[j];
                }
                TeaEncryptECB(in_buf, key, iv_crypt);
                for (j = 0; j < 8; j++) {
                    iv_crypt[j] ^= iv_plain[j];
                }

                for (j = 0; j < 8; j++) {
                    iv_plain[j] = in_buf[j];
                }
                outputPos = 0;
                outStream.write(iv_crypt);
                pOut = iv_crypt;

            }

        }
        // The seven zeros always complete the last block, because the total was padded to a
        // multiple of eight.
        for (count = 1; count <= 7; count++) {
            if (outputPos < 8) {
                in_buf[outputPos] = 0;
                outputPos++;
            }
            if (outputPos == 8) {
                for (j = 0; j < 8; j++) {
                    in_buf[j] ^= pOut[j];
                }
                TeaEncryptECB(in_buf, key, iv_crypt);
                for (j = 0; j < 8; j++) {
                    iv_crypt[j] ^= iv_plain[j];
                }
                for (j = 0; j < 8; j++) {
                    iv_plain[j] = in_buf[j];
                }
                outputPos = 0;
                outStream.write(iv_crypt);
                pOut = iv_crypt;
            }

        }
        objCountent = outStream.toByteArray();

        return objCountent;
    }


}
