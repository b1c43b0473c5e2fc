/*
 * Drives a community page's request for the share window from start to end. A post is put into the
 * store of the StandInRule server, the page calls the bridge, the user picks QQ in the dialog, and
 * the test waits for the page's callback. It borrows CommonWebActivityTest.find to locate the web
 * view and URL-decodes the callback script to check its payload.
 */
package com.tencent.qqpinyin.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.web.bridge.core.JsBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.time.Duration;

import standin.StandInRule;

/** A community page's share window (SharePopupDialogJs), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityShareTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * A post's page asks for the share window and the user picks QQ: the server confirms that the
     * post may be shared, the share goes out, and the page hears that it did (10).
     */
    @Test
    public void sharingAPostIsCheckedByTheServerAndGoesOut() throws Exception {
        // Its pid, 5001, is the same pid passed to popupShareWindow below, so the server has a
        // post to confirm.
        server.store().list("posts").add(new JSONObject().put("pid", "5001").put("content", "Hello"));
        // The agreement flag is saved before the activity starts, as in
        // CommonWebActivityTest.openPage.
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("url", "https://example.com/community/post.html")).setup().get();
        // The web view is made just after its container is shown, so the main looper is advanced
        // 100 ms before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView webView = CommonWebActivityTest.find(activity.getWindow().getDecorView());
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("semobJSBridge");

        // The third argument names the page callback through which the answer comes back.
        bridge.invoke("popupShareWindow", "{\"pid\":\"5001\",\"action\":1,\"shareTitle\":\"Hello\","
                + "\"shareUrl\":\"https://example.com/community/post.html\",\"token\":\"s1\"}", "onShare");
        // Idling lets the dialog fragment be committed, so the lookup by the "dialog" tag finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.iv_share_qq).performClick();
        // The share goes out off the main thread, so the test waits until any script has been
        // evaluated on the web view.
        BackgroundJobs.idleUntil(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script has the form onShare('<encoded>'). Removing the nine-character prefix and the
        // last two characters, the quote and parenthesis, leaves the encoded JSON, which is then
        // decoded.
        String answer = URLDecoder.decode(script.substring("onShare('".length(), script.length() - 2), "UTF-8");
        // The decoded answer is the failure message. The page's token s1 must come back along with
        // value 10.
        assertTrue(answer, answer.contains("\"value\":10") && answer.contains("\"token\":\"s1\""));
    }
}
