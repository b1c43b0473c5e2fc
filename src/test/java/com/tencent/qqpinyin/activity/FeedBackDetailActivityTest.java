/*
 * Checks that the help page loads the address built from the url extra, and that feedBack opens
 * the feedback form and closes the page.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackDetailActivityTest {

    @Test
    public void loadsTheHelpPageAndItsFeedbackLinkOpensTheForm() {
        // The url extra holds only the last path segment; the loaded address ends in it.
        FeedBackDetailActivity activity = Robolectric.buildActivity(FeedBackDetailActivity.class,
                new Intent().putExtra("url", "42")).setup().get();
        WebView page = activity.findViewById(R.id.webview_detail);
        assertEquals("https://app.example/help/feedback/42", shadowOf(page).getLastLoadedUrl());

        // Called directly rather than through a link tapped in the page.
        activity.feedBack();
        assertEquals(FeedBackInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
