/*
 * Shows a settings entry made of an introduction page in a WebView and two buttons, with a layout
 * chosen by the preference key. onCreateView inflates lab_intro, stores the buttons and the
 * WebView in fields, and registers a JavaScript bridge. The framework then calls onBindView, which
 * relies on those fields and, for each of three keys, loads a bundled HTML asset and shows or
 * hides the buttons. If the key matches none of the three, the view stays as inflated.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.qqpinyin.R;

public class HtmlPreference extends Preference {

	private WebView webView;

	private Button howToUseButton;

	private Button updateButton;

	Context context;

	public HtmlPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Builds a URL into the APK's assets folder, so the path is relative to assets.
	 */
	private void loadAsset(String path) {
		String url = "file:///android_asset/" + path;
		webView.loadUrl(url);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Each key is checked separately rather than with else-if. Only the search-course key
		// shows the update button and gives both buttons listeners.
		if (this.getKey().equals(
				this.getContext().getString(R.string.qq_search_course_key))) {
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setOnClickListener(new UpdateClickListener(this));
			loadAsset("qsearch_intro.html");
			howToUseButton.setOnClickListener(new HowToUseClickListener(this));
		}

		if (this.getKey().equals(
				this.getContext().getString(R.string.qq_swype_course_key))) {
			updateButton.setVisibility(View.INVISIBLE);
			loadAsset("qflcik_intro.html");
			howToUseButton.setOnClickListener(new SwypeCourseClickListener(
					this));
		}

		if (this.getKey().equals(
				this.getContext().getString(R.string.qq_smart_input_course_key))) {
			updateButton.setVisibility(View.INVISIBLE);
			loadAsset("smart_input_intro.html");
			// This entry has no how-to-use action, so the button is hidden and gets no listener.
			howToUseButton.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(this.getContext());
		View view = mInflater.inflate(R.layout.lab_intro, parent, false);

		howToUseButton = (Button) view.findViewById(R.id.how_to_use);

		updateButton = (Button) view.findViewById(R.id.update);

		webView = (WebView) view.findViewById(R.id.webView);

		// JavaScript must be on for the page to call the bridge registered below.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setVerticalScrollBarEnabled(false);
		// Pages loaded into this WebView can reach the WidthHeightJsInterface object from
		// JavaScript under the name getWidthHeightClass.
		webView.addJavascriptInterface(new WidthHeightJsInterface(this),
				"getWidthHeightClass");

		return view;

	}

}
