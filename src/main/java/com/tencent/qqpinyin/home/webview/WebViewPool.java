/*
 * Caches WebViewContainers so pages can be handed out and reused. Idle containers come from the
 * factory in batches of poolSize. acquire binds an idle container to a url in pageMap and hands
 * the same container back for that url later. recycle keeps bound containers, blanks unbound ones
 * into the idle list while it is below poolSize, and releases the rest. Script calls are fanned
 * out to every bound container and to externally attached ones.
 */
package com.tencent.qqpinyin.home.webview;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.home.model.ScriptCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebViewPool {
    private final WebViewFactory factory;
    private final int poolSize;
    /**
     * Refilled with poolSize new containers when empty; recycle never grows it past poolSize.
     */
    private List<WebViewContainer> idleViews;
    /**
     * Maps a url to the container bound to it by acquire; entries are never removed here, so a
     * bound container stays cached for its url.
     */
    private Map<String, WebViewContainer> pageMap = new HashMap<>();

    // 额外接收脚本广播的webview
    private Set<WebViewContainer> attachedViews = new HashSet<>();

    public WebViewPool(WebViewFactory factory, int poolSize) {
        idleViews = new ArrayList<>();

        this.factory = factory;
        this.poolSize = poolSize;

        // assert checks only when assertions are enabled; otherwise a null factory with poolSize
        // of at least 1 fails in fillPool right here.
        assert factory != null;
        assert this.poolSize >= 1;

        fillPool();
    }

    public void attach(WebViewContainer webView) {
        attachedViews.add(webView);
    }

    /**
     * Stops broadcasts to the view and releases its WebView; a null argument is only removed from
     * the set.
     */
    public void detach(WebViewContainer webView) {
        attachedViews.remove(webView);
        if (webView != null) {
            webView.release();
        }
    }

    public void recycle(WebViewContainer webView) {
        if (webView == null) {
            return;
        }
        // Detached first, whether it is kept, pooled or released.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // A container still bound to a url keeps its binding and is neither pooled nor released.
        for (Map.Entry<String, WebViewContainer> entry : pageMap.entrySet()) {
            if (entry.getValue() == webView) {
                return;
            }
        }

        // Room left: blank it and clear its history before reuse. Otherwise release it; for
        // example, with poolSize 2 and two idle containers, the recycled one is released.
        if (idleViews.size() < poolSize) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            idleViews.add(webView);
        } else {
            webView.release();
        }
    }

    /**
     * An empty url hands out an idle container without binding it. Otherwise this returns the
     * container already bound to that url, or binds an idle one after starting its load. Example
     * with poolSize 2: acquire("A") binds one container and leaves one idle; a second acquire("A")
     * returns the same container.
     */
    public WebViewContainer acquire(String url) {
        if (idleViews.size() < 1) {
            fillPool();
        }
        WebViewContainer ret;
        if (TextUtils.isEmpty(url)) {
            ret = idleViews.remove(0);
        } else {
            if (pageMap.containsKey(url)) {
                ret = pageMap.get(url);
            } else {
                ret = idleViews.remove(0);
                ret.loadUrl(url);
                pageMap.put(url, ret);
            }
        }

        // A bound container may still sit in a previous parent; removing it lets the caller add it
        // elsewhere.
        ViewParent parent = ret.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(ret);
        }
        return ret;
    }

    private void fillPool() {
        // Adds poolSize containers per call; it runs only when the list is empty, so the list ends
        // at exactly poolSize.
        for (int i = 0; i < poolSize; i++) {
            WebViewContainer webView = factory.createSgWebView();
            assert webView != null;
            idleViews.add(webView);
        }
    }

    /**
     * Sends the call as JSON to its method on every bound and attached container except the
     * sender; each target drops it while showing an error or loading.
     */
    public void broadcastToOthers(ScriptCall scriptCall, WebViewContainer webViewContainer) {
        for (Map.Entry<String, WebViewContainer> entry : pageMap.entrySet()) {
            WebViewContainer webView = entry.getValue();
            if (webView != webViewContainer) {
                webView.callJavascript(scriptCall.getMethod(), JsonUtils.toJson(scriptCall));
            }
        }

        for (WebViewContainer attachedView : attachedViews) {
            if (attachedView != webViewContainer) {
                attachedView.callJavascript(scriptCall.getMethod(), JsonUtils.toJson(scriptCall));
            }
        }
    }

    /**
     * Same fan-out, with no sender excluded and params passed unchanged.
     */
    public void callJavascriptOnAll(String method, String params) {
        for (Map.Entry<String, WebViewContainer> entry : pageMap.entrySet()) {
            WebViewContainer webView = entry.getValue();
            webView.callJavascript(method, params);
        }

        for (WebViewContainer attachedView : attachedViews) {
            attachedView.callJavascript(method, params);
        }
    }
}
