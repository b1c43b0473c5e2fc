package standin;

import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.util.Arrays;
import java.util.Locale;

/**
 * What the engine stand-ins hear in the audio the app sends (part of the stand-in for the app's
 * servers): the app's own Speex codec (SpeexIMEInterface over stubs/native/speex_v43.c) decodes
 * the wideband frames SpeexEncoder writes, and a 20 ms frame counts as voiced when its loudness
 * (root mean square) passes a threshold. The engines' text is made from that count.
 */
final class Heard {

    /** Samples of one 20 ms frame at 16 kHz. */
    static final int FRAME = 320;
    /** Root mean square above which a frame counts as voiced (silence and hiss stay below). */
    private static final int VOICED = 500;

    private Heard() {
    }

    /** The 16 kHz samples of a stream of whole wideband Speex frames. */
    static short[] decode(byte[] speex) {
        SpeexIMEInterface codec = SpeexIMEInterface.getInterface();
        synchronized (codec) {
            if (codec.getDecFrameSizeMultimedia() == 0) {
                codec.open(SpeexIMEInterface.DEFAULT_SPEECH_REC_QUALITY, SpeexIMEInterface.DEFAULT_SPEECH_REC_MODE,
                        SpeexIMEInterface.DEFAULT_MULTIMEDIA_QUALITY, SpeexIMEInterface.DEFAULT_MULTIMEDIA_MODE);
            }
            int frame = codec.getDecFrameSizeMultimedia();
            int frameBytes = codec.getDestSize(false, frame);
            short[] pcm = new short[frameBytes <= 0 ? 0 : speex.length / frameBytes * frame];
            int samples = pcm.length == 0 ? 0 : codec.decodeMultimedia(speex, pcm, pcm.length);
            return Arrays.copyOf(pcm, Math.max(samples, 0));
        }
    }

    /** How many of the 20 ms frames of pcm are voiced. */
    static int voicedFrames(short[] pcm) {
        int voiced = 0;
        for (int start = 0; start + FRAME <= pcm.length; start += FRAME) {
            double sum = 0;
            for (int i = start; i < start + FRAME; i++) {
                sum += pcm[i] * (double) pcm[i];
            }
            if (Math.sqrt(sum / FRAME) > VOICED) {
                voiced++;
            }
        }
        return voiced;
    }

    /** The text the engines answer for that many voiced frames, e.g. "heard 1.2 s of voice". */
    static String text(int voicedFrames) {
        return String.format(Locale.ROOT, "heard %.1f s of voice", voicedFrames * FRAME / 16000.0);
    }
}
