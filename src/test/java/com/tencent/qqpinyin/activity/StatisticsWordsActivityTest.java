package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class StatisticsWordsActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /** The signed-in user's statistics, opened from the personal centre, show what the account counted on the PC. */
    @Test
    public void statisticsShowTheWordsTheAccountCountedOnThePc() throws Exception {
        // The PC keyboard of the same account reported 120 words today (platform 1).
        server.store().list("words").add(new JSONObject().put("user", "13800138000@mobile").put("platform", 1)
                .put("todayWords", 120));
        // Sign-in has to come before the user centre is built, because a centre built while signed
        // out finishes and starts the login screen instead, as UserCenterLoginActivityTest checks.
        SignedOutAccount.signInByPhone(null, "13800138000");

        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ArrayList<View> entry = new ArrayList<View>();
        // Finds every view whose text matches the statistics title; get(0) takes the first and
        // throws if nothing matched.
        center.getWindow().getDecorView().findViewsWithText(entry, center.getString(R.string.statistics_words_title),
                View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        StatisticsWordsActivity statistics = Robolectric.buildActivity(StatisticsWordsActivity.class, intent).setup().get();
        // The expected text is built from the same format resource, so only the arguments are
        // checked: "0" first and "120", the stored todayWords, second.
        assertEquals(statistics.getString(R.string.statistics_words_pc, "0", "120"),
                ((TextView) statistics.findViewById(R.id.tv_statistics_pc)).getText().toString());
    }
}
