/*
 * Checks that dismissing the home screen's add sheet drops the action a tap has begun. A user
 * signed in by phone opens HomeActivity, the sheet is shown as the home screen shows it, and the
 * DIY skin icon is tapped. The dialog is then cancelled at once, and after 500 ms of main-looper
 * time no activity may have been started. The tests run with the StandInRule server and the
 * SignedOutAccount rule.
 */
package com.tencent.qqpinyin.home.fragment;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.home.activity.HomeActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class HomeBottomDialogFragmentTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /** A user taps the DIY skin entry, then taps outside the sheet before its pulse ends: no editor opens. */
    @Test
    public void closingTheSheetDuringThePulseOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedOutAccount.signInByPhone(null, "13800138000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup().get();
        // As HomeActivity.showAddDialog shows it.
        DialogFragment sheet = (DialogFragment) HomeBottomDialogFragment.instantiate(home,
                HomeBottomDialogFragment.class.getName(), new Bundle());
        sheet.show(home.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the activity starts recorded while the home screen was built, so the final check
        // only sees starts that follow the tap.
        shadowOf(app).clearNextStartedActivities();

        sheet.getDialog().findViewById(R.id.iv_home_diy_skin_icon).performClick();
        sheet.getDialog().cancel();
        // The clock moves 500 ms ahead, so any delayed start the tap scheduled comes due before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
