/*
 * Drives DownloadApkService through its AIDL binder, as a client bound by the action
 * com.tencent.qqpinyin.download.apk would: it registers a callback and starts one download.
 * download polls up to 400 times, 50 ms apart (about 20 seconds), and idles the main looper each
 * round so that posted callbacks run. The polling ends once onSuccess or onError fills its slot in
 * the two-element result. The first test runs with no StandInRule at all. The second applies one
 * by hand around its body and compares the saved file with the rule's stored copy.
 */
package com.tencent.qqpinyin.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkServiceTest {

    /** The voice model download, bound as the model downloader binds it, reports the failed request. */
    @Test
    public void unreachableServerEndsInAnError() throws Exception {
        // With no StandInRule applied in this test, the request to this host fails, so the error
        // slot holds the message and the path slot stays null.
        String[] result = download("http://cdn2.model-download.example/model.awb", "model.awb");
        assertEquals("ErrorCode:301", result[1]);
    }

    /** The offline voice model the voice settings ask for is saved whole where the voice engine looks for it. */
    @Test
    public void offlineVoiceModelIsDownloaded() throws Throwable {
        // The rule is applied by hand around a Statement rather than through @Rule, so only this
        // test runs inside it.
        StandInRule server = new StandInRule();
        server.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                String[] result = download("https://cdn.example/model2.0.awb", "model2.0.awb");
                Application app = RuntimeEnvironment.getApplication();
                // The expected path is the sdcard_apk_path string plus the file name, passed
                // through StorageUtil.getDownloadModelPath. It must equal the path that onSuccess
                // reported.
                String path = StorageUtil.getDownloadModelPath(app, app.getString(R.string.sdcard_apk_path) + "/model2.0.awb");
                assertEquals(path, result[0]);
                // A byte-for-byte match with the store's voice/model2.0.awb shows that the whole
                // body was written, not just that a file was created.
                assertArrayEquals(server.store().getFile("voice/model2.0.awb"), Files.readAllBytes(new File(path).toPath()));
            }
        }, Description.EMPTY).evaluate();
    }

    /** Binds the service as the downloaders do and starts one download; returns its saved path or its error. */
    private static String[] download(String url, String fileName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.tencent.qqpinyin.download.apk").setPackage(app.getPackageName());
        // Stub.asInterface wraps the binder returned by onBind. Because that binder lives in the
        // same process, the calls reach the service directly.
        IDownloadApkService service = IDownloadApkService.Stub.asInterface(
                Robolectric.buildService(DownloadApkService.class, intent).create().get().onBind(intent));
        // Slot 0 takes the path from onSuccess and slot 1 the message from onError. The array is
        // final so that the anonymous callback can write into it.
        final String[] result = new String[2];
        service.registerCallback(new DownloadApkCallback.DownloadApkCallbackStub() {
            @Override public void onSuccess(String apkPath) { result[0] = apkPath; }
            @Override public void onError(String message) { result[1] = message; }
            @Override public void onProgress(int num) { }
            @Override public void onFinish() { }
            @Override public void onStateChanged(int state) { }
        });

        service.startDownload(url, fileName);
        // Stops on the first answer of either kind. If neither arrives within 400 rounds, the loop
        // ends anyway and both slots stay null.
        for (int i = 0; i < 400 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whatever the outcome, the service must report that it is no longer downloading once
        // polling ends.
        assertFalse(service.isDownloading());
        return result;
    }
}
