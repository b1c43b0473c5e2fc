/*
 * Sends the download manager's notification-click broadcast to this package. It checks that the
 * app then starts the system downloads list in a new task.
 */
package com.tencent.qqpinyin.skinstore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadAPkReceiverTest {

    @Test
    public void tappingTheDownloadNotificationOpensTheDownloadsList() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage restricts delivery to this app's own receivers.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started.getAction());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver, which is not an
        // activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
