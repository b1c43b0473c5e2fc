/*
 * Walks the HTML guide screen, opened with init set to "guide", through its three pages by
 * clicking its buttons. After each step it checks the URL last loaded into the guide's web view
 * and which buttons are visible.
 */
package com.tencent.qqpinyin.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQPinyinHtmlGuideTest {

    private static String page(QQPinyinHtmlGuide g) {
        // Reads the URL recorded by the Robolectric shadow of the web view; nothing is really
        // rendered.
        return shadowOf((WebView) g.findViewById(R.id.webview_guide)).getLastLoadedUrl();
    }

    private static boolean shown(QQPinyinHtmlGuide g, int id) {
        return g.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void guidePagesForwardToTheLastPageWhichOffersReadAgainAndClose() {
        QQPinyinHtmlGuide g = Robolectric.buildActivity(QQPinyinHtmlGuide.class,
                new Intent().putExtra("init", "guide")).setup().get();
        // The first page is the guide_url string resource, with only the first next button
        // showing.
        assertEquals(g.getString(R.string.guide_url), page(g));
        assertTrue(shown(g, R.id.button_next1) && !shown(g, R.id.button_previous));

        g.findViewById(R.id.button_next1).performClick();
        assertTrue(page(g).endsWith("2.html"));
        assertTrue(shown(g, R.id.button_next2) && shown(g, R.id.button_previous));
        g.findViewById(R.id.button_next2).performClick();
        assertTrue(page(g).endsWith("3.html"));
        // On the last page the close and read-again buttons take the place of the second next
        // button.
        assertTrue(shown(g, R.id.button_close) && shown(g, R.id.button_readagain) && !shown(g, R.id.button_next2));

        g.findViewById(R.id.button_previous).performClick();
        // Going back is checked through the activity's currentPage field rather than the URL.
        assertEquals(2, g.currentPage);
        // Returns to the last page, because read-again is visible only there; it then reloads the
        // page ending 1.html.
        g.findViewById(R.id.button_next2).performClick();
        g.findViewById(R.id.button_readagain).performClick();
        assertTrue(page(g).endsWith("1.html"));
        g.findViewById(R.id.button_close).performClick();
        assertTrue(g.isFinishing());
    }
}
