/*
 * Generic page screen. open packs a title and a URL into the intent, and onCreate reads them back,
 * sets the title and loads the URL into the help layout's WebView.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.qqpinyin.R;

/**
 * Shows one page (the bundled agreement, privacy and help pages under file:///android_asset/) in a
 * WebView, with the given title.
 */
public class HtmlActivity extends Activity {
    private static final String EXTRA_TITLE = "TITLE";
    private static final String EXTRA_URL = "URL";

    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // Starting from a non-activity context, such as a service or the application, needs a new
        // task or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // An empty or missing title keeps the activity's default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = (WebView) findViewById(R.id.myWebView);
        String url = intent.getStringExtra(EXTRA_URL);
        // With no URL, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
