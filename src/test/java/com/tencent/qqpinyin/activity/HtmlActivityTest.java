/*
 * Checks that HtmlActivity.open starts the page screen from a plain application context, and that
 * the screen takes its title and loads the given URL into its web view. With no URL in the intent,
 * the web view loads nothing.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    @Test
    public void openShowsTheTitledPageFromOutsideAnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        HtmlActivity.open(app, "Privacy", "file:///android_asset/privacy.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An activity started from the application rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so open must add it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The captured intent is passed to a real build of the screen, so the test can read back
        // the title and URL the intent carries.
        HtmlActivity a = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        assertEquals("Privacy", a.getTitle().toString());
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) a.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void withoutAUrlNothingIsLoaded() {
        HtmlActivity a = Robolectric.buildActivity(HtmlActivity.class).setup().get();
        // Robolectric's shadow records the last URL passed to the web view, so null shows that no
        // load was made.
        assertNull(shadowOf((WebView) a.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }
}
