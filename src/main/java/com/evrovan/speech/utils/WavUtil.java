package com.evrovan.speech.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16-bit PCM helpers: WAV file writing and loudness.
 */
public final class WavUtil {

    private WavUtil() {
    }

    /**
     * Writes a 44-byte RIFF header and the samples. data holds 16-bit samples in dataOrder; WAV
     * stores them little-endian, so they are swapped when dataOrder is big-endian.
     */
    public static void constructWav(FileOutputStream out, ByteOrder dataOrder, byte[] data,
                                    int sampleRate, int channels) throws IOException {
        int dataLength = data == null ? 0 : data.length;
        int byteRate = sampleRate * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        header.putInt(36 + dataLength);
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(byteRate);
        header.putShort((short) (channels * 2));
        header.putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt(dataLength);
        out.write(header.array());
        if (dataLength == 0) {
            return;
        }
        if (dataOrder == ByteOrder.LITTLE_ENDIAN) {
            out.write(data);
        } else {
            byte[] swapped = new byte[dataLength];
            for (int i = 0; i + 1 < dataLength; i += 2) {
                swapped[i] = data[i + 1];
                swapped[i + 1] = data[i];
            }
            out.write(swapped);
        }
    }

    /**
     * Loudness of a chunk in dB: 10 * log10 of the mean square sample, 0 for silence or no data.
     */
    public static double getVoiceDecibel(short[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        double sum = 0;
        for (short s : data) {
            sum += (double) s * s;
        }
        double mean = sum / data.length;
        return mean <= 1 ? 0 : 10 * Math.log10(mean);
    }
}
