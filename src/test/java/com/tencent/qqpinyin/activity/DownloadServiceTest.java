package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.StorageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** A package the server doesn't have is broadcast as an error with the server's status. */
    @Test
    public void missingPackageIsBroadcastAsAnError() throws Exception {
        Intent error = download("https://static.example/updates/none.apk", 4);
        assertEquals("com.tencent.qqpinyin.download.service.action", error.getAction());
        assertEquals("ErrorCode:302_404", error.getStringExtra("error_key"));
    }

    /** The package the update server names is saved whole, announced as done and handed to the installer. */
    @Test
    public void updatePackageIsDownloadedAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(download("https://static.example/updates/qqinput-6.2.0.20.apk", 3));
        File apk = new File(StorageUtil.getStorageRoot() + app.getString(R.string.sdcard_temp_path), "newPackage.apk");
        assertArrayEquals(server.store().getFile("updates/qqinput-6.2.0.20.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    /** The control receiver (download address, stop) takes only this app's broadcasts. */
    @Test
    public void controlReceiverIsNotExported() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Object receiver = ReflectionHelpers.getField(service, "controlReceiver");
        int flags = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver == receiver) {
                flags = registered.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts the download as the update dialog does and runs main-thread tasks one by one up to
     * the broadcast of that message; the service's stop after it ends the process.
     */
    private static Intent download(String url, int message) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class).putExtra("message_key", 1).putExtra("url_key", url);
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400; i++) {
            if (main.isIdle()) {
                Thread.sleep(50);
            } else {
                main.runOneTask();
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent b : sent) {
                if (b.getIntExtra("message_key", 0) == message) {
                    return b;
                }
            }
        }
        return null;
    }
}
