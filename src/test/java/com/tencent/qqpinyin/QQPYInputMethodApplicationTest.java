/*
 * Checks that the application Robolectric creates for the process is the app's own application
 * class, and that it has been handed to the application-context accessor, the permission library's
 * context, the preferences library and the router, whose navigation without a context then starts
 * its target activity from the application.
 */
package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrovan.bu.permission.AppContext;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.modulebus.routerbus.RouterGlobalSetting;
import com.evrovan.prefs.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQPYInputMethodApplicationTest {

    /**
     * Empty activity the route is registered to, so the started intent's component can be matched
     * by its class name.
     */
    public static class TargetActivity extends Activity {
    }

    @Test
    public void processStartHandsTheApplicationToPrefsPermissionsAndRouter() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QQPYInputMethodApplication);
        assertSame(app, QQPYInputMethodApplication.getApplictionContext());
        assertSame(app, AppContext.getAppContext());

        // The preferences library throws until it has a context.
        ContextHolder.getPrefs("start_test").putString("k", "v");
        assertEquals("v", ContextHolder.getPrefs("start_test").getString("k", null));

        // A route navigated without a context starts from the application context.
        RouterGlobalSetting.getInstance().putItem("start://Target", TargetActivity.class.getName());
        RouterBus.getInstance().build("start://Target").navigation();
        // Robolectric records activities started on the application; the next one recorded is the
        // route's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
    }
}
