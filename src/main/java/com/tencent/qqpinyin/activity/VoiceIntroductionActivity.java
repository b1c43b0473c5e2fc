/*
 * Shows a voice-feature help page in a WebView, with a loading view and a tappable network-error
 * view. Each onResume picks a cache mode from network availability and reloads the page. The
 * loadFailed flag connects the error callback to the page-finished callback, so a failed load
 * leaves the error view showing.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;

/**
 * 语音 功能介绍-- 用于显示设置界面中的功能介绍
 */
public class VoiceIntroductionActivity extends BaseActivity implements
        View.OnClickListener {
    private WebView webView;
    private View loadingView;
    private View networkErrorView;
    private ImageView backButton;
    /**
     * Set by showNetworkError and cleared before each new load; onPageFinished reveals the page
     * only while it is false.
     */
    private boolean loadFailed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_introduction);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When online, the cache and history are cleared so the page is fetched fresh. When
        // offline, cached content is preferred so an earlier copy can still show.
        if( DictConfigClient.isNetworkAvailable(VoiceIntroductionActivity.this)) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        loadIntroductionPage();
    }

    /**
     * Runs on every onResume, so the settings, the JavaScript bridge and the client are set again
     * before each load.
     */
    private void loadIntroductionPage() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript 脚本
        // Exposes this activity to page JavaScript under the name "android".
        webView.addJavascriptInterface(VoiceIntroductionActivity.this, "android");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load or after the blank page from
                // showNetworkError; the flag stops those from hiding the error view.
                if (!loadFailed) {
                    loadingView.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showNetworkError();
            }
        });

        // Cleared before loadUrl so that a previous failure does not block the new load's finish
        // callback from showing the page.
        loadFailed = false;
        webView.loadUrl("https://qq.pinyin.cn/help/voice.php");
    }

    private void showNetworkError() {
        // Replaces the failed content with an empty page. loadFailed is already true when that
        // load finishes, so it is never revealed.
        webView.loadData("","text/html","UTF-8");
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        loadFailed = true;
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.full_screen_loading);
        networkErrorView = findViewById(R.id.network_error);

        TextView tv = (TextView) findViewById(R.id.feedback_title_text);
        if (tv != null) {
            tv.setText(R.string.voice_set_introduction_set_title);
        }
        // Tapping the error view retries the load, switching back to the loading view until a
        // finish or error callback decides what to show.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFailed = false;
                networkErrorView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                webView.loadUrl("https://qq.pinyin.cn/help/voice.php");
            }
        });
        // The error view starts hidden, so the loading view (left as the layout sets it) is shown
        // until the first callback.
        networkErrorView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // 点击了后退
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
