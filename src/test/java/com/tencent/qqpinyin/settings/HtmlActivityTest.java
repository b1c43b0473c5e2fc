/*
 * Starts HtmlActivity with no extras and checks that its WebView was given a whole bundled HTML
 * page through loadDataWithBaseURL.
 */
package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    @Test
    public void bundledHelpPageIsShownWhole() {
        HtmlActivity a = Robolectric.buildActivity(HtmlActivity.class).setup().get();
        WebView web = a.findViewById(R.id.myWebView);
        // The shadow keeps the last data passed to loadDataWithBaseURL, so the page text can be
        // checked without rendering.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Checking both the opening tag and the closing text shows the page was not cut short; the
        // html doubles as the failure message.
        assertTrue(html, html.startsWith("<html>") && html.contains("more symbols.</p></body></html>"));
    }
}
