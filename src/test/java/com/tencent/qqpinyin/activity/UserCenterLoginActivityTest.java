package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    private Intent loginIntentOfTheUserCentre() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertTrue(center.isFinishing());
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(UserCenterLoginActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void phoneSignInWithTheSmsCodeOpensTheUserCentreSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserCenterLoginActivity login = SignedOutAccount.signInByPhone(loginIntentOfTheUserCentre(), "13800138000");

        assertTrue(login.isFinishing());
        Intent center = shadowOf(login).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertTrue(center.getBooleanExtra("isFromLogin", false));
        assertTrue(AccountApi.Holder.getInstance(app).isLogin());
        assertEquals("13800138000", UserManager.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals("手机用户8000", UserManager.getInstance().getCurrentUser().getName());
        assertFalse(Robolectric.buildActivity(UserCenterActivity.class, center).setup().get().isFinishing());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheUserStaysSignedOut() {
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class,
                loginIntentOfTheUserCentre()).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        ((EditText) login.findViewById(R.id.number_edit)).setText("13800138000");
        login.findViewById(R.id.get_smscode_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.code_edit)).setText("12345");
        login.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("wrong SMS code", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertFalse(AccountApi.Holder.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }
}
