/*
 * Encrypts and decrypts byte arrays with a 16-round TEA block cipher under a 16-byte key, chaining
 * 8-byte blocks so each ciphertext block depends on those before it. encrypt frames the data with
 * a random header, padding, salt and seven zero bytes, and flushBlock encrypts each filled block.
 * decrypt reverses this block by block through decryptBlock, skips the framing, and returns null
 * when the length, padding count or zero trailer does not check out. Both directions keep their
 * progress in the instance fields, so one call must finish before another begins on the same
 * object.
 */
package com.tencent.qqpinyin.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {

    /**
     * round counts framing bytes in the header and trailer loops.
     */
    private int round;
    /**
     * blockPos is the position (0..8) inside the current 8-byte block; 8 means the block is full
     * and must be flushed or the next one decrypted.
     */
    private int blockPos;
    /**
     * prevOffset is the offset of the previous ciphertext block, in output when encrypting or in
     * the input when decrypting, that chains into the current block.
     */
    private int prevOffset;
    private byte block[];
    private byte output[];
    /**
     * prevBlock holds the previous block's pre-encryption value X = plain ^ previous ciphertext.
     * Encryption XORs it onto the next ciphertext, and decryption XORs each new ciphertext block
     * into it.
     */
    private byte prevBlock[];
    private byte key[];
    /**
     * outPos is where the next ciphertext block is written when encrypting, or read from when
     * decrypting.
     */
    private int outPos;
    /**
     * firstBlock makes the first flushBlock chain with prevBlock, which is all zero then, instead
     * of output, which has no earlier block yet.
     */
    private boolean firstBlock;
    /**
     * decryptedLen counts the input bytes consumed, so decryptBlock knows when the input is used
     * up.
     */
    private int decryptedLen;
    /**
     * Supplies header, padding and salt bytes, so equal plaintexts give different ciphertexts.
     */
    private Random random;

    public TeaCipher() {
        firstBlock = true;
        random = new SecureRandom();
    }

    /**
     * 字符串转换成byte型数组
     *
     * @param str , 字符串
     * @return 返回byte型数组
     */
    public static byte[] stringToBytes(String str) {

        // Empty input also gives null, not an empty array.
        if (str == null || str.length() == 0) {
            return null;
        }

        byte b[] = new byte[str.length()];
        for (int i = 0; i < str.length(); i++) {
            // The cast keeps only the low 8 bits: 'A' gives 0x41, and a char above 0xFF loses its
            // high byte.
            b[i] = (byte) str.charAt(i);
        }

        return b;
    }

    /**
     * MD5 of the UTF-8 text as 32 hex digits, whose 16 bytes serve as a key.
     */
    public static String hash(String text) {
        try {
            return Md5HexUtil.md5(text.getBytes("UTF-8"), false);
        } catch (java.io.UnsupportedEncodingException e) {
            return Md5HexUtil.md5(text.getBytes(), false);
        }
    }

    /**
     * Reads min(length, 8) bytes big-endian from start; with length 4, as every call in this class
     * uses, bytes 01 02 03 04 give 0x01020304. start + length must stay within the buffer, so keys
     * need at least 16 bytes.
     */
    public static long bytesToLong(byte buffer[], int n4Start, int n4Length) {

        int n4TmpLength = n4Start + 8 < n4Start + n4Length ? n4Start + 8
                : n4Start + n4Length;
        long dwTmpValue = 0L;
        for (int n4Offset = n4Start; n4Offset < n4TmpLength; n4Offset++) {
            dwTmpValue <<= 8;
            dwTmpValue |= buffer[n4Offset] & 0xff;

        }

        // When more than 4 bytes were read, the upper 32 bits are ORed into the lower 32; for 4
        // bytes the upper half is zero and the value is unchanged.
        return dwTmpValue & 0xffffffffL | dwTmpValue >>> 32;
    }


    /**
     * Undoes encrypt on n4InBufLen bytes starting at n4Offset. The input must be a multiple of 8
     * and at least 16 bytes, otherwise the result is null, as on any framing failure. Example: 16
     * bytes whose header holds padding 1 give 16 - 1 - 10 = 5 plaintext bytes.
     */
    public byte[] decrypt(byte[] bInBuf, int n4Offset, int n4InBufLen,
                          byte[] bKey) {
        byte bOutBuf[] = null;
        prevOffset = 0;
        outPos = 0;
        key = bKey;
        // Bytes n4Offset..n4Offset+7 of this buffer are zeroed below and read as the previous
        // ciphertext of the first block, which has none, so the first plaintext is the decrypted
        // block itself.
        bOutBuf = new byte[n4Offset + 8];
        byte bTmpBuf[] = bOutBuf;
        if (n4InBufLen % 8 != 0 || n4InBufLen < 16) {

            return null;
        }
        prevBlock = teaDecrypt(bInBuf, n4Offset);
        // The low 3 bits of the first decrypted byte give the padding count that encrypt wrote,
        // 0..7.
        blockPos = prevBlock[0] & 7;
        // Ten framing bytes: 1 header, 2 salt and 7 zero trailer. A negative result means the
        // header cannot match the length.
        int n4TmpOutLen = (n4InBufLen - blockPos) - 10;
        if (n4TmpOutLen < 0) {
            return null;
        }

        for (int n4Idx = n4Offset; n4Idx < bTmpBuf.length; n4Idx++) {
            bTmpBuf[n4Idx] = 0;
        }

        output = new byte[n4TmpOutLen];
        prevOffset = 0;
        outPos = 8;
        decryptedLen = 8;
        // Skips the header; with blockPos already at the padding count, this lands on the first
        // salt byte, past all the padding.
        blockPos++;
        round = 1;
        // Skips the 2 salt bytes, decrypting the next block if the framing runs past position 7.
        do {
            if (round > 2) {
                break;
            }
            if (blockPos < 8) {
                blockPos++;
                round++;
            }
            if (blockPos != 8) {
                continue;
            }
            boolean bTmpSt = decryptBlock(bInBuf, n4Offset, n4InBufLen);
            if (!bTmpSt) {
                return null;
            }
            bTmpBuf = bInBuf;
        } while (true);
        int n4OutIdx = 0;
        do {
            if (n4TmpOutLen == 0) {
                break;
            }
            if (blockPos < 8) {
                // Plaintext = decrypted block XOR previous ciphertext, read from bTmpBuf at
                // prevOffset.
                output[n4OutIdx] = (byte) (bTmpBuf[prevOffset + n4Offset
                        + blockPos] ^ prevBlock[blockPos]);
                n4OutIdx++;
                n4TmpOutLen--;
                blockPos++;
            }
            if (blockPos != 8) {
                continue;
            }
            // Before decryptBlock advances outPos, outPos - 8 is the ciphertext block just used,
            // which chains into the next plaintext.
            prevOffset = outPos - 8;
            boolean bTmpSt = decryptBlock(bInBuf, n4Offset, n4InBufLen);
            if (!bTmpSt) {
                return null;
            }
            bTmpBuf = bInBuf;
        } while (true);
        round = 1;
        do {
            if (round >= 8) {
                break;
            }
            if (blockPos < 8) {
                // Each of the 7 trailer bytes must decrypt to zero; any other value means the data
                // did not decrypt cleanly, and null is returned.
                if ((bTmpBuf[prevOffset + n4Offset + blockPos] ^ prevBlock[blockPos]) != 0) {
                    return null;
                }
                blockPos++;
            }
            if (blockPos == 8) {
                prevOffset = outPos;
                boolean bSt = decryptBlock(bInBuf, n4Offset, n4InBufLen);
                if (!bSt) {
                    return null;
                }
                bTmpBuf = bInBuf;
            }
            round++;
        } while (true);

        return output;
    }

    public byte[] decrypt(byte[] bData, int n4DataLen, byte[] bKey) {
        return decrypt(bData, 0, n4DataLen, bKey);
    }

    public byte[] decryptWithKey(byte[] bData, byte[] bKey) {
        return decrypt(bData, 0, bData.length, bKey);
    }

    /**
     * Frames and encrypts n4DataLen bytes from off; the output is always padding + n4DataLen + 10
     * bytes, a multiple of 8. Example: 5 bytes give (5 + 10) % 8 = 7 and padding 8 - 7 = 1, so 16
     * bytes come out: header, 1 padding, 2 salt, 5 data, 7 zeros.
     */
    public byte[] encrypt(byte[] bData, int off, int n4DataLen, byte[] bKey) {
        block = new byte[8];
        prevBlock = new byte[8];
        blockPos = 1;
        round = 0;
        prevOffset = 0;
        outPos = 0;
        key = bKey;
        firstBlock = true;
        blockPos = (n4DataLen + 10) % 8;
        if (blockPos != 0) {
            blockPos = 8 - blockPos;
        }
        output = new byte[blockPos + n4DataLen + 10];
        // Header byte: 5 random high bits with the padding count in the low 3, which decrypt reads
        // back.
        block[0] = (byte) (nextRandomByte() & 0xf8 | blockPos);
        for (int j = 1; j <= blockPos; j++) {
            block[j] = (byte) (nextRandomByte() & 0xff);
        }
        // Moves past the header and padding to where the salt goes.
        blockPos++;
        for (int j = 0; j < 8; j++) {
            prevBlock[j] = 0;
        }
        round = 1;
        do {
            if (round > 2) {
                break;
            }
            if (blockPos < 8) {
                block[blockPos++] = (byte) (nextRandomByte() & 0xff);
                round++;
            }
            if (blockPos == 8) {
                flushBlock();
            }
        } while (true);
        while (n4DataLen > 0) {
            if (blockPos < 8) {
                block[blockPos++] = bData[off];
                n4DataLen--;
                off++;
            }
            if (blockPos == 8) {
                flushBlock();
            }
        }
        // Seven zero bytes end the last block; decrypt rejects the data unless they come back as
        // zero.
        round = 1;
        do {
            if (round > 7) {
                break;
            }
            if (blockPos < 8) {
                block[blockPos++] = 0;
                round++;
            }
            if (blockPos == 8) {
                flushBlock();
            }
        } while (true);

        return output;
    }

    public byte[] encrypt(byte[] bData, int n4DataLen, byte[] bKey) {
        return encrypt(bData, 0, n4DataLen, bKey);
    }

    public byte[] encryptWithKey(byte[] bData, byte[] bKey) {
        return encrypt(bData, 0, bData.length, bKey);
    }

    /**
     * Runs 16 TEA rounds on the block as two big-endian 32-bit words under the four key words,
     * masking each sum to 32 bits so the longs wrap like unsigned ints. Because + binds tighter
     * than ^, the round term is ((z<<4)+k1) ^ (z+sum) ^ ((z>>>5)+k2), the same as in teaDecrypt.
     */
    private byte[] teaEncrypt(byte[] bData) {
        byte[] bOutData = null;
        boolean encrpted = true;
        int n4Loop = 16;
        long n4y = bytesToLong(bData, 0, 4);
        long n4z = bytesToLong(bData, 4, 4);
        long n4k1 = bytesToLong(key, 0, 4);
        long n4k2 = bytesToLong(key, 4, 4);
        long n4k3 = bytesToLong(key, 8, 4);
        long n4k4 = bytesToLong(key, 12, 4);
        long n4TeaSum;
        long n4Delta;
        for (n4TeaSum = 0L, n4Delta = 2654435769L; n4Loop-- > 0; n4TeaSum &= 0xffffffffL) {
            n4TeaSum += n4Delta;
            n4TeaSum &= 0xffffffffL;
            n4y += ((n4z << 4) + n4k1 ^ n4z + n4TeaSum ^ (n4z >>> 5) + n4k2);
            n4y &= 0xffffffffL;
            n4z += ((n4y << 4) + n4k3 ^ n4y + n4TeaSum ^ (n4y >>> 5) + n4k4);
            n4z &= 0xffffffffL;
        }
        try {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(8);
            DataOutputStream dataOutStream = new DataOutputStream(
                    byteOutStream);
            dataOutStream.writeInt((int) n4y);
            dataOutStream.writeInt((int) n4z);
            dataOutStream.close();
            bOutData = byteOutStream.toByteArray();
        } catch (IOException e) {
            encrpted = false;
        }
        if (!encrpted) {
            bOutData = null;
        }
        return bOutData;
    }

    private byte[] teaDecrypt(byte[] bInData, int off) {
        boolean decrpted = true;
        byte bOutData[] = null;
        int n4Loop = 16;
        long n4y = bytesToLong(bInData, off, 4);
        long n4z = bytesToLong(bInData, off + 4, 4);
        long n4k1 = bytesToLong(key, 0, 4);
        long n4k2 = bytesToLong(key, 4, 4);
        long n4k3 = bytesToLong(key, 8, 4);
        long n4k4 = bytesToLong(key, 12, 4);
        long n4TeaSum;
        long n4Delta;
        // The sum starts at 16 times the delta modulo 2^32 (0x9E3779B9 * 16 = 0xE3779B90), the
        // value encryption ends with, and the rounds then run in reverse.
        for (n4TeaSum = 3816266640L, n4Delta = 2654435769L; n4Loop-- > 0; n4TeaSum &= 0xffffffffL) {
            n4z -= (((n4y << 4) + n4k3) ^ (n4y + n4TeaSum) ^ ((n4y >>> 5) + n4k4));
            n4z &= 0xffffffffL;
            n4y -= (((n4z << 4) + n4k1) ^ (n4z + n4TeaSum) ^ ((n4z >>> 5) + n4k2));
            n4y &= 0xffffffffL;
            n4TeaSum -= n4Delta;
            n4TeaSum &= 0xffffffffL;
        }

        try {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(8);
            DataOutputStream dataOutStream = new DataOutputStream(
                    byteOutStream);
            dataOutStream.writeInt((int) n4y);
            dataOutStream.writeInt((int) n4z);
            dataOutStream.close();
            bOutData = byteOutStream.toByteArray();
        } catch (IOException e) {
            decrpted = false;
        }
        if (!decrpted) {
            bOutData = null;
        }
        return bOutData;
    }

    private byte[] teaDecryptBlock(byte bInData[]) {
        return teaDecrypt(bInData, 0);
    }

    /**
     * Chains and encrypts the full block: C = E(X) ^ Xprev, where X = P ^ Cprev and Cprev is zero
     * for the first block. The new X is then kept in prevBlock, and outPos moves on by 8.
     */
    private void flushBlock() {
        for (blockPos = 0; blockPos < 8; blockPos++) {
            if (firstBlock) {
                block[blockPos] ^= prevBlock[blockPos];
            } else {
                block[blockPos] ^= output[prevOffset + blockPos];
            }
        }

        byte bTmpSrcData[] = null;
        bTmpSrcData = teaEncrypt(block);
        System.arraycopy(bTmpSrcData, 0, output, outPos, 8);
        for (blockPos = 0; blockPos < 8; blockPos++) {
            output[outPos + blockPos] ^= prevBlock[blockPos];
        }

        System.arraycopy(block, 0, prevBlock, 0, 8);
        prevOffset = outPos;
        outPos += 8;
        blockPos = 0;
        firstBlock = false;
    }

    /**
     * XORs the next ciphertext block into prevBlock, which gives E(X) since C = E(X) ^ Xprev, then
     * decrypts it to the new X. Once decryptedLen reaches the input length, it returns true with
     * nothing changed; it returns false only when teaDecrypt fails.
     */
    private boolean decryptBlock(byte bInData[], int offset, int inLen) {
        for (blockPos = 0; blockPos < 8; blockPos++) {
            if (decryptedLen + blockPos >= inLen) {
                return true;
            }
            prevBlock[blockPos] ^= bInData[outPos + offset + blockPos];
        }

        prevBlock = teaDecryptBlock(prevBlock);
        if (prevBlock == null) {
            return false;
        } else {
            decryptedLen += 8;
            outPos += 8;
            blockPos = 0;
            return true;
        }
    }

    /**
     * Returns a full random int; callers keep only the bits they need by masking and casting.
     */
    private int nextRandomByte() {

        return random.nextInt();
    }
}
