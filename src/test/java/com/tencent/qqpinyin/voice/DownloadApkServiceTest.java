package com.tencent.qqpinyin.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkServiceTest {

    /** The voice model download, bound as the model downloader binds it, reports the failed request. */
    @Test
    public void unreachableServerEndsInAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.tencent.qqpinyin.download.apk").setPackage(app.getPackageName());
        IDownloadApkService service = IDownloadApkService.Stub.asInterface(
                Robolectric.buildService(DownloadApkService.class, intent).create().get().onBind(intent));
        final String[] error = new String[1];
        service.registerCallback(new DownloadApkCallback.DownloadApkCallbackStub() {
            @Override public void onSuccess(String apkPath) { }
            @Override public void onError(String message) { error[0] = message; }
            @Override public void onProgress(int num) { }
            @Override public void onFinish() { }
            @Override public void onStateChanged(int state) { }
        });

        service.startDownload("http://cdn2.model-download.example/model.awb", "model.awb");
        for (int i = 0; i < 400 && error[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ErrorCode:301", error[0]);
        assertFalse(service.isDownloading());
    }
}
