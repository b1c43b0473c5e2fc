/*
 * Wraps a lazily created WebView in a frame that also holds a loading view and an empty (error)
 * view with a reload button. The WebView is built only after the frame gains window focus or
 * becomes visible, through a task posted 20 ms later. Until then, loadUrl just records the url,
 * which initWebView loads once the view exists. Load errors, matching HTTP errors, error-like
 * titles on older platforms and offline loads all lead to showEmptyView, which blanks the page
 * with about:blank. The reload button or retryIfEmpty hides the empty view and loads the stored
 * url again. Children are stacked so that the web view sits at index 0, below the loading and
 * empty views.
 */
package com.tencent.qqpinyin.home.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import android.widget.Toast;

import com.tencent.qqpinyin.web.bridge.core.JsBridge;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.jsbridge.JsBridgeRegistry;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

import java.net.URLEncoder;

public class SgWebView extends FrameLayout {

    public static final String ABOUT_BLANK = "about:blank";
    /**
     * Shown from construction and hidden only by hideLoading, which runs on page finish, load
     * error or SSL error.
     */
    protected View loadingView;
    protected View emptyView;
    protected WebView webView;
    /**
     * Last url passed to loadUrl; reloads and the deferred first load in initWebView use it.
     */
    protected String url;
    EditText urlEditText;
    /**
     * Non-null only while a creation task is posted, so repeated focus or visibility events
     * schedule at most one initWebView.
     */
    Runnable pendingInitTask;
    private JsBridge jsBridge;
    /**
     * -1 means the loading view is centered; a value of 0 or more means top-aligned with that top
     * margin.
     */
    private int loadingOffset;

    public SgWebView(Context context) {
        super(context);
        setupLoadingView(context);
    }

    public SgWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLoadingView(context);
    }

    public SgWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLoadingView(context);
    }

    public SgWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLoadingView(context);
    }

    protected void setupLoadingView(Context context) {
        // Setting -1 here matches the centered params below, so a later setLoadingOffset(-1)
        // changes nothing.
        loadingOffset = -1;
        loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View pb = loadingView.findViewById(R.id.pb_web_loadding);
        lp.gravity = Gravity.CENTER;
        AutoLayoutResolver.applyScaled(pb);
        addView(loadingView, lp);
    }

    public WebView getHostWebView() {
        return webView;
    }

    private void initWebView(Context context) {
        WebView webView = createWebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(16 * 1024 * 1024);
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedHttpError only exists from API 23, so older versions fall back to
                // spotting error words in the page title.
                if (Build.VERSION.SDK_INT < 23) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页")) {
                        showEmptyView();
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Error的情况需要显示空页面
                hideLoading();
                showEmptyView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int errorCode = errorResponse.getStatusCode();
                // Acts only when the failing request is the page's own url, so a 404 on an image
                // or script does not replace the whole page.
                if (view.getUrl() != null && request.getUrl() != null && view.getUrl().equals(request.getUrl().toString())) {
                    if (404 == errorCode || 500 == errorCode || 403 == errorCode) {
                        // Error的情况需要显示空页面
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load; the user only gets a toast, which
                // differs for an expired certificate, and the empty view is not shown.
                if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                    ToastUtil.makeText(getContext(), R.string.home_webview_ssl_error_expire, Toast.LENGTH_LONG).show();
                } else {
                    ToastUtil.makeText(getContext(), R.string.home_webview_ssl_error_other, Toast.LENGTH_LONG).show();
                }
                hideLoading();
                handler.cancel();
            }
        });
        this.webView = webView;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the web view below the loading view and any empty view added earlier, so
        // they draw on top of it.
        addView(this.webView, 0, lp);

        setupJsBridge(context, this.webView);
        // Picks up a url given to loadUrl before the web view existed.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected WebView createWebView(Context context) {
        return new WebView(context) {
            @Override
            public void setOverScrollMode(int mode) {
                try {
                    // Any Throwable thrown by the platform's setOverScrollMode is caught and
                    // printed, not rethrown.
                    super.setOverScrollMode(mode);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private void setupJsBridge(Context context, WebView webView) {
        jsBridge = new JsBridge(webView);
        JsBridgeRegistry.getInstance(getContext()).registerAll(jsBridge);
        // Page scripts reach the bridge under the name semobJSBridge; handlers registered by the
        // registry are attached before the first load.
        webView.addJavascriptInterface(jsBridge, "semobJSBridge");
    }

    protected void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_web_empty, null);
            emptyView.setVisibility(View.GONE);
            // Returning true consumes every touch, so taps don't pass through to the web view
            // underneath.
            emptyView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            TextView btnReload = (TextView) emptyView.findViewById(R.id.tv_empty_btn);
            AutoLayoutResolver.applyScaled(btnReload);
            AutoLayoutResolver.applyScaled((View) emptyView.findViewById(R.id.iv_empty));
            AutoLayoutResolver.applyScaled((View) emptyView.findViewById(R.id.tv_empty));
            int btnRadius = DensityUtils.dpToPx(15.0F);
            ViewUtils.setBackground(btnReload, DrawableUtil.createStateList(DrawableUtil.createRoundRect(0xFF0084FF, btnRadius), DrawableUtil.createRoundRect(0xFF0076E5, btnRadius)));
            btnReload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadFromEmpty();
                }
            });
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(emptyView, lp);
        }

        // The page is blanked only when the view changes to visible, so repeated errors do not
        // keep reloading about:blank. This blank entry in history is what canGoBack skips.
        if (emptyView.getVisibility() != View.VISIBLE) {
            if (webView != null) {
                webView.loadUrl(ABOUT_BLANK);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void reloadFromEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // loadUrl checks the network again; if it is still unavailable the empty view comes
        // straight back.
        loadUrl(url);
    }

    public void retryIfEmpty() {
        if (emptyView != null && emptyView.getVisibility() == VISIBLE) {
            reloadFromEmpty();
        }
    }

    public void setLoadingOffset(int offset) {
        // Equal values are ignored. The params are only updated once the loading view has a
        // parent; a value set earlier is stored but not applied until another value arrives.
        // Example: offset 120 gives top gravity with a 120 px top margin, while any negative value
        // centers the view.
        if (offset != loadingOffset) {
            this.loadingOffset = offset;
            if (loadingView != null && loadingView.getParent() != null) {
                LayoutParams lp;
                if (loadingOffset < 0) {
                    lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;

                } else {
                    lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    lp.topMargin = loadingOffset;
                }

                updateViewLayout(loadingView, lp);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Creation is deferred by 20 ms; after destroyWebView sets webView to null, the next focus
        // or visibility event builds a new one.
        if (hasWindowFocus && webView == null && pendingInitTask == null) {
            pendingInitTask = new Runnable() {
                @Override
                public void run() {
                    initWebView(getContext());
                    pendingInitTask = null;
                }
            };
            postDelayed(pendingInitTask, 20);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE && webView == null && pendingInitTask == null) {
            pendingInitTask = new Runnable() {
                @Override
                public void run() {
                    initWebView(getContext());
                    pendingInitTask = null;
                }
            };
            postDelayed(pendingInitTask, 20);
        }
    }

    public void loadUrl(String url) {
        this.url = url;
        if (urlEditText != null) {
            urlEditText.setText(url);
        }
        // When offline the url is still stored, so the reload button can retry it later.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (webView != null) {
                webView.loadUrl(url);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Hides history steps that would land on the about:blank page loaded by showEmptyView.
     * Example: with history [page, about:blank] and the current index 1, the single-entry check is
     * skipped, and because the previous entry is a real page, the result is webView.canGoBack().
     * With a single about:blank entry, the result is false.
     */
    public boolean canGoBack() {
        if (webView != null) {
            WebBackForwardList list = webView.copyBackForwardList();
            if (list != null && list.getSize() >= 1) {
                int currentIndex = list.getCurrentIndex();
                if (currentIndex >= 0) {
                    WebHistoryItem item = list.getItemAtIndex(currentIndex);
                    if (item != null) {
                        String url = item.getUrl();
                        if (list.getSize() == 1) {
                            return !TextUtils.equals(url, ABOUT_BLANK) && webView.canGoBack();
                        } else {
                            // This compares the entry before the current one, not the current
                            // entry, with about:blank.
                            int lastIndex = currentIndex - 1;
                            WebHistoryItem lastItem = list.getItemAtIndex(lastIndex);
                            if (lastItem != null && !TextUtils.equals(lastItem.getUrl(), ABOUT_BLANK)) {
                                return webView.canGoBack();
                            }

                        }
                    }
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

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public void onPauseWebView() {
        if (webView != null) {
            // Calls the page's webviewOnPause after pausing, but callJavaScript skips it while the
            // empty or loading view is visible.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onPause();
            }
            callJavaScript("webviewOnPause", "");
        }
    }

    public void onResumeWebView() {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onResume();
            }
            callJavaScript("webviewOnResume", "");
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            // The bridge is destroyed before the web view so that it does not outlive it.
            if (jsBridge != null) {
                jsBridge.destroy();
                jsBridge = null;
            }
            webView.destroy();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            // Clearing the field lets a later focus or visibility change create a fresh web view.
            webView = null;
        }
    }

    public String getUrl() {
        // Once the web view exists, this returns its current url, which may be about:blank after
        // an error, not the stored one.
        return webView != null ? webView.getUrl() : url;
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void callJavaScript(String method, String params) {
        // Scripts run only when the page is actually showing, with neither the empty view nor the
        // loading view visible.
        if (webView != null && (emptyView == null || emptyView.getVisibility() != VISIBLE) && (loadingView == null || loadingView.getVisibility() != VISIBLE)) {
            try {
                // URLEncoder turns spaces into plus signs, so they are replaced with %20. Example:
                // method fn with params "a b" gives "javascript:fn('a%20b')", and empty params
                // give "fn('')".
                String s = "javascript:" + method + "('" + URLEncoder.encode(params).replace("+", "%20") + "')";
                // evaluateJavascript exists from API 19; older versions run the script as a
                // javascript: url. The returned value is discarded.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(s, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleValue((String) value);
                        }

                        public void handleValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
