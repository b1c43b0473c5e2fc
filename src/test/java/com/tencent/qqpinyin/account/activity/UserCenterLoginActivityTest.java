package com.tencent.qqpinyin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrovan.passportsdk.PassportConstant;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;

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
    public void cancelledSignInLeavesTheUserSignedOut() {
        Application app = RuntimeEnvironment.getApplication();
        final int[] error = {0};
        AccountApi api = AccountApi.Holder.getInstance(app);
        api.login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
                error[0] = 1;
            }

            @Override
            public void handleLoginError(int code, String msg) {
                error[0] = code;
            }
        });

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(UserCenterLoginActivity.class, intent).setup().get().isFinishing());
        ShadowLooper.idleMainLooper();

        assertEquals(PassportConstant.ERR_CODE_LOGIN_CANCEL, error[0]);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(api.isLogin());
    }
}
