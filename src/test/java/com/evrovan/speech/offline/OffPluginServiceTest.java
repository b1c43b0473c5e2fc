/*
 * Drives the offline speech service through its bound interface. A client sets a callback, and the
 * engine answers ready or an error code depending on the model file under external storage. A fed
 * WAV file is answered with a final result. After each test the engine is released and its decode
 * and result threads are joined, so none carries into the next test.
 */
package com.evrovan.speech.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.evrovan.speech.butterfly.Butterfly;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OffPluginServiceTest {

    /** A client of the bound speech process: records the first answer it gets. */
    static class Client extends OffPluginCallback.Stub {
        /**
         * Both latches start at one, so the first countDown opens each and later ones change
         * nothing.
         */
        final CountDownLatch answered = new CountDownLatch(1);
        final CountDownLatch recognized = new CountDownLatch(1);
        volatile String answer;
        volatile String result;

        private void answer(String a) {
            // Only the first answer is kept; later callbacks just count down the latch that is
            // already open.
            if (answer == null) {
                answer = a;
            }
            answered.countDown();
        }

        @Override public void onFinishInit() { answer("ready"); }
        @Override public void onError(String errmsg, int errcode) { answer("error " + errcode); }
        @Override public void onRecognitionStart() { }
        @Override public void onResult(String result, boolean isLast) {
            // Partial results are ignored; only the result marked last is stored and releases the
            // waiting test.
            if (isLast) {
                this.result = result;
                recognized.countDown();
            }
        }
        @Override public void onState(int state) { }
        @Override public void onProgress(float percent) { }
    }

    private OffPluginInterface bound;

    private OffPluginInterface bind() {
        OffPluginService service = Robolectric.buildService(OffPluginService.class).create().get();
        bound = OffPluginInterface.Stub.asInterface(
                service.onBind(new Intent("com.tencent.qqpinyin.voice.OfflineService")));
        return bound;
    }

    /**
     * The client releases the engine, and its threads end before the next case, as they would
     * before the process ended: the next engine waits for the released one's decode thread.
     */
    @After
    public void releaseEngine() throws Exception {
        // The engine singleton is read before release so its threads can still be reached
        // afterwards.
        Butterfly butterfly = ReflectionHelpers.getStaticField(Butterfly.class, "instance");
        bound.release();
        Thread decode = butterfly == null ? null : ReflectionHelpers.getField(butterfly, "decodeThread");
        if (decode != null) {
            // Waits up to ten seconds for the decode thread and fails the test if it is still
            // running.
            decode.join(10_000);
            assertFalse(decode.isAlive());
            Handler results = ReflectionHelpers.getField(butterfly, "resultHandler");
            if (results != null) {
                // The result handler's looper has its own thread, which is joined the same way.
                results.getLooper().getThread().join(10_000);
                assertFalse(results.getLooper().getThread().isAlive());
            }
        }
    }

    private static String firstAnswer(OffPluginInterface engine) throws Exception {
        return connect(engine).answer;
    }

    private static Client connect(OffPluginInterface engine) throws Exception {
        Client client = new Client();
        engine.setCallback(client);
        // The wait fails the test if no first answer arrives within ten seconds of setting the
        // callback.
        assertTrue(client.answered.await(10, TimeUnit.SECONDS));
        return client;
    }

    private static void writeModel() throws Exception {
        File model = new File(Environment.getExternalStorageDirectory(), "Tencent/QQInput/Plugin/model.awb");
        FileOutputStream out = new FileOutputStream(model);
        out.write(new byte[]{1, 2, 3});
        out.close();
    }

    @Test
    public void engineLoadsItsModelOnceAndLaterClientsAreToldItIsReady() throws Exception {
        OffPluginInterface engine = bind();
        writeModel();

        assertEquals("ready", firstAnswer(engine));
        // A second client on the same engine is also told ready, with no new model written.
        assertEquals("ready", firstAnswer(engine));
    }

    /**
     * A recording fed to the engine, as the offline voice client feeds its WAV file, is answered
     * with what was heard in it: one second of a 440 Hz tone, then half a second of silence.
     */
    @Test
    public void aFedRecordingIsAnsweredWithWhatWasHeard() throws Exception {
        OffPluginInterface engine = bind();
        writeModel();
        Client client = connect(engine);
        // The buffer holds 44 header bytes plus 24000 16-bit samples. The RIFF size of 36 + 48000
        // is the file length minus 8, and the byte rate of 32000 is 16000 samples a second times 2
        // bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 24000 * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + 48000).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(48000);
        for (int i = 0; i < 24000; i++) {
            // The first 16000 samples are one second of tone and the last 8000 are half a second
            // of zeros, which is why the expected result counts 1.0 s of voice.
            wav.putShort(i < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)) : 0);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.array());
        out.close();

        engine.feed(file.getPath());
        assertTrue(client.recognized.await(10, TimeUnit.SECONDS));
        assertEquals("heard 1.0 s of voice", client.result);
    }

    /** A client that connects after the engine was released is answered by the engine loading again. */
    @Test
    public void aClientAfterAReleaseWaitsForTheEngineToLoadAgain() throws Exception {
        OffPluginInterface engine = bind();
        writeModel();
        assertEquals("ready", firstAnswer(engine));
        engine.release();
        // The model is deleted after release, so this client's error shows that the engine loaded
        // again and found no model.
        new File(Environment.getExternalStorageDirectory(), "Tencent/QQInput/Plugin/model.awb").delete();
        assertEquals("error -20001", firstAnswer(engine));
    }

    @Test
    public void aMissingModelIsReportedToTheClient() throws Exception {
        OffPluginInterface engine = bind();
        // Without writeModel, the first answer is the same error code as after the model is
        // deleted.
        assertEquals("error -20001", firstAnswer(engine));
    }
}
