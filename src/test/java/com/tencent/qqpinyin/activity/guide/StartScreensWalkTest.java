/*
 * Walks the first screens with real touch events on a 360x740 dp xxhdpi screen in native graphics
 * mode, so views get real sizes and positions. tap() first calls assertUsable, which checks that a
 * view is shown, has a size, lies inside its window and is not covered. It then sends a down/up
 * pair at the view's centre through the root view and idles 500 ms. assertUsable finds what a
 * touch would hit through touchTarget, which descends into the topmost visible child under the
 * point. The walk goes splash, guide, splash, home, privacy dialog, home tabs, then the phone
 * sign-in panel that Mine opens for a signed-out user.
 */
package com.tencent.qqpinyin.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrovan.passportsdk.UnionLoginActivity;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.activity.UserCenterLoginActivity;
import com.tencent.qqpinyin.activity.GuideDialogActivity;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInRule;

/** The first screens on a 360x740 dp phone, walked by touch: each control on the way is on screen and takes the touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartScreensWalkTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    @Test
    public void startScreensAreUsableByTouch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Activity guide = Robolectric.buildActivity(GuideDialogActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The second guide button is only checked. Tapping the first must open the system input
        // method settings.
        assertUsable(guide.findViewById(R.id.fl_guide_btn_second));
        tap(guide.findViewById(R.id.fl_guide_btn_first));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        // Setting the default input method and sending the announcing broadcast are what let the
        // guide hand back to the splash.
        Settings.Secure.putString(guide.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        guide.sendBroadcast(new Intent("com.tencent.qqpinyin.intent.action.SKINSTORE_START"));
        idle();
        splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        idle();

        // The privacy dialog is the first fragment on home. Its other two controls are checked and
        // its full-mode button is tapped.
        DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertUsable(privacy.getDialog().findViewById(R.id.tv_base_mode_ok));
        assertUsable(privacy.getDialog().findViewById(R.id.tv_settings));
        tap(privacy.getDialog().findViewById(R.id.tv_full_mode_ok));
        assertTrue(PrivacyStateUtils.isPrivacyAgreed(home));

        ViewGroup bar = home.findViewById(R.id.home_indicator);
        // The indicator's children are taken by position: home tab at 0, the centre control at 1,
        // the Mine tab at 2.
        View homeTab = bar.getChildAt(0), centre = bar.getChildAt(1), mineTab = bar.getChildAt(2);
        assertUsable(centre);
        assertUsable(home.findViewById(R.id.iv_navigation_search));
        assertUsable(home.findViewById(R.id.iv_navigation_settings));
        ViewGroup subTabs = home.findViewById(R.id.siv_skin_store_indicator);
        // Every sub tab must be usable. After the first one is tapped, the phrase list must have
        // been given a height.
        for (int i = 0; i < subTabs.getChildCount(); i++) assertUsable(subTabs.getChildAt(i));
        tap(subTabs.getChildAt(0));
        assertTrue("phrase list has room", home.findViewById(R.id.rv_quick_phrase_home).getHeight() > 0);

        // Mine asks a signed-out user to sign in first (the passport panel, by phone), then opens.
        ViewPager pager = home.findViewById(R.id.home_viewPager);
        // Tapping Mine while signed out starts the login screen. Its intent is read from the
        // application's shadow, not from home's.
        tap(mineTab);
        Application app = RuntimeEnvironment.getApplication();
        // The login screen in turn starts the passport panel, whose intent is the next one in the
        // application's queue.
        Robolectric.buildActivity(UserCenterLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        UnionLoginActivity panel = Robolectric.buildActivity(UnionLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) panel.findViewById(android.R.id.text1)).setText("13800138000");
        // button1 asks for the code. lastSmsCode then reads the code sent to that number, and
        // button2 signs in with it.
        tap(panel.findViewById(android.R.id.button1));
        ((EditText) panel.findViewById(android.R.id.text2)).setText(SignedOutAccount.lastSmsCode(app, "13800138000"));
        tap(panel.findViewById(android.R.id.button2));
        // Sign-in finishes asynchronously, so idleUntil runs the looper until the pager moves to
        // page 1.
        SignedOutAccount.idleUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        assertUsable(home.findViewById(R.id.tv_mine_edit_btn));
        assertUsable(home.findViewById(R.id.iv_mine_more));
        assertUsable(home.findViewById(R.id.tv_mine_my_fans_num));
        // Tapping the home tab must bring the pager back to page 0.
        tap(homeTab);
        assertEquals(0, pager.getCurrentItem());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Shown, with a size, inside the screen, and the topmost view under its centre takes touches there. */
    private static void assertUsable(View v) {
        // Positions from getLocationInWindow use the same coordinates as the root's size, so the
        // two can be compared directly.
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The resource entry name is used when the view has an id, to keep failure messages
        // readable.
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " shown", v.isShown());
        assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
        // The view must fit entirely inside the root. For example, in a root 2220 px tall, a view
        // at y 2200 that is 40 px tall ends at 2240 and fails.
        assertTrue(name + " on screen", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        // The touch point is the view's centre, the same point tap() uses.
        View hit = touchTarget(root, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        // Walks up from the hit view through its parents. Reaching v means v itself or one of its
        // descendants takes the touch. If the walk passes the root without meeting v, the
        // assertion fails and names the covering view.
        for (View p = hit; p != v; p = (View) p.getParent()) {
            assertTrue(name + " covered by " + hit, p.getParent() instanceof View);
        }
    }

    /** The deepest shown, clickable view under a point, drawn last first, as touch dispatch picks it. */
    private static View touchTarget(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are checked from last to first, because later children draw on top and
            // receive the touch first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int[] at = new int[2];
                child.getLocationInWindow(at);
                // Only VISIBLE children are entered. The bounds are half-open, so a point exactly
                // on a child's right or bottom edge falls outside it.
                if (child.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + child.getWidth()
                        && y >= at[1] && y < at[1] + child.getHeight()) {
                    View hit = touchTarget(child, x, y);
                    // When nothing clickable is found inside this child, the search goes on with
                    // the children drawn beneath it.
                    if (hit != null) return hit;
                }
            }
        }
        // With no clickable descendant under the point, the view itself is returned only if it is
        // clickable. Otherwise null lets the caller keep looking.
        return view.isClickable() ? view : null;
    }

    private static void tap(View v) {
        assertUsable(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Both events share the same down time, and the up arrives 50 ms later, so the pair reads
        // as a short tap.
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after each tap lets click handlers run and any newly started screens settle
        // before the next check.
        idle();
    }
}
