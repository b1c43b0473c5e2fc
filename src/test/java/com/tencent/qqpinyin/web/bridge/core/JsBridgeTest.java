/*
 * Checks how JsBridge routes a page call to the JsHandler registered under that name and carries
 * answers back. A sync handler's first answer is the return value of invoke, while an async call
 * returns an empty string. Any answer given later through the task is sent to the page by
 * evaluating a call to the named callback with the percent-encoded JSON. Each test gets a fresh
 * WebView and bridge with both handlers registered.
 */
package com.tencent.qqpinyin.web.bridge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /** Answers with its data at once; keeps the last task so a test can answer again later. */
    static class EchoHandler extends JsHandler {
        /**
         * Sets both the name the handler answers to and whether its tasks respond at once.
         */
        final boolean async;
        /**
         * The task from the latest createTask, so that a test can respond on it afterwards.
         */
        JsTask last;

        EchoHandler(boolean async) {
            this.async = async;
        }

        @Override
        public String getName() {
            return async ? "echoLater" : "echo";
        }

        @Override
        public JsTask createTask(String data, JsCallback callback) {
            last = new JsTask(getName(), data, callback) {
                @Override
                public void handle(String data) {
                    // Only a sync task responds inside handle; an async task waits for a test to
                    // call respond.
                    if (!async) {
                        respond(data);
                    }
                }

                @Override
                public boolean isAsync() {
                    return async;
                }
            };
            return last;
        }
    }

    private WebView webView;
    private JsBridge bridge;
    private EchoHandler sync;
    private EchoHandler async;

    @Before
    public void setUp() {
        webView = new WebView(RuntimeEnvironment.getApplication());
        bridge = new JsBridge(webView);
        sync = new EchoHandler(false);
        async = new EchoHandler(true);
        bridge.register(sync);
        bridge.register(async);
    }

    @Test
    public void syncCallReturnsAnswerAndLaterAnswersGoToThePageCallback() {
        assertEquals("{\"a\":1}", bridge.invoke("echo", "{\"a\":1}", "onEcho"));
        // The first answer comes back as the return value of invoke, so no JavaScript is evaluated
        // for it.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        sync.last.respond("{\"b\":\"x y\"}");
        // The JSON is percent-encoded, so a quote becomes %22 and the space %20, not +, and the
        // result is passed in single quotes to onEcho.
        assertEquals("onEcho('%7B%22b%22%3A%22x%20y%22%7D')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void asyncCallAnswersThroughTheCallbackFunction() {
        // An async call returns an empty string at once; its answer arrives only through respond.
        assertEquals("", bridge.invoke("echoLater", "{}", "cb"));
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        async.last.respond("{\"ok\":true}");
        assertEquals("cb('%7B%22ok%22%3Atrue%7D')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void unknownNamesMissingCallbacksAndDestroyedBridgesAnswerNothing() {
        // A name with no registered handler answers with an empty string.
        assertEquals("", bridge.invoke("nope", "{}", "cb"));

        // With an empty callback name, a later respond evaluates nothing.
        bridge.invoke("echoLater", "{}", "");
        async.last.respond("{}");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        bridge.invoke("echoLater", "{}", "cb");
        // After destroy, a pending task's respond evaluates nothing, and even the sync handler
        // answers with an empty string.
        bridge.destroy();
        async.last.respond("{}");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("", bridge.invoke("echo", "{}", "cb"));
    }
}
