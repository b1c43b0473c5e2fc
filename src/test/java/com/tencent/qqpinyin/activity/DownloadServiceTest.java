package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** The update download, started as the update dialog starts it, broadcasts the failed request. */
    @Test
    public void unreachableServerIsBroadcastAsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class).putExtra("message_key", 1)
                .putExtra("url_key", "https://update.example/qqinput.apk");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        // Runs main-thread tasks one by one up to the error broadcast; the service's stop after
        // it ends the process.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Intent error = null;
        for (int i = 0; i < 400 && error == null; i++) {
            if (main.isIdle()) {
                Thread.sleep(50);
            } else {
                main.runOneTask();
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent b : sent) {
                if (b.getIntExtra("message_key", 0) == 4) {
                    error = b;
                }
            }
        }
        assertEquals("com.tencent.qqpinyin.download.service.action", error.getAction());
        assertEquals("ErrorCode:301", error.getStringExtra("error_key"));
    }
}
