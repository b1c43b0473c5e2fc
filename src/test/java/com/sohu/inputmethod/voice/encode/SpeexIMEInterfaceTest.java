package com.sohu.inputmethod.voice.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeexIMEInterfaceTest {

    /** One second of a 440 Hz tone. */
    static short[] tone(int rate) {
        short[] pcm = new short[rate];
        for (int i = 0; i < rate; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return pcm;
    }

    /** Sign changes in the second half: a 440 Hz tone gives about 440 of them. */
    static int crossings(short[] pcm, int length) {
        int n = 0;
        for (int i = length / 2 + 1; i < length; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                n++;
            }
        }
        return n;
    }

    /** As AudioProcessor does: 8 kHz goes to the narrowband speech codec, 16 kHz to the wideband one. */
    @Test
    public void encodesASecondOfPcmIntoFramesThatDecodeBack() {
        SpeexIMEInterface speex = SpeexIMEInterface.getInterface();
        try {
            assertEquals(0, speex.open(4, 0, 7, 1));
            assertEquals(160, speex.getEncFrameSizeSpeech());
            assertEquals(320, speex.getEncFrameSizeMultimedia());

            // 50 frames of 20 ms: 20 bytes each at 8 kbit/s, 60 at 23.8 kbit/s
            int[][] cases = {{8000, 1000}, {16000, 3000}};
            for (int[] c : cases) {
                boolean is8kHz = c[0] == 8000;
                short[] pcm = tone(c[0]);
                int capacity = speex.getDestSize(is8kHz, pcm.length);
                assertEquals(c[1], capacity);
                byte[] encoded = new byte[capacity];
                assertEquals(capacity, speex.encodeToRaw(pcm, encoded, is8kHz));

                short[] decoded = new short[pcm.length];
                int samples = is8kHz ? speex.decodeSpeech(encoded, decoded, decoded.length)
                        : speex.decodeMultimedia(encoded, decoded, decoded.length);
                assertEquals(pcm.length, samples);
                int n = crossings(decoded, samples);
                assertTrue("crossings " + n, n > 400 && n < 480);
            }
        } finally {
            speex.destroy();
        }
    }
}
