/*
 * Wraps a WebView in a FrameLayout, together with a loading view and an error (empty) view that
 * overlay it. Only the loading view exists after construction. The WebView is built 20 ms after
 * the window gains focus or the view becomes visible, and it then loads the last url given to
 * loadUrl. Page, HTTP and SSL failures hide loading and swap the page for about:blank behind the
 * empty view, whose refresh button retries the stored url. callJavascript reaches the page only
 * while neither overlay is visible, and pages call back into Java through a JsBridge.
 */
package com.tencent.qqpinyin.home.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.web.bridge.core.JsBridge;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.jsbridge.JsBridgeRegistry;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.net.URLEncoder;

public class WebViewContainer extends FrameLayout {

    protected View loadingView;
    protected View emptyView;
    /**
     * Null until the delayed creation runs, and null again after release; each method that uses it
     * checks for null first.
     */
    protected WebView webView;
    /**
     * Last url passed to loadUrl; initWebView loads it on creation and retries reload it.
     */
    protected String url;
    /**
     * When set by package code, loadUrl mirrors every requested url into it.
     */
    EditText editText;

    /**
     * Negative centres the loading view; zero or more is a top margin in pixels.
     */
    private int loadingTopOffset;
    /**
     * Non-null while a WebView creation is posted, so focus and visibility events schedule it only
     * once.
     */
    Runnable pendingLoad;
    private JsBridge jsBridge;

    public WebViewContainer(Context context) {
        super(context);
        initLoadingView(context);
    }

    protected void initLoadingView(Context context) {
        loadingTopOffset = -1;
        loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        // -2 is WRAP_CONTENT; the view is centred to match the initial offset of -1.
        LayoutParams lp = new LayoutParams(-2, -2);
        View v = loadingView.findViewById(R.id.pb_web_loadding);
        lp.gravity = Gravity.CENTER;
        AutoLayoutScaler.applyScale(v);
        addView(loadingView, lp);
    }

    public WebView getHostWebView() {
        return webView;
    }

    /**
     * Builds, configures and attaches the WebView, wires error handling and the bridge, then loads
     * any url requested before the WebView existed.
     */
    private void initWebView(Context context) {
        WebView wv = createWebView(context);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);

        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        // A fixed 100% text zoom keeps page text from following the system font scale.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setDomStorageEnabled(true);
        // 16 * 1024 * 1024 = 16,777,216 bytes of app cache, kept in the application cache
        // directory.
        settings.setAppCacheMaxSize(Long.valueOf(16 * 1024 * 1024));
        settings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedHttpError only exists from API 23, so older devices fall back to
                // looking for error markers in the page title.
                if (Build.VERSION.SDK_INT < 23) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页")) {
                        showEmptyView();
                    }
                }
            }
        });
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The only success path that hides the loading view, which also lets
                // callJavascript reach the page.
                hideLoadingView();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loading is hidden first so the empty view shows on its own; showEmptyView then
                // blanks the page.
                hideLoadingView();
                showEmptyView();
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int code = errorResponse.getStatusCode();
                // Only main-document failures count: the request url must equal the view's current
                // url, so a subresource returning 404, 500 or 403 is ignored. This path does not
                // hide the loading view itself.
                if (view.getUrl() != null && request.getUrl() != null
                        && view.getUrl().equals(request.getUrl().toString())
                        && (404 == code || 500 == code || 403 == code)) {
                    showEmptyView();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                int statu = error.getPrimaryError(); // ssl 证书错误的状态码
                // A primary error of 4 picks the expiry message and anything else picks the
                // general one; in every case the load is cancelled rather than continued.
                if (statu == 4) {
                    ToastUtil.makeText(WebViewContainer.this.getContext(), R.string.home_webview_ssl_error_expire, 1).show();
                } else {
                    ToastUtil.makeText(WebViewContainer.this.getContext(), R.string.home_webview_ssl_error_other, 1).show();
                }
                hideLoadingView();
                handler.cancel();
            }
        });
        webView = wv;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the WebView below the loading and empty views, so they draw over it.
        addView(webView, 0, lp);
        setupJsBridge(context, webView);
        // Picks up a url stored by a loadUrl call made before the WebView existed.
        if (!TextUtils.isEmpty(url)) {
            wv.loadUrl(url);
        }
    }

    protected WebView createWebView(Context context) {
        // Any Throwable from the platform setOverScrollMode is printed and swallowed instead of
        // propagating.
        return new WebView(context) {
            @Override
            public void setOverScrollMode(int overScrollMode) {
                try {
                    super.setOverScrollMode(overScrollMode);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void setupJsBridge(Context context, WebView webView) {
        // One bridge per WebView; the registry fills it with handlers, and pages reach it as
        // window.semobJSBridge.
        jsBridge = new JsBridge(webView);
        JsBridgeRegistry.getInstance(getContext()).registerAll(jsBridge);
        webView.addJavascriptInterface(jsBridge, "semobJSBridge");
    }

    protected void showEmptyView() {

        // Inflated once on the first failure and kept; later calls only toggle its visibility.
        if (emptyView == null) {

            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_web_empty, null);

            emptyView.setVisibility(GONE);

            // 拦截触摸，避免点击穿透到下面的网页
            emptyView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            TextView refresh = (TextView) emptyView.findViewById(R.id.tv_empty_btn);
            AutoLayoutScaler.applyScale(refresh);

            View icon = emptyView.findViewById(R.id.iv_empty);
            AutoLayoutScaler.applyScale(icon);

            View tip = emptyView.findViewById(R.id.tv_empty);
            AutoLayoutScaler.applyScale(tip);

            float radius = AutoLayoutScaler.scaleWidth(15);
            ViewUtils.setBackground(refresh, DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(0xFF0084FF, radius), DrawableFactory.createRoundedRect(0xFF0076E5, radius)));

            refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryLoad();
                }
            });

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(emptyView, lp);
        }

        // Already showing: return early so about:blank is not loaded again.
        if (emptyView.getVisibility() == VISIBLE) {
            return;
        }
        // Swaps the failed page for about:blank; canGoBack will not step back onto that entry.
        if (webView != null) webView.loadUrl("about:blank");
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Hides the error, shows loading and reloads the stored url; with no network, loadUrl shows
     * the error again.
     */
    private void retryLoad() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        loadUrl(url);
    }

    /**
     * Acts only after a failure; does nothing while a page is loading or showing.
     */
    public void retryIfEmptyVisible() {
        if (emptyView != null && emptyView.getVisibility() == VISIBLE) {
            retryLoad();
        }
    }

    public void setLoadingTopOffset(int top) {
        // Same value: skip the layout update.
        if (top == loadingTopOffset) {
            return;
        }

        loadingTopOffset = top;
        // updateViewLayout needs the view to be a child of this container, so a detached loading
        // view is left alone.
        if (loadingView != null && loadingView.getParent() != null) {
            LayoutParams layoutParams;
            // Example: -1 centres it; 120 pins it to the top with a 120-pixel margin.
            if (loadingTopOffset < 0) {
                layoutParams = new LayoutParams(-2, -2);
                layoutParams.gravity = Gravity.CENTER;
            } else {
                layoutParams = new LayoutParams(-2, -2);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.topMargin = loadingTopOffset;
            }
            updateViewLayout(loadingView, layoutParams);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Creation waits for window focus or visibility; sharing pendingLoad with
        // onVisibilityChanged means whichever fires first posts the only creation.
        if (hasWindowFocus && webView == null && pendingLoad == null) {
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    initWebView(getContext());
                    pendingLoad = null;
                }
            };
            // Runs 20 ms later on the UI thread through this view's handler.
            postDelayed(pendingLoad, 20);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Same lazy creation as the focus path; after release webView is null again, so the next
        // trigger builds a fresh WebView.
        if (visibility == VISIBLE && webView == null && pendingLoad == null) {
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    initWebView(getContext());
                    pendingLoad = null;
                }
            };
            postDelayed(pendingLoad, 20);
        }
    }

    public void loadUrl(String url) {

        // Stored before the network check so retries and a WebView created later use it.
        this.url = url;
        if (editText != null) {
            editText.setText(url);
        }

        // Without network, the empty view shows and nothing loads; if there is no WebView yet, the
        // url waits in the field for initWebView.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (webView != null) {
                webView.loadUrl(url);
            }
            // Clears an earlier error; loading view visibility is left as it is.
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Refuses to go back onto an about:blank entry, which the error view and pool recycling load.
     * Example: with entries [about:blank, A] and current index 1 the previous entry is blank, so
     * the result is false; with [A, B] the WebView decides.
     */
    public boolean canGoBack() {
        if (webView != null) {
            WebBackForwardList history = webView.copyBackForwardList();
            if (history == null || history.getSize() < 1) {
                return false;
            }
            int pos = history.getCurrentIndex();
            if (pos < 0) {
                return false;
            }
            WebHistoryItem currentItem = history.getItemAtIndex(pos);
            if (currentItem == null) {
                return false;
            }
            String currentUrl = currentItem.getUrl();
            // With a single entry, only a non-blank page defers to the WebView; a lone about:blank
            // returns false.
            if (history.getSize() == 1) {
                if (TextUtils.equals(currentUrl, "about:blank")) {
                    return false;
                } else {
                    return webView.canGoBack();
                }
            } else {
                WebHistoryItem backItem = history.getItemAtIndex(pos - 1);
                if (backItem != null) {
                    if (TextUtils.equals(backItem.getUrl(), "about:blank")) {
                        return false;
                    } else {
                        return webView.canGoBack();
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void pause(){
        if(webView != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }

            callJavascript("", "");
        }
    }

    public void resume(){
        if(webView != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }

            callJavascript("", "");
        }
    }
    /**
     * Destroys the bridge, then the WebView, and detaches it; the container stays usable and
     * builds a new WebView on its next focus or visibility event.
     */
    public void release() {
        if (webView == null) {
            return;
        }
        if (jsBridge != null) {
            jsBridge.destroy();
            jsBridge = null;
        }

        webView.destroy();
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView = null;
    }

    /**
     * The WebView's live url, which may be about:blank after an error, takes precedence over the
     * last requested one.
     */
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return url;
    }

    public void clearHistory() {
        if (webView != null) webView.clearHistory();
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Calls the page function named by method with params as one single-quoted string argument;
     * the call is skipped with no WebView, while the error view shows, or while loading.
     */
    public void callJavascript(String method, String params) {
        if (webView == null) {
            return;
        }
        // 加载失败时不回调js
        if (emptyView != null && emptyView.getVisibility() == VISIBLE) {
            return;
        }
        // 仍在加载时不回调js
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            return;
        }

        try {
            // Example: "a b&c" encodes to "a+b%26c", which becomes "a%20b%26c", giving
            // javascript:fn('a%20b%26c'); quotes are percent-encoded, so they can't close the
            // literal. A null params throws here and is printed.
            String escapeParam = URLEncoder.encode(params);
            escapeParam = escapeParam.replace("+", "%20");
            String url = "javascript:" + method + "('" + escapeParam + "')";
            // API 19 and up use evaluateJavascript and discard the result; older versions load the
            // javascript: url instead.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(url, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        this.onResult((String) o);
                    }
                    public void onResult(String it) {
                    }
                });
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
