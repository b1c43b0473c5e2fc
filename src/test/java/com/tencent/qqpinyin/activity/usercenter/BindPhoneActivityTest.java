/*
 * Exercises phone binding under Robolectric against the server rule. It starts from the account
 * API's bind call, so the activity opens from the intent the application started. A shared helper
 * signs in, types the new number, asks for and answers the captcha, then waits for a toast; each
 * test then checks what the server recorded. The helper last reads the server's stored lists to
 * fetch the captcha and SMS codes the server generated, so the tests never hard-code them.
 */
package com.tencent.qqpinyin.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /** key of the last item in the stand-in's list whose field is match (any when null). */
    private String last(String list, String field, String match, String key) {
        // Stays null when no item matches; an item lacking the key yields the empty string from
        // optString.
        String value = null;
        for (JSONObject item : server.store().list(list)) {
            // Each match overwrites the value, so the last matching item wins, for example the
            // newest SMS sent to a number.
            if (match == null || match.equals(item.optString(field))) {
                value = item.optString(key);
            }
        }
        return value;
    }

    /**
     * A phone account binds through the host API as its callers do; 13900139000 is typed and the
     * captcha asked for: the captcha picture comes up, and the user types code into it.
     */
    private BindPhoneActivity typeCaptcha(final boolean[] bound, String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        // The callback writes into the one-element array because an anonymous class can only
        // capture effectively final locals.
        AccountApi.Holder.getInstance(app).bind(new LoginCallback() {
            @Override
            public void onBindSuccess() {
                bound[0] = true;
            }

            @Override
            public void onBindFail(int errorCode, String errorMsg) {
            }
        });
        // bind opens the activity through the application, so the application's shadow holds the
        // intent to build the activity from.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.edit1)).setText("13900139000");
        bind.findViewById(R.id.check_code_btn).performClick();
        // Asking for the check code first shows the captcha dialog, and the poll waits until that
        // dialog exists.
        SignedOutAccount.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.edit)).setText(code == null ? last("captchas", null, null, "code") : code);
        // Clears earlier toasts so the wait below sees only the toast caused by submitting the
        // captcha.
        ShadowToast.reset();
        captcha.findViewById(R.id.right_bt).performClick();
        SignedOutAccount.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return bind;
    }

    @Test
    public void aWrongCaptchaIsToldAsTheServerNamesIt() throws Exception {
        typeCaptcha(new boolean[1], "abcd");
        // The toast joins the server's message with its error number in parentheses.
        assertEquals("wrong captcha(20216)", ShadowToast.getTextOfLatestToast());
        // A rejected captcha must not lead to any SMS being sent.
        assertTrue(server.store().list("sms").isEmpty());
    }

    @Test
    public void aPhoneBoundWithTheCaptchaAndSmsCodeIsKeptByTheServerAndReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] bound = {false};
        // The code the captcha picture shows (the SMS code likewise).
        final BindPhoneActivity bind = typeCaptcha(bound, null);
        assertEquals("SMS code sent", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.code_edit)).setText(last("sms", "mobile", "13900139000", "code"));
        bind.findViewById(R.id.ok_btn).performClick();
        // Confirming binds asynchronously, and the activity finishes once the server accepts.
        SignedOutAccount.idleUntil(() -> bind.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900139000", shadowOf(bind).getResultIntent().getStringExtra("PhoneNumber"));
        assertEquals("13900139000", AccountApi.Holder.getInstance(app).getPhoneNumber());
        // True only if the caller's onBindSuccess ran.
        assertTrue(bound[0]);
        // The server's profile of the account holds the bound number.
        assertEquals("13900139000", last("profiles", "user", "13800138000@mobile", "mobile"));
    }
}
