/*
 * Shows a feedback help page in a WebView; the page is chosen by the "url" extra, which is
 * appended to a fixed feedback base address. The loading, error and page views are swapped by the
 * WebViewClient callbacks, and the loadFailed flag keeps a failed load from being revealed when
 * onPageFinished later fires. Every onResume picks a cache mode from network availability and
 * reloads the page through setupWebView, which is where the first load happens. Script on the page
 * can close the screen or open the feedback form through the "android" interface.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

public class FeedBackDetailActivity extends BaseActivity{

    private WebView webView;
    private ImageView backButton;
    private View loadingView;
    private View errorView;

    private boolean loadFailed = false;
    private String feedbackPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature must happen before setContentView, which is why it comes
        // before the layout inside the try block.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.feedback_detail);
            feedbackPath = getIntent().getStringExtra("url");
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview_detail);
        // The WebView stays hidden behind the loading view until a page finishes without error.
        webView.setVisibility(View.GONE);

        backButton = (ImageView) findViewById(R.id.back);

        loadingView = findViewById(R.id.full_screen_loading);
        errorView = findViewById(R.id.network_error);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry clears the failure flag first so the next onPageFinished can reveal the
                // page, then reloads the same address setupWebView uses.
                loadFailed = false;
                loadingView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                webView.loadUrl("https://app.example/help/feedback/" + feedbackPath);
            }
        });
        errorView.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        settings.setJavaScriptEnabled(true);// 能够js交互
        // Exposes this activity to page script as "android", so the page can call reSolved and
        // feedBack.
        webView.addJavascriptInterface(this, "android");

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An error page still ends with onPageFinished, so the flag set by showError keeps
                // the error view in place.
                if (!loadFailed) {
                    showPage();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty URLs and links under the feedback base address stay in this WebView;
                // anything else is offered to an external app through a chooser.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                if (url.startsWith("https://app.example/help/feedback/")) {
                    return false;
                }

                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(url));
                if (viewIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(viewIntent, "请选择浏览器"));
                    return true;
                } else {
                    showToast("请安装浏览器");
                    return false;
                }
            }
        });
        webView.loadUrl("https://app.example/help/feedback/" + feedbackPath);
    }

    private void showError() {
        // The flag is set before the blank page is loaded, so the onPageFinished that follows does
        // not show the WebView again.
        loadFailed = true;
        webView.loadData("", "text/html", "utf-8");
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showPage() {
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            boolean networkAvailable = DictConfigClient
                    .isNetworkAvailable(this);
            // When online, the cache and history are cleared and normal caching is used; when
            // offline, cached content is preferred over the network.
            if (networkAvailable) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.getSettings().setCacheMode(
                        WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // The client and interface are re-installed and the page reloaded on every resume,
            // including the first one after onCreate.
            setupWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void reSolved() {
        // Called from page script to close the screen.
        this.finish();
    }

    @JavascriptInterface
    public void feedBack() {
        // Called from page script to open the feedback form, then close this page.
        FeedBackInfoActivity.launch(this);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The null check covers the case where view setup threw in onCreate and the WebView
            // was never bound.
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
