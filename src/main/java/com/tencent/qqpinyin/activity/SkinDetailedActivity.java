/*
 * Shows one skin's detail page in a WebView with a download button for that skin. onCreate reads
 * everything from the launching intent's extras: the page url, the SkinID it checks against
 * SkinManager, and an optional app-version key and version. When that key is present, the version
 * is saved and a notification is cancelled. The button's listener gets the same extras bundle.
 * onDestroy tears the WebView down and deletes its databases, and onPause/onResume turn WebView
 * platform notifications off and back on.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.Syslog;
import com.tencent.qqpinyin.settings.AppSettings;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;

public class SkinDetailedActivity
  extends Activity
{
  WebView webView;
  Button downloadButton;
  Context context;
  View loadingView;
  String appVerConfigKey = null;
  private int version = -1;
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.skin_detailed);
    this.context = this;
    
    Bundle extras = getIntent().getExtras();
    String url = extras.getString("url");
    
    this.webView = ((WebView)findViewById(R.id.skin_detailed_web));
    this.downloadButton = ((Button)findViewById(R.id.skin_detailed_download));
    this.loadingView = findViewById(R.id.full_screen_loading);
    
    Display display = getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // Scales the page by the longer screen side relative to 800 pixels: an 800x480 screen gives
    // 800*100/800 = 100 percent, and a 1280x720 screen gives 160.
    int initialScale = width >= height ? width : height;
    this.webView.setInitialScale(initialScale * 100 / 800);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setDefaultTextEncodingName("gb2312");
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.getSettings().setCacheMode(1);
    this.webView.loadUrl(url);
    this.webView.setWebViewClient(new DetailWebViewClient(this));
    
    String skinID = extras.getString("SkinID");
    // Long.parseLong throws NumberFormatException if the SkinID extra is absent or not numeric,
    // which ends onCreate here.
    long skinId = Long.parseLong(skinID);
    
    SkinInfo skinInfo = SkinManager.getInstance(this).getSkinById(skinId);
    // Download is enabled only when SkinManager has no skin with this id.
    this.downloadButton.setEnabled(skinInfo == null);
    
    this.appVerConfigKey = extras.getString("appverconfigkey");
    // getInt returns 0 when the "ver" extra is missing.
    this.version = extras.getInt("ver");
    // Only intents carrying this key save the version and cancel the notification tagged with the
    // skin ID and id 100.
    if (this.appVerConfigKey != null)
    {
      AppSettings.getInstance(this.context.getApplicationContext());
      AppSettings.saveAppVersion(this.appVerConfigKey, String.valueOf(this.version));
      
      Context applicationContext = this.context.getApplicationContext();
      String id = extras.getString("SkinID");
      NotificationManager notificationManager = (NotificationManager)applicationContext.getSystemService("notification");
      notificationManager.cancel(id, 100);
    }
    Syslog.info("push", "url:" + extras.getString("DownUrl"));
    // Logs the skin as if it came from type 0 of the recommended category, with ID and name taken
    // from the extras.
    Syslog.info("push", 
      "svrMsg:{\"skinTypeID\":\"0\",\"skinTypeName\":\"推荐\",\"skinID\":\"" + extras.getString("SkinID") + "\",\"skinName\":\"" + extras.getString("SkinName") + "\"}");
    this.downloadButton.setOnClickListener(new DownloadClickListener(this, extras));
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // All cleanup runs after super.onDestroy inside one try. If any WebView call throws, the error
    // is printed and the remaining steps, including both database deletes, are skipped.
    try
    {
      this.webView.destroyDrawingCache();
      this.webView.clearFormData();
      this.webView.clearView();
      this.webView.clearFormData();
      this.webView.clearAnimation();
      this.webView.clearDisappearingChildren();
      this.webView.clearHistory();
      this.webView.clearMatches();
      this.webView.freeMemory();
      this.webView.clearCache(true);
      this.webView.destroy();
      deleteDatabase("webview.db");
      deleteDatabase("webviewCache.db");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    // The static WebView notification switch is off while paused and turned back on in onResume,
    // so the two calls stay paired.
    WebView.disablePlatformNotifications();
  }
  
  protected void onResume()
  {
    super.onResume();
    WebView.enablePlatformNotifications();
  }
}
