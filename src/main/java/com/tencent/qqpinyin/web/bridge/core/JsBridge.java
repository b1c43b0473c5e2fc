package com.tencent.qqpinyin.web.bridge.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The object page JavaScript reaches as {@code semobJSBridge} (added with addJavascriptInterface).
 * The page calls {@code semobJSBridge.invoke(name, jsonData, callbackName)}: the handler registered
 * under name makes a task, which runs on the main thread. A synchronous task's answer is invoke's
 * return value; an asynchronous task (or a later answer) calls {@code callbackName('<URL-encoded
 * JSON>')} in the page, the same encoding the web views use to call page functions.
 */
public class JsBridge {

    private static final String TAG = "JsBridge";
    private static final long SYNC_TIMEOUT_MS = 3000;

    private final Map<String, JsHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public void register(JsHandler handler) {
        handlers.put(handler.getName(), handler);
    }

    public WebView getWebView() {
        return webView;
    }

    @JavascriptInterface
    public String invoke(String name, String data, String callback) {
        JsHandler handler = name == null ? null : handlers.get(name);
        if (handler == null || webView == null) {
            Log.w(TAG, "no handler for " + name);
            return "";
        }
        JsCallback jsCallback = new JsCallback(this, callback);
        JsTask task = handler.createTask(data, jsCallback);
        if (task.isAsync()) {
            runOnMain(task);
            return "";
        }
        jsCallback.startCollecting();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            FutureTask<Void> future = new FutureTask<>(task, null);
            mainHandler.post(future);
            try {
                future.get(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Log.w(TAG, task.getName() + " did not finish", e);
            }
        }
        return jsCallback.finishCollecting();
    }

    /**
     * Calls function(encoded json) in the page on the main thread; nothing when the page gave no
     * callback name or the bridge is gone.
     */
    void callJavascript(final String function, String json) {
        if (TextUtils.isEmpty(function) || webView == null) {
            return;
        }
        String param;
        try {
            param = URLEncoder.encode(json == null ? "" : json, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return;
        }
        final String script = function + "('" + param + "')";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WebView view = webView;
                if (view == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    view.evaluateJavascript(script, null);
                } else {
                    view.loadUrl("javascript:" + script);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void destroy() {
        webView = null;
        handlers.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
