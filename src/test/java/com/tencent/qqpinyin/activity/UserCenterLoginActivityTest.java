package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        SignedOutAccount.forgetEarlierApplications();
    }

    @Test
    public void phoneSignInFailsOfflineAndTheUserStaysSignedOut() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertTrue(center.isFinishing());
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(UserCenterLoginActivity.class.getName(), intent.getComponent().getClassName());

        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class, intent).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        ((EditText) login.findViewById(R.id.number_edit)).setText("13800138000");
        ((EditText) login.findViewById(R.id.code_edit)).setText("123456");
        login.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("网络连接失败，请检查后再登录#-13#", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertFalse(AccountApi.Holder.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }
}
