/*
 * Follows a first launch through the start screens. The splash sends a phone whose keyboard is not
 * set up to the guide and finishes. Once the default input method names the app's service and the
 * announcing broadcast is sent, the guide restarts the splash, which opens HomeActivity flagged as
 * coming from the launcher. Home shows the privacy dialog first and builds its two-page pager only
 * after the user agrees. Each step builds the next activity from the intent the previous one
 * started.
 */
package com.tencent.qqpinyin.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.GuideDialogActivity;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.skinstore.fragment.HomeFragment;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The program starts with its servers: the stand-in server is up. */
    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * First start: the guide to enable and choose the keyboard; once the keyboard service is up
     * (it announces itself) the guide hands back to the splash, which opens the home screen.
     */
    @Test
    public void launcherStartReachesHomeThroughTheInputMethodGuide() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A first start with no keyboard set up goes to the guide, not to home.
        assertEquals(GuideDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity guide = Robolectric.buildActivity(GuideDialogActivity.class, next).setup().get();
        assertTrue(guide.findViewById(R.id.fl_guide_btn_first).isEnabled());
        // Naming the app's service as the default input method is the state the guide waits for.
        // The broadcast that follows makes it act on that state.
        Settings.Secure.putString(guide.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        guide.sendBroadcast(new Intent("com.tencent.qqpinyin.intent.action.SKINSTORE_START"));
        // Idling delivers the broadcast, so the guide can start the splash again.
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // Advancing the looper 10 ms runs tasks the splash posted within that time, which must
        // include starting home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_laucher", false));

        // A fresh install asks for the privacy agreement first; the home tabs are built once agreed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ViewPager pager = home.findViewById(R.id.home_viewPager);
        // Before the user agrees, the pager has no adapter at all.
        assertNull(pager.getAdapter());
        // The privacy dialog must be the first fragment, and tapping its full-mode button records
        // the agreement.
        DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        privacy.getDialog().findViewById(R.id.tv_full_mode_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyStateUtils.isPrivacyAgreed(home));
        // Agreeing builds the pager with its two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // After agreeing, the first fragment is the home tab, which must be a HomeFragment whose
        // view is shown.
        Fragment homeTab = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(homeTab instanceof HomeFragment && homeTab.getView().isShown());
    }
}
