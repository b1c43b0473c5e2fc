package com.tencent.qqpinyin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SkinManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The keyboard service as the system creates it in a new process, with its engine loaded. */
public final class RunningKeyboard {

    private RunningKeyboard() {
    }

    /**
     * Creates the keyboard service and waits until it announces that its engine and skin, which
     * load on background threads, are ready; a keyboard whose start ends later sends its last
     * messages into a later test.
     */
    public static QQPYInputMethodService start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: no engine or skin manager left over from an earlier test's application.
        IMProxy.releaseInstance();
        IMAdaptSogou.mCurIMEMode = 0;
        IMAdaptSogou.mCurIMEType = 0;
        IMAdaptSogou.mCurkeyboardType = 0;
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        QQPYInputMethodService service = Robolectric.buildService(QQPYInputMethodService.class).create().get();
        for (int i = 0; i < 500 && !engineComplete(app); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(engineComplete(app));
        return service;
    }

    private static boolean engineComplete(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
