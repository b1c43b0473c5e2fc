/*
 * Fills in and submits the feedback form, then checks both outcomes of the upload. Without the
 * StandInRule the upload fails: a failure toast shows, and once the activity is destroyed the text
 * and contact are found as the newest row of the feedback provider. Inside the rule the success
 * toast shows, the form closes, and the rule's store holds exactly one feedback record with the
 * same fields.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.FeedBackProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class FeedBackInfoActivityTest {

    @Test
    public void failedUploadKeepsTheFeedbackAsADraft() throws Exception {
        ActivityController<FeedBackInfoActivity> controller = submit();
        assertEquals("提交失败，请稍后重试！", ShadowToast.getTextOfLatestToast());

        // The draft is read only after the full teardown, so it must be saved by the time the
        // activity is destroyed.
        controller.pause().stop().destroy();
        Cursor cursor = controller.get().getContentResolver().query(FeedBackProvider.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToLast());
        assertEquals("Candidates are slow", cursor.getString(cursor.getColumnIndexOrThrow("content")));
        assertEquals("me@example.com", cursor.getString(cursor.getColumnIndexOrThrow("contact")));
        cursor.close();
    }

    /** With the feedback server up, the sent text and contact are what the server holds. */
    @Test
    public void sentFeedbackIsHeldByTheServer() throws Throwable {
        // Applied by hand rather than as a field rule, so only this test runs with the server up.
        StandInRule server = new StandInRule();
        server.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                FeedBackInfoActivity activity = submit().get();
                assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
                assertTrue(activity.isFinishing());
                List<JSONObject> held = server.store().list("feedback");
                assertEquals(1, held.size());
                assertEquals("Candidates are slow", held.get(0).getString("content"));
                assertEquals("me@example.com", held.get(0).getString("contact"));
            }
        }, Description.EMPTY).evaluate();
    }

    /** Opens the form as the feedback entry does, fills it in, submits it and waits for the answer's toast. */
    private static ActivityController<FeedBackInfoActivity> submit() throws InterruptedException {
        // A key_from_type of 1 is the value the javadoc says the feedback entry passes.
        ActivityController<FeedBackInfoActivity> controller = Robolectric.buildActivity(FeedBackInfoActivity.class,
                new Intent().putExtra("key_from_type", 1)).setup();
        FeedBackInfoActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("Candidates are slow");
        ((EditText) activity.findViewById(R.id.edit_address)).setText("me@example.com");

        activity.findViewById(R.id.submit).performClick();
        // Polls up to 600 times at 50 ms each, about 30 seconds, idling the main looper each round
        // so the upload's result can post its toast. Any toast ends the wait; if none appears, the
        // caller's assertion fails.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }
}
