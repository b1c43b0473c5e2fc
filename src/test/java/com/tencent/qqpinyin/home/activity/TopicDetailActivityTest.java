/*
 * Robolectric tests of the post page as a web link opens it. Both tests build the activity through
 * openPost, which passes a from_js flag and a JSON param whose data.url and pid name post 7, then
 * runs the main looper for 100 ms. The first test reads the WebFragment in fl_content and checks
 * its loaded URL and that the reply box is shown. The second fakes API 22, calls the web chrome
 * client's title callback and checks that the URL is unchanged.
 */
package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.base.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /** A post's page, as a community link opens it: the post is loaded above the reply box. */
    @Test
    public void postPageLoadsAboveTheReplyBox() {
        TopicDetailActivity activity = openPost();
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals("https://example.com/post/7", page.getWebView().getUrl());
        assertTrue(activity.findViewById(R.id.msg_comment).isShown());
    }

    /** Below API 23 the page's title is checked for errors; an ordinary title keeps the page. */
    @Test
    public void ordinaryTitleKeepsThePostPage() {
        TopicDetailActivity activity = openPost();
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // shadowOf needs the platform WebView, which getHostWebView returns; the registered
        // WebChromeClient is read from its shadow.
        WebView view = page.getWebView().getHostWebView();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection, so the finally block puts the saved level back even if
        // the callback throws, and later tests in the run see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Post 7");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("https://example.com/post/7", view.getUrl());
    }

    private static TopicDetailActivity openPost() {
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, new Intent()
                .putExtra("from_js", true)
                .putExtra("param", "{\"data\":{\"url\":\"https://example.com/post/7\",\"pid\":\"7\"}}"))
                .setup().get();
        // idleFor moves the paused main looper's clock 100 ms ahead and runs the tasks due in that
        // span, so the fragment has loaded its URL before callers read it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }
}
