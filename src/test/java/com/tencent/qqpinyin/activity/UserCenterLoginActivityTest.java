package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLoginActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /**
     * Built while signed out, the user centre finishes itself and starts the login screen; the
     * helper asserts both and returns that intent so each login begins as it would from the
     * centre.
     */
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
        // The expected display name ends with the number's last four digits, 8000.
        assertEquals("手机用户8000", UserManager.getInstance().getCurrentUser().getName());
        // Now signed in, the centre built from the login's intent stays open, unlike the one built
        // in the helper.
        assertFalse(Robolectric.buildActivity(UserCenterActivity.class, center).setup().get().isFinishing());
    }

    /**
     * The syncs and screens that read the user from the "UserInfo" setting see the phone sign-in,
     * with the account's session, until the user centre's log-out button clears it.
     */
    @Test
    public void theSignedInUserIsStoredForItsReadersUntilLogOut() throws Exception {
        UserCenterLoginActivity login = SignedOutAccount.signInByPhone(loginIntentOfTheUserCentre(), "13800138000");
        // A non-empty sgid shows the stored user carries the account's session right after
        // sign-in.
        assertFalse(TextUtils.isEmpty(SettingsManager.getInstance().getUserInfo().getSgid()));

        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ArrayList<View> logOut = new ArrayList<>();
        center.getWindow().getDecorView().findViewsWithText(logOut, center.getString(R.string.log_out_title),
                View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches the log-out title, and get(0) throws if none
        // matches; after the click the stored UserInfo must be null.
        logOut.get(0).performClick();
        assertNull(SettingsManager.getInstance().getUserInfo());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheUserStaysSignedOut() {
        UserCenterLoginActivity login = Robolectric.buildActivity(UserCenterLoginActivity.class,
                loginIntentOfTheUserCentre()).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        ((EditText) login.findViewById(R.id.number_edit)).setText("13800138000");
        login.findViewById(R.id.get_smscode_btn).performClick();
        // Idling the main looper runs what the click posted, so the toast confirming the code was
        // sent is the latest one when checked.
        ShadowLooper.idleMainLooper();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.code_edit)).setText("12345");
        login.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("wrong SMS code", ShadowToast.getTextOfLatestToast());
        // A refused code still finishes the login screen, yet the account API reports no login.
        assertTrue(login.isFinishing());
        assertFalse(AccountApi.Holder.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }
}
