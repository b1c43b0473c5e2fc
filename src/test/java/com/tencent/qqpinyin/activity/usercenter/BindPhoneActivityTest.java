package com.tencent.qqpinyin.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.quickphrase.StringEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Test
    public void theTypedNumberGoesToTheBindServerAndABoundNumberReachesTheAccountAndTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        // The profile the account server answers after the sign-in.
        AccountManager.getInstance(app).updateQqUser("{\"code\":0,\"data\":{\"mobile\":\"13800138000\",\"editable\":1}}");
        final boolean[] bound = {false};
        AccountApi.Holder.getInstance(app).bind(new LoginCallback() {
            @Override
            public void onSuccess2() {
                bound[0] = true;
            }

            @Override
            public void onFail2(int errorCode, String errorMsg) {
            }
        });
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.edit1)).setText("13900139000");
        ((EditText) bind.findViewById(R.id.code_edit)).setText("246810");
        ShadowToast.reset();
        bind.findViewById(R.id.ok_btn).performClick();
        SignedOutAccount.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error. Try again later.(IO)", ShadowToast.getTextOfLatestToast());

        // The bind server's answer to that request: bound, with the account's union id.
        String body = "{\"status\":0,\"msg\":\"\",\"data\":\"union-7\"}";
        StringEntity answer = new StringEntity(body);
        answer.readFromJson(new JSONObject(body));
        bind.bindCallback.onSuccess(answer);
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900139000", shadowOf(bind).getResultIntent().getStringExtra("PhoneNumber"));
        assertEquals("13900139000", AccountApi.Holder.getInstance(app).getPhoneNumber());
        assertTrue(bound[0]);
    }
}
