/*
 * Runs a paged HTML guide in a WebView, with buttons that change depending on the page. onCreate
 * reads the "init" extra; only the value "guide" sets up the views: it derives baseUrl from the
 * guide_url string, scales and configures the WebView, and attaches click listeners to the five
 * buttons. showPage turns a page number into a URL and shows one button set for the first page,
 * one for the last (maxPages), and one for pages in between. onDestroy clears and destroys the
 * WebView and deletes the WebView database files. onKeyDown can swap the default back-key handling
 * for a confirmation dialog.
 */
package com.tencent.qqpinyin.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.widget.MessageDialog;

public class QQPinyinHtmlGuide extends Activity {
	private WebView webView;
	int currentPage = 1;
	Activity activity;
	private String baseUrl;

	private Button previousButton;
	private Button nextButton1;
	private Button nextButton2;

	private Button readAgainButton;
	private Button closeButton;

	/**
	 * Set from the max_guide_pages_num integer resource; showPage treats a page equal to this as
	 * the last page.
	 */
	int maxPages = 0;

	/**
	 * Only onKeyDown reads this flag; while it is false, the back key gets the default Activity
	 * handling.
	 */
	private boolean showExitDialog;// 是否显示退出对话框

	private String initParam = "";// 构造参数，默认为空

	/**
	 * Drops the last character of baseUrl, taken to be the page digit, and appends the page number
	 * plus ".html". If baseUrl is "x/guide1", showPage(3) loads "x/guide3.html". Because only one
	 * character is dropped, a base ending in a two-digit number would keep its first digit.
	 */
	final void showPage(int page) {
		// replace the trailing page number of the base url with the requested page
		String url = baseUrl.substring(0, baseUrl.length() - 1)
				+ String.valueOf(page) + ".html";
		try {
			webView.loadUrl(url);
			// Page 1 is tested before maxPages, so a one-page guide shows only nextButton1 and
			// never the close or read-again buttons.
			if (1 == page) {
				previousButton.setVisibility(android.view.View.INVISIBLE);
				closeButton.setVisibility(android.view.View.INVISIBLE);
				readAgainButton.setVisibility(android.view.View.INVISIBLE);
				nextButton1.setVisibility(android.view.View.VISIBLE);
				nextButton2.setVisibility(android.view.View.INVISIBLE);

			} else if (page == maxPages) {
				closeButton.setVisibility(android.view.View.VISIBLE);
				previousButton.setVisibility(android.view.View.VISIBLE);
				readAgainButton.setVisibility(android.view.View.VISIBLE);
				nextButton1.setVisibility(android.view.View.INVISIBLE);
				nextButton2.setVisibility(android.view.View.INVISIBLE);
			} else {
				closeButton.setVisibility(android.view.View.INVISIBLE);
				previousButton.setVisibility(android.view.View.VISIBLE);
				readAgainButton.setVisibility(android.view.View.INVISIBLE);
				nextButton1.setVisibility(android.view.View.INVISIBLE);
				nextButton2.setVisibility(android.view.View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		// Read before the extras check, so maxPages is set even when the intent has no extras.
		maxPages = this.getResources().getInteger(R.integer.max_guide_pages_num);

		if (null != b) {
			initParam = b.getString("init");
			String url = initParam;
			maxPages = this.getResources().getInteger(
					R.integer.max_guide_pages_num);
			setContentView(R.layout.guide);
			// The views and listeners are set up only when the init value is "guide".
			if (url.equals("guide")) {
				this.setTitle(this.getResources().getString(
						R.string.qq_guide_title));

				url = this.getString(R.string.guide_url);
				// drop the ".html" suffix
				baseUrl = url.substring(0, url.length() - 5);

				webView = (WebView) findViewById(R.id.webview_guide);

				Display display = getWindowManager().getDefaultDisplay();

				int width = display.getWidth();
				int height = display.getHeight();

				int maxWidth = width;

				// Uses the longer screen side, so the scale does not depend on orientation.
				if (width < height) {
					maxWidth = height;
				}
				// Sets the zoom as a percentage relative to a 600-pixel layout, so a longer side
				// of 800 gives 800 * 100 / 600 = 133.
				webView.setInitialScale(maxWidth * 100 / 600);
				WebView.enablePlatformNotifications();
				webView.getSettings().setJavaScriptEnabled(true);
				// This encoding is used for pages that do not declare their own charset.
				webView.getSettings().setDefaultTextEncodingName("gb2312");

				webView.setVerticalScrollBarEnabled(false);

				nextButton1 = (Button) findViewById(R.id.button_next1);
				nextButton2 = (Button) findViewById(R.id.button_next2);
				previousButton = (Button) findViewById(R.id.button_previous);
				readAgainButton = (Button) findViewById(R.id.button_readagain);
				closeButton = (Button) findViewById(R.id.button_close);
				nextButton1.setVisibility(android.view.View.VISIBLE);

				webView.setWebViewClient(new GuideWebViewClient(this));

				previousButton.setOnClickListener(new PreviousClickListener(
						this));

				nextButton1.setOnClickListener(new NextClickListener(this));

				nextButton2.setOnClickListener(new MiddlePageNextClickListener(this));

				readAgainButton
						.setOnClickListener(new ReadAgainClickListener(this));

				closeButton.setOnClickListener(new CloseClickListener(this));
			}
			// Every launch that carries extras starts on page 1.
			showPage(1);
		}

		activity = this;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the WebView's state and cache before destroy(). If the guide was never set up,
		// webView is null and the exception is caught below.
		try {
			webView.destroyDrawingCache();
			webView.clearFormData();
			webView.clearView();
			webView.clearFormData();
			webView.clearAnimation();
			webView.clearDisappearingChildren();

			webView.clearHistory();
			webView.clearMatches();

			webView.freeMemory();
			webView.clearCache(true);

			webView.destroy();

			// Removes the WebView's database files from the app's private storage.
			QQPinyinHtmlGuide.this.deleteDatabase("webview.db");
			QQPinyinHtmlGuide.this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The dialog is shown and the key is reported as handled, so the Activity does not finish
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.showExitDialog) {

			MessageDialog licenceDialog = new MessageDialog(this, this
					.getApplicationContext().getString(R.string.alert),
					this.getApplicationContext().getString(
							R.string.look_again_guide_message),
					1);
			licenceDialog.setPositiveButton(this
					.getApplicationContext().getString(R.string.ok),
					new DialogOkClickListener(this));
			licenceDialog.show();

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


}
