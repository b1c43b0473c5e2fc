/*
 * Robolectric tests of QQInputActivateService.onHandleIntent. In one, the app's own input method
 * is reported as enabled, and a guide activity must start carrying the intent's link, its download
 * id and a system-setting flag. In the other, the handler runs on a worker thread with nothing
 * enabled, and the service is destroyed under it. That thread must then finish, and no activity
 * may have been started.
 */
package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqpinyin.activity.GuideDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QQInputActivateServiceTest {

    @Test
    public void onceTheKeyboardIsEnabledInSettingsTheGuideComesBackWithTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shadow input method manager lists this package's input method service as the only
        // enabled one, which is the state this test needs.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                app.getPackageName(), "com.tencent.qqpinyin.QQPYInputMethodService", "QQ", null)));
        Uri link = Uri.parse("com.tencent.qqpinyin.thirdexp://expstore?id=9");
        // The link and the "exp_download_id" value are compared against the started guide intent
        // below, so they must match the assertions.
        Intent intent = new Intent(app, QQInputActivateService.class).setData(link).putExtra("exp_download_id", "9");

        // onHandleIntent is called directly on the test thread, so whatever it starts is already
        // recorded when the next line reads it.
        Robolectric.buildService(QQInputActivateService.class, intent).create().get().onHandleIntent(intent);

        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(link, guide.getData());
        assertEquals("9", guide.getStringExtra("exp_download_id"));
        // The default of false makes this assertion fail if the extra is missing, not just if it
        // is false.
        assertTrue(guide.getBooleanExtra("is_from_system_setting", false));
    }

    /** Stopped (the guide came back) before the keyboard is enabled, the service stops polling and opens nothing. */
    @Test
    public void stoppedBeforeTheKeyboardIsEnabledTheServiceEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(app, QQInputActivateService.class);
        ServiceController<QQInputActivateService> controller = Robolectric.buildService(QQInputActivateService.class, intent).create();
        final QQInputActivateService service = controller.get();
        // The handler runs on its own thread so that the test thread can reach destroy while the
        // handler is still working.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        // As a daemon, a handler that never returns cannot keep the JVM alive after the test.
        worker.setDaemon(true);
        worker.start();

        controller.destroy();
        // The join waits at most five seconds; the isAlive check then turns a hang into a failure
        // instead of a stuck run.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
