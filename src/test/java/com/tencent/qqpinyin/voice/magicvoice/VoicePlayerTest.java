package com.tencent.qqpinyin.voice.magicvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * As the keyboard's magic voice board records (MagicVoicePanel): with the service's app id and
     * key, which come with the voice list, the recorder fetches a token; a recording of a 440 Hz
     * tone is sent to the voice-change service, and the clip it makes of it, with what it heard,
     * comes back changed (raised a fifth, to 660 Hz).
     */
    @Test
    public void recordedVoiceComesBackChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int read;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // 16 kHz in real time: one second of the tone, then silence
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, read++) {
                    audio[offset + i] = read < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * read / 16000)) : 0;
                }
                return size;
            }
        });
        VoiceSharedPrefs.getInstance(app).setMagicVoiceAppId("1001");
        VoiceSharedPrefs.getInstance(app).setMagicVoiceAppKey("magic-voice-key");
        Message[] converted = new Message[1];
        VoicePlayer recorder = new VoicePlayer(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 28) {
                    converted[0] = Message.obtain(msg);
                }
            }
        });
        recorder.prepare();
        for (int i = 0; i < 100 && !recorder.isReady(); i++) {
            Thread.sleep(50);
        }
        MagicVoice voice = new MagicVoice();
        voice.id = 3;
        voice.mark = "speech_peppapig_cartoon";
        recorder.startConversion(voice, false);
        idle(1500);
        recorder.stopRecording();
        for (int i = 0; i < 100 && converted[0] == null; i++) {
            idle(50);
        }

        assertEquals("heard 1.0 s of voice", ((VoicePlayer.ConvertResult) converted[0].obj).magicData);
        byte[] clip = Files.readAllBytes(Paths.get(recorder.getOutputPath()));
        short[] pcm = new short[clip.length / 2];
        ByteBuffer.wrap(clip).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        // sign changes in its first half second: twice the frequency's count
        int crossings = 0;
        for (int i = 1; i < 8000; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                crossings++;
            }
        }
        assertTrue("crossings " + crossings, crossings > 640 && crossings < 680);
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
