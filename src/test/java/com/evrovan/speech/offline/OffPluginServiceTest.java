package com.evrovan.speech.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OffPluginServiceTest {

    /** A client of the bound speech process: records the first answer it gets. */
    static class Client extends OffPluginCallback.Stub {
        final CountDownLatch answered = new CountDownLatch(1);
        volatile String answer;

        private void answer(String a) {
            if (answer == null) {
                answer = a;
            }
            answered.countDown();
        }

        @Override public void onFinishInit() { answer("ready"); }
        @Override public void onError(String errmsg, int errcode) { answer("error " + errcode); }
        @Override public void onRecognitionStart() { }
        @Override public void onResult(String result, boolean isLast) { }
        @Override public void onState(int state) { }
        @Override public void onProgress(float percent) { }
    }

    private static OffPluginInterface bind() {
        OffPluginService service = Robolectric.buildService(OffPluginService.class).create().get();
        return OffPluginInterface.Stub.asInterface(
                service.onBind(new Intent("com.tencent.qqpinyin.voice.OfflineService")));
    }

    private static String firstAnswer(OffPluginInterface engine) throws Exception {
        Client client = new Client();
        engine.setCallback(client);
        assertTrue(client.answered.await(10, TimeUnit.SECONDS));
        return client.answer;
    }

    @Test
    public void engineLoadsItsModelOnceAndLaterClientsAreToldItIsReady() throws Exception {
        OffPluginInterface engine = bind();
        File model = new File(Environment.getExternalStorageDirectory(), "Tencent/QQInput/Plugin/model.awb");
        FileOutputStream out = new FileOutputStream(model);
        out.write(new byte[]{1, 2, 3});
        out.close();

        assertEquals("ready", firstAnswer(engine));
        assertEquals("ready", firstAnswer(engine));
        engine.release();
    }

    @Test
    public void aMissingModelIsReportedToTheClient() throws Exception {
        OffPluginInterface engine = bind();
        assertEquals("error -20001", firstAnswer(engine));
        engine.release();
    }
}
