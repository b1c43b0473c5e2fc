package com.tencent.qqpinyin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.UnionLoginActivity;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.activity.PersonalCenterLoginActivity;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.data.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginActivityTest {

    private Application app;
    private AccountApi api;

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        api = AccountApi.Holder.getInstance(app);
    }

    @Test
    public void phoneSignInOnThePassportPanelOpensThePersonalCentreSignedIn() throws Exception {
        // The keyboard's "my" board opens the personal centre's login, which starts a sign-in.
        Intent intent = new Intent(app, PersonalCenterLoginActivity.class).setAction("from_my_board");
        final PersonalCenterLoginActivity login = Robolectric.buildActivity(PersonalCenterLoginActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        SignedOutAccount.signInOnThePanel("13900139000");
        SignedOutAccount.idleUntil(() -> login.isFinishing());

        assertTrue(api.isLogin());
        assertEquals("13900139000@mobile", api.getUserId());
        assertEquals(4, api.getAccountConfig().getLoginState());
        assertEquals("13900139000", UserManager.getInstance().getCurrentUser().getPhoneNumber());
        Intent center = shadowOf(login).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(UserCenterActivity.class, center).setup().get().isFinishing());
    }

    @Test
    public void cancelledSignInLeavesTheUserSignedOut() {
        final int[] error = {0};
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
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionLoginActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(UnionLoginActivity.class, intent).setup().get().onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(PassportConstant.ERR_CODE_LOGIN_CANCEL, error[0]);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(api.isLogin());
        assertNull(UserManager.getInstance().getCurrentUser());
    }
}
