package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.web.bridge.core.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    /**
     * A community page calls the app through semobJSBridge: its toast is shown, and its POST goes
     * out to the server, which is unreachable here, and the page hears the network failure.
     */
    @Test
    public void pageToastIsShownAndItsPostRequestIsAnswered() throws Exception {
        WebView webView = openPage();
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("semobJSBridge");

        bridge.invoke("jsToast", "{\"text\":\"Saved to your collection\",\"gravity\":1}", "onToast");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to your collection", ShadowToast.getTextOfLatestToast());

        bridge.invoke("jsHttpRequest", "{\"url\":\"https://api.example/api/community/like\","
                + "\"data\":\"{\\\"pid\\\":\\\"7\\\"}\",\"method\":\"post\",\"token\":\"t1\"}", "onAnswer");
        String script = null;
        for (int i = 0; i < 200 && script == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            script = shadowOf(webView).getLastEvaluatedJavascript();
        }
        String answer = URLDecoder.decode(script.substring("onAnswer('".length(), script.length() - 2), "UTF-8");
        assertTrue(answer, answer.contains("\"type\":\"OFFLINE\"") && answer.contains("\"token\":\"t1\""));
    }

    /** A page's deep link call without a link ("dlink") opens nothing, and the page is answered. */
    @Test
    public void aDeepLinkCallWithoutALinkOpensNothing() {
        JsBridge bridge = (JsBridge) shadowOf(openPage()).getJavascriptInterface("semobJSBridge");
        String answer = bridge.invoke("jsStartFromDlink", "{\"openType\":3}", "onLink");
        assertTrue(answer, answer.contains("ok"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The agreed user's community page, opened as the app opens it, with its web view made. */
    private static WebView openPage() {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("url", "https://example.com/community/page.html")).setup().get();
        // The page's web view is made just after its container is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return find(activity.getWindow().getDecorView());
    }

    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
