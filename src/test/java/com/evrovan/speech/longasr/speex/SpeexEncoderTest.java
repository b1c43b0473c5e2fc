/*
 * Feeds one second of tone through the encoder in fixed buffers, checking the size of every chunk
 * and that encoding gives null after destroy. It then decodes the joined stream with the wideband
 * decoder to check that the tone's pitch survives.
 */
package com.evrovan.speech.longasr.speex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeexEncoderTest {

    /**
     * As MagicVoiceEngine feeds it: one second of a 440 Hz tone at 16 kHz in 1280-sample buffers,
     * the short tail zero-padded. Each buffer gives four 60-byte wideband frames.
     */
    @Test
    public void encodesASecondOfPcmIntoWidebandFrames() {
        short[] pcm = new short[16000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        }
        SpeexEncoder encoder = new SpeexEncoder();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 16000 samples in 1280-sample steps make 13 buffers. The last copies samples 15360 to
        // 16640, so copyOfRange pads its 640 missing samples with zeros.
        for (int from = 0; from < pcm.length; from += 1280) {
            byte[] frames = encoder.encode(Arrays.copyOfRange(pcm, from, from + 1280));
            assertEquals(240, frames.length);
            stream.write(frames, 0, frames.length);
        }
        encoder.destroy();
        assertNull(encoder.encode(pcm));

        // the same stream decodes with the voice code's wideband decoder
        SpeexIMEInterface speex = SpeexIMEInterface.getInterface();
        try {
            speex.open(4, 0, 7, 1);
            // 13 buffers of 1280 samples make 16640 samples, the count the decoder must return.
            short[] decoded = new short[13 * 1280];
            assertEquals(decoded.length, speex.decodeMultimedia(stream.toByteArray(), decoded, decoded.length));
            int crossings = 0;
            // A 440 Hz tone changes sign 880 times a second, so the half second from sample 8001
            // gives about 440 crossings, and the window of 400 to 480 allows for codec change.
            for (int i = 8001; i < 16000; i++) {
                if ((decoded[i - 1] < 0) != (decoded[i] < 0)) {
                    crossings++;
                }
            }
            assertTrue("crossings " + crossings, crossings > 400 && crossings < 480);
        } finally {
            speex.destroy();
        }
    }
}
