/*
 * Checks the topic picker's way back to its caller. With the picker open on a topic list URL, the
 * JsSetSelectedTopic task built from tid/tname JSON is run, and the activity must finish with
 * RESULT_OK and topic_id and topic_name extras.
 */
package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpinyin.home.jsbridge.JsSetSelectedTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

    @Test
    public void topicPickedByThePageGoesBackToTheCaller() {
        ActivityController<TopicListActivity> c = Robolectric.buildActivity(TopicListActivity.class,
                new Intent().putExtra("url", "https://example.com/topics")).setup();
        TopicListActivity a = c.get();
        // The task gets only the JSON and a null second argument, yet it has to reach the open
        // picker.
        new JsSetSelectedTopic().createTask("{\"tid\":\"42\",\"tname\":\"Cats\"}", null).run();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("42", shadowOf(a).getResultIntent().getStringExtra("topic_id"));
        assertEquals("Cats", shadowOf(a).getResultIntent().getStringExtra("topic_name"));
        // After the checks, the controller takes the finishing activity through the rest of its
        // lifecycle.
        c.pause().stop().destroy();
    }
}
