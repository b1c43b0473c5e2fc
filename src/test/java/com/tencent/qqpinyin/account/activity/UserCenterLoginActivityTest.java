package com.tencent.qqpinyin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.UnionLoginActivity;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.data.UserManager;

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

    private final int[] result = {0};
    private Application app;
    private AccountApi api;

    @Before
    public void setUp() throws Exception {
        SignedOutAccount.forgetEarlierApplications();
        app = RuntimeEnvironment.getApplication();
        api = AccountApi.Holder.getInstance(app);
    }

    /** Asks for a sign-in as the app's screens do and opens the passport panel it leads to. */
    private UnionLoginActivity openSignInPanel() {
        api.login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
                result[0] = 1;
            }

            @Override
            public void handleLoginError(int code, String msg) {
                result[0] = code;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(UserCenterLoginActivity.class, intent).setup().get().isFinishing());
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnionLoginActivity.class, intent).setup().get();
    }

    @Test
    public void phoneSignInThroughThePassportPanelSignsTheUserIn() throws Exception {
        final UnionLoginActivity panel = openSignInPanel();
        ((EditText) panel.findViewById(android.R.id.text1)).setText("13900139000");
        panel.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) panel.findViewById(android.R.id.text2)).setText(SignedOutAccount.lastSmsCode(app));
        panel.findViewById(android.R.id.button2).performClick();
        SignedOutAccount.idleUntil(() -> result[0] != 0);

        assertEquals(1, result[0]);
        assertTrue(panel.isFinishing());
        assertTrue(api.isLogin());
        assertEquals("13900139000@mobile", api.getUserId());
        assertEquals("13900139000", UserManager.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(4, api.getAccountConfig().getLoginState());
    }

    @Test
    public void cancelledSignInLeavesTheUserSignedOut() {
        UnionLoginActivity panel = openSignInPanel();
        panel.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(PassportConstant.ERR_CODE_LOGIN_CANCEL, result[0]);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(api.isLogin());
        assertNull(UserManager.getInstance().getCurrentUser());
    }
}
