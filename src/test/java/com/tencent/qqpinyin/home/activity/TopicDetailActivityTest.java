package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.base.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /** A post's page, as a community link opens it: the post is loaded above the reply box. */
    @Test
    public void postPageLoadsAboveTheReplyBox() {
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, new Intent()
                .putExtra("from_js", true)
                .putExtra("param", "{\"data\":{\"url\":\"https://example.com/post/7\",\"pid\":\"7\"}}"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals("https://example.com/post/7", page.getWebView().getUrl());
        assertTrue(activity.findViewById(R.id.msg_comment).isShown());
    }
}
