/*
 * Checks sign-in when the sign-in app is absent. login starts a helper activity for result, and
 * building that activity runs its check, which reports the not-installed code to the listener and
 * finishes the page.
 */
package com.evrovan.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.passportsdk.activity.QQAssistActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQLoginManagerTest {

    @Test
    public void qqSignInWithoutTheQQAppReportsNotInstalledAndClosesItsPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Success appends a word and failure appends its code, so the exact final string shows one
        // failure and no success.
        final StringBuilder failed = new StringBuilder();
        QQLoginManager manager = (QQLoginManager) QQLoginManager.getInstance(
                RuntimeEnvironment.getApplication(), "1101", "client", "secret");
        manager.login(host, "get_user_info", new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                failed.append("success");
            }

            @Override
            public void onFail(int code, String message) {
                failed.append(code);
            }
        }, false);

        // login started the helper for result from the host activity, so the intent is read from
        // the host's shadow rather than the application's.
        Intent assist = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(QQAssistActivity.class.getName(), assist.getComponent().getClassName());
        QQAssistActivity page = Robolectric.buildActivity(QQAssistActivity.class, assist).setup().get();
        assertEquals(String.valueOf(PassportConstant.ERR_CODE_NOT_INSTALL), failed.toString());
        assertTrue(page.isFinishing());
    }
}
