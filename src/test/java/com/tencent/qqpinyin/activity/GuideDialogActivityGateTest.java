/*
 * Checks two gates of the guide dialog screen. With the keyboard set as default but the privacy
 * agreement not given, a deep link is not followed and the user is sent to the splash screen
 * instead. With no default keyboard recorded, the guide's first button leads to the system input
 * method settings.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideDialogActivityGateTest {

    @Test
    public void linksAreNotFollowedBeforeThePrivacyAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        // Recording the agreement as not given is what holds the link back, even though the next
        // line sets the keyboard as the default.
        PrivacyStateUtils.saveAgreeInputProtocol(app, false, false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        GuideDialogActivity guide = Robolectric.buildActivity(GuideDialogActivity.class, new Intent(
                Intent.ACTION_VIEW, Uri.parse("com.tencent.qqpinyin.quickphrase://cate?id=12"))).setup().get();

        // The guide finishes itself at once instead of handling the quick phrase link.
        assertTrue(guide.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheKeyboardEnabledTheGuideSendsTheUserToInputSettings() {
        // No default input method is written in this test, so the guide sees the keyboard as not
        // enabled.
        GuideDialogActivity guide = Robolectric.buildActivity(GuideDialogActivity.class).setup().get();
        guide.findViewById(R.id.fl_guide_btn_first).performClick();
        // The settings screen is started for a result, so it is read from the for-result queue and
        // not from the plain started-activity queue.
        Intent settings = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
    }
}
