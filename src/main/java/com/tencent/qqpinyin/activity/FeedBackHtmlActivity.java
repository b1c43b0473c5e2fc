/*
 * Shows a feedback list web page in a WebView, with a loading view, an error view that retries
 * when tapped, and native buttons that close the screen or open feedback forms. onCreate binds the
 * views. Each onResume picks a cache policy from network availability and reloads the page through
 * loadFeedbackPage, whose WebViewClient swaps the loading, page and error views. The loadFailed
 * flag is shared by the error handler, the page-finished handler and the retry click, so a failed
 * load stays on the error view until the user retries. Page script calls back into the activity
 * through the JavaScript bridge to open a detail screen.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

public class FeedBackHtmlActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView weiboText;

	private WebView webView;
	/**
	 * Set by showNetworkError and cleared only by the retry click; while it is true,
	 * onPageFinished leaves the views alone.
	 */
	private boolean loadFailed = false;
	private View loadingView;
	private View feedbackView;
	private View errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Failures here are only logged, which can leave webView and the other views null;
		// onResume's catch and onDestroy's null check absorb that.
		try {
			setContentView(R.layout.feedback_main);
			bindViews();
			weiboText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
			weiboText.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Offline, the page comes from the cache where possible; online, the cache and history
			// are wiped first, so the list is fetched fresh on every resume.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				loadFeedbackPage();
			} else {
				webView.clearCache(true);
				webView.clearHistory();
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				loadFeedbackPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFeedbackPage() {
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts as the object named android; page scripts can call
		// only methods marked JavascriptInterface, here detailInfo.
		webView.addJavascriptInterface(this, "android");
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Skipped after an error, because the empty load in showNetworkError also ends in
				// onPageFinished and would otherwise reveal the blank WebView.
				if (!loadFailed) {
					loadingView.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showNetworkError();
			}
		});

		try {
			webView.loadUrl("https://ime.example/help/feedback/list.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNetworkError() {
		// Replaces the failed page with empty content before hiding the WebView.
		webView.loadData("", "text/html", "UTF-8");
		webView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		loadFailed = true;
	}

	@JavascriptInterface
	public void detailInfo(String feedbackUrl) {
		Intent intent = new Intent();
		intent.putExtra("url", feedbackUrl);
		intent.setClass(this, FeedBackDetailActivity.class);
		startActivity(intent);
	}

	private void bindViews() {
		weiboText = (TextView) findViewById(R.id.text_weibo);
		TextView juvenilesProblem = (TextView) findViewById(R.id.tv_feed_back_juveniles_problem);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(juvenilesProblem, null, null, DrawableUtil.getTintedDrawable(getApplicationContext(), R.drawable.ic_skin_more_arrow, 0xFFF73A00), null);
		juvenilesProblem.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		feedbackView = findViewById(R.id.feedback);
		feedbackView.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		// Stays hidden until the first successful onPageFinished.
		webView.setVisibility(View.GONE);
		loadingView = findViewById(R.id.full_screen_loading);

		errorView = findViewById(R.id.network_error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag first lets the coming onPageFinished show the page again.
				loadFailed = false;
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				webView.loadUrl("https://ime.example/help/feedback/list.html");
			}
		});
		errorView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.feedback:
				FeedBackInfoActivity.launch(this);
				break;
			case R.id.tv_feed_back_juveniles_problem:
				FeedBackInfoActivity.launchForJuveniles(this);
				PingbackLogger.logEvent(new String[]{"c274"});
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// This is null when onCreate failed before the views were bound.
			if (webView != null)
				webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUserInteraction() {
		// Reports the interaction to SilentCallMonitor before the base handling runs.
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}
}
