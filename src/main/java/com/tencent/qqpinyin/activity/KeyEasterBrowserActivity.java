/*
 * Shows one web page in an embedded WebView, with the URL and title taken from the intent that
 * openUrl builds. onCreate reads the extras, builds a fresh WebView inside the qwb container,
 * installs clients that toggle the loading bar and switch to the error panel, then loads the URL.
 * The isNetWorkError flag is shared by showErrorView, the page-finished callback and reloadUrl:
 * once it is set, a page that finishes still leaves the error panel up. Tapping the error panel
 * restarts the activity with the same intent when a connection is present.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.UpdateService;

public class KeyEasterBrowserActivity extends CustomTitleBarActivity
        implements View.OnClickListener {
    WebView mWebView;
    /**
     * Set by showErrorView and cleared only in reloadUrl; onPageFinished reads it to choose
     * between the page and the error panel.
     */
    boolean isNetWorkError = false;
    LinearLayout mLoadingBar;
    LinearLayout mNetWorkErrorLl;
    private String mDetailUrl = null;
    private String mTitleStr = null;
    private TextView mBackTv;
    private TextView mTitleTv;
    private WebChromeClient mWebChromeClient;
    private WebViewClient mWebViewClient;

    private TextView mWeiBoView;

    private ViewGroup mWebViewVg;

    /**
     * Destroys the given WebView, and does nothing on null; initView removes it from its container
     * before calling this.
     */
    private void clearWebView(WebView web) {
        if (web != null) {
            web.destroy();
        }
    }

    /**
     * Either extra is null when the intent lacks it; onCreate checks both.
     */
    private void initData() {
        Intent intent = getIntent();
        mDetailUrl = intent.getStringExtra("url");
        mTitleStr = intent.getStringExtra("title");
    }

    /**
     * Order matters: the loading bar and error panel are looked up before the clients that use
     * them are created, and the WebView is added to qwb before it gets its clients.
     */
    private void initView() {

        mBackTv = (TextView) findViewById(R.id.bottombar_return);
        mTitleTv = (TextView) findViewById(R.id.topbar_text);
        mTitleTv.setText(mTitleStr + "详情");

        mLoadingBar = (LinearLayout) findViewById(R.id.loading);
        mNetWorkErrorLl = (LinearLayout) findViewById(R.id.network_error);
        mBackTv.setOnClickListener(this);
        mNetWorkErrorLl.setOnClickListener(this);

        mWebViewVg = (ViewGroup) findViewById(R.id.qwb);
        // A WebView left from an earlier call is detached and destroyed before a new one is made,
        // so the container holds only one; on the first call the field is null.
        if (mWebView != null) {
            mWebViewVg.removeView(mWebView);
            clearWebView(mWebView);
        }

        mWebView = new WebView(this);
        mWebViewVg.addView(mWebView);
        mWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress report and hidden at 100, so reports of 30
                // and then 100 leave it gone.
                mLoadingBar.setVisibility(View.VISIBLE);
                if (newProgress == 100) {
                    mLoadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page can still finish after onReceivedError; the flag keeps the error panel up
                // in that case rather than revealing the WebView.
                if (!isNetWorkError) {
                    mWebView.setVisibility(View.VISIBLE);
                    mNetWorkErrorLl.setVisibility(View.INVISIBLE);
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                showErrorView();
            }

        };
        mWebView.setWebViewClient(mWebViewClient);

        // Linkify.ALL with LinkMovementMethod makes web addresses, emails, phone numbers and map
        // addresses in this text tappable.
        mWeiBoView = (TextView) findViewById(R.id.weibo2);
        mWeiBoView.setAutoLinkMask(Linkify.ALL);
        mWeiBoView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport together with overview mode zooms the page out so that it fits the screen
        // width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void openUrl(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(context, KeyEasterBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void reloadUrl() {

        // Without a connection nothing happens. Otherwise the activity is restarted with its own
        // intent, so onCreate builds a new WebView and loads the URL again; the zero transitions
        // and NO_ANIMATION hide the swap.
        if (UpdateService.isConnected(this)) {
            isNetWorkError = false;
            if (mWebView != null) {
                Intent mIntent = getIntent();
                overridePendingTransition(0, 0);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(mIntent);
            }

        }
    }

    // 展示网络问题返回页面
    final void showErrorView() {
        // Hides the whole qwb container, not only the WebView, so the page cannot show again until
        // reloadUrl restarts the activity.
        isNetWorkError = true;
        mWebViewVg.setVisibility(View.GONE);
        mLoadingBar.setVisibility(View.GONE);
        mNetWorkErrorLl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_error:
                reloadUrl();
                break;
            case R.id.bottombar_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_view_browser_start);
        initData();
        if (mDetailUrl == null || mTitleStr == null) {
            finish();
        }
        initView();
        initWebViewSettings();
        // Loading starts only after the settings are applied, so the first page already runs with
        // JavaScript and the wide viewport.
        mWebView.loadUrl(mDetailUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first, so starting offline shows the error panel
        // while the load is pending.
        if (!UpdateService.isConnected(this)) {
            showErrorView();
        }

    }

}
