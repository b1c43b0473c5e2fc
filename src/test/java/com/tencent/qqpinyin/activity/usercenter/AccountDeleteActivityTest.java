/*
 * Drives the account-deletion flow end to end under Robolectric, against the server rule: a phone
 * sign-in, then the declaration screen, the SMS-code form and the result screen. Each screen is
 * built from the intent the previous screen started, read through its shadow, so the steps must
 * run in this order. The test ends by checking three things together: the result screen, the local
 * sign-in state and the server's profile list.
 */
package com.tencent.qqpinyin.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class AccountDeleteActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Test
    public void theSignedInPhoneGetsACodeAndTheDeletionIsAskedForWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in by phone first, so the account API has a user id and a number to put into the
        // declaration intent.
        SignedOutAccount.signInByPhone(null, "13800138000");
        AccountApi api = AccountApi.Holder.getInstance(app);
        // The settings screen's "delete account" opens the declaration with the account's fields.
        Intent intent = new Intent(app, AccountDeleteDeclareActivity.class).putExtra("userId", api.getUserId())
                .putExtra("phoneNumber", api.getPhoneNumber());
        AccountDeleteDeclareActivity declare = Robolectric.buildActivity(AccountDeleteDeclareActivity.class, intent)
                .setup().get();
        // The reading box is tapped before next step, the same order a user follows on the
        // declaration screen.
        declare.findViewById(R.id.read_container).performClick();
        declare.findViewById(R.id.next_step_btn).performClick();
        AccountDeleteActivity form = Robolectric.buildActivity(AccountDeleteActivity.class,
                shadowOf(declare).getNextStartedActivity()).setup().get();
        assertFalse(form.isFinishing());
        // The form shows the number masked. Of 13800138000, the first three and last four digits
        // stay and the middle four become asterisks, giving 138****8000.
        assertEquals("138****8000", ((TextView) form.findViewById(R.id.phone_number_edit)).getText().toString());
        form.findViewById(R.id.get_smscode_btn).performClick();
        // Runs the main-thread work queued by the code request, so the server has issued a code
        // before the test reads it back.
        ShadowLooper.idleMainLooper();
        String code = SignedOutAccount.lastSmsCode(app, "13800138000");
        ((EditText) form.findViewById(R.id.sms_edit)).setText(code);
        form.findViewById(R.id.ok_btn).performClick();

        Intent result = shadowOf(form).getNextStartedActivity();
        // The result intent carries the full, unmasked number, not the masked text shown on the
        // form.
        assertEquals("13800138000", result.getStringExtra(AccountDeleteResultActivity.KEY_PHONE_NUMBER));
        assertEquals(code, result.getStringExtra(AccountDeleteResultActivity.KEY_SMS_CODE));
        AccountDeleteResultActivity done = Robolectric.buildActivity(AccountDeleteResultActivity.class, result)
                .setup().get();
        // The code is checked by the passport, the account server deletes the account, and the
        // phone is signed out.
        final View deleted = done.findViewById(R.id.success_container);
        // Deletion completes asynchronously, and the poll returns once the success container
        // becomes visible.
        SignedOutAccount.idleUntil(() -> deleted.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, deleted.getVisibility());
        assertFalse(api.isLogin());
        // An empty profile list shows the server removed the account's profile.
        assertTrue(server.store().list("profiles").isEmpty());
    }
}
