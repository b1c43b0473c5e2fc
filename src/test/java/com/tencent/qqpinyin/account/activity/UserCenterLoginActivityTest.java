/*
 * Exercises the account sign-in: from the keyboard board's entry through the passport panel, and
 * through AccountApi.login with a listener, covering success, a profile that cannot be read, and a
 * cancel. A sign-in starts a login activity that in turn starts UnionLoginActivity. Robolectric
 * records starts without running them, so each test builds the next started activity itself,
 * directly or through SignedOutAccount. The rules give each test a running server and a signed-out
 * start. Rules wrap @Before, so setUp fetches the AccountApi after the singletons are cleared and
 * binds it to this test's Application.
 */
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

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginActivityTest {

    private Application app;
    private AccountApi api;

    @Rule
    public final StandInRule server = new StandInRule();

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
        // Advances the main looper by 300 ms so that the login screen's posted and delayed work
        // runs before the panel is looked for.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        SignedOutAccount.signInOnThePanel("13900139000");
        SignedOutAccount.idleUntil(() -> login.isFinishing());

        assertTrue(api.isLogin());
        // The user id is the phone number with an @mobile suffix.
        assertEquals("13900139000@mobile", api.getUserId());
        // 4 is the login state that this phone sign-in leaves in the account config.
        assertEquals(4, api.getAccountConfig().getLoginState());
        assertEquals("13900139000", UserManager.getInstance().getCurrentUser().getPhoneNumber());
        Intent center = shadowOf(login).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        // Built from the started intent, the centre stays open rather than finishing.
        assertFalse(Robolectric.buildActivity(UserCenterActivity.class, center).setup().get().isFinishing());
    }

    /** Asks for a sign-in; how it ends lands in the answer: 1 on success, else the error code. */
    private int[] login() {
        // An array so the anonymous listener can write the outcome. 0 means no answer yet, which
        // is what the callers' idleUntil waits on.
        final int[] outcome = {0};
        api.login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
                outcome[0] = 1;
            }

            @Override
            public void handleLoginError(int code, String msg) {
                outcome[0] = code;
            }
        });
        return outcome;
    }

    @Test
    public void aSignInWhoseProfileCantBeReadIsUndoneAndReported() throws Exception {
        // The account server is out of reach (no network).
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        final int[] error = login();
        SignedOutAccount.signInOnThePanel("13900139000");
        SignedOutAccount.idleUntil(() -> error[0] != 0);

        // The listener gets 80001, and the sign-in made on the panel is not left in place.
        assertEquals(80001, error[0]);
        assertFalse(api.isLogin());
    }

    @Test
    public void cancelledSignInLeavesTheUserSignedOut() {
        final int[] error = login();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login activity finishes at once, having started the panel.
        assertTrue(Robolectric.buildActivity(UserCenterLoginActivity.class, intent).setup().get().isFinishing());
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UnionLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Backing out of the panel cancels the sign-in that login() asked for.
        Robolectric.buildActivity(UnionLoginActivity.class, intent).setup().get().onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(PassportConstant.ERR_CODE_LOGIN_CANCEL, error[0]);
        // The cancel reaches the listener only, with no toast and no user left behind.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(api.isLogin());
        assertNull(UserManager.getInstance().getCurrentUser());
    }
}
