/*
 * Turns little-endian 16-bit PCM bytes into samples: each pair combines an unsigned low byte with
 * a signed high byte, and an odd trailing byte is dropped.
 */
package com.evrovan.speech.butterfly;

/**
 * pcm格式转换工具
 */
public final class PcmConverter {

    public static short[] toShortArray(byte[] voice, int length) {
        short[] shorts = new short[length / 2];
        int shortsIndex = 0;
        for (int bufferIndex = 0; bufferIndex + 1 < length; bufferIndex += 2) {
            shorts[shortsIndex++] =
                    (short) ((((int) voice[bufferIndex]) & 0xff) | (((int) voice[bufferIndex + 1]) << 8)
                    );
        }
        return shorts;
    }
}
