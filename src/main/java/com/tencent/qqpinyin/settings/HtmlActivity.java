/*
 * Shows the bundled help page: the raw help resource is read into a byte array sized by
 * available(), decoded as UTF-8 and loaded into the WebView as HTML with an empty base URL.
 */
package com.tencent.qqpinyin.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.qqpinyin.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlActivity extends Activity{

	private WebView mWebView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		mWebView = (WebView)findViewById(R.id.myWebView);
		InputStream in = getResources().openRawResource(R.raw.help);
	    BufferedInputStream  inputsteam = new  BufferedInputStream(in); 
	    try
	    {  
            /* 将Html文件加载进WebView */  
                int len = in.available();  
			    byte[] data = new byte[len];  
			    inputsteam.read(data, 0, len);  
                // The "about:blank" argument is the history URL, not the page content.
                mWebView.loadDataWithBaseURL("", new String(data, "UTF-8"), "text/html", "utf-8","about:blank");
	    }catch (IOException e) {   
            e.printStackTrace();   
	    }
	
	}
}
