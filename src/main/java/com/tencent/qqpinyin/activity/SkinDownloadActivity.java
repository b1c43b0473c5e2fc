/*
 * Lists the skins of one category, given by the TypeID extra, and pages through them from the skin
 * server. onCreate starts SkinListLoader on a background thread. loadSkins builds a cmd=2 request
 * for one page of three skins at a given offset. It turns the reply into maps of DownUrl, SkinID
 * and SkinName and updates totalNum and loadedCount. addMoreFooter attaches a clickable "more"
 * footer to the list. Three handler fields each wrap this activity.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.b.NetworkHelper;
import com.tencent.qqpinyin.h.SkinDownloadAdapter;
import com.tencent.qqpinyin.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDownloadActivity extends Activity
{
  Context context;
  /**
   * Total skin count reported by the server; it is set only when the page starting at 0 is loaded.
   */
  int totalNum;
  /**
   * Offset of the first skin not yet received.
   */
  int loadedCount;
  View loadingView;
  ListView listView;
  List skinList;
  LinearLayout loadingLayout;
  LinearLayout moreLayout;
  FrameLayout moreFooter;
  SkinDownloadAdapter adapter;
  private String typeId;
  Handler loadHandler = new SkinListLoadHandler(this);
  Handler moreHandler = new SkinMoreHandler(this);
  Handler refreshHandler = new SkinRefreshHandler(this);
  
  /**
   * Returns an empty list and leaves both counters unchanged when the request yields null. If a
   * JSONException occurs part way through, it returns the skins parsed so far and does not update
   * loadedCount.
   */
  final List loadSkins(int from)
  {
    int width = getResources().getDisplayMetrics().widthPixels;
    int height = getResources().getDisplayMetrics().heightPixels;
    String url = getString(R.string.skin_url);
    
    url = url + "cmd=2";
    url = url + "&platform=Android";
    AppSettings.getInstance(this);
    url = url + "&version=" + AppSettings.getAppVersion();
    url = url + "&resolution=" + String.valueOf(height) + "_" + String.valueOf(width);
    url = url + "&typeid=" + this.typeId;
    url = url + "&from=" + String.valueOf(from);
    // Page size is fixed at 3, so each call asks for the skins at offsets from through from+2.
    url = url + "&cnt=" + String.valueOf(3);
    
    JSONObject svrMsg = NetworkHelper.getInstance(getApplicationContext()).request(url);
    
    List skins = new ArrayList();
    try
    {
      if (svrMsg != null)
      {
        if (from == 0) {
          this.totalNum = svrMsg.getInt("TotalNum");
        }
        JSONArray skinInfoList = svrMsg.getJSONArray("SkinInfoList");
        for (int pos = 0; pos < skinInfoList.length(); pos++)
        {
          JSONObject skinInfo = skinInfoList.getJSONObject(pos);
          Map skin = new HashMap();
          skin.put("DownUrl", skinInfo.getString("DownUrl"));
          skin.put("SkinID", skinInfo.getString("SkinID"));
          skin.put("SkinName", skinInfo.getString("SkinName"));
          skins.add(skin);
        }
        // Example: from 3 with three items returned sets loadedCount to 6; from 0 with two items
        // sets it to 2.
        this.loadedCount = (from + skinInfoList.length());
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return skins;
  }
  
  // Inflates the "more" footer and attaches it to the skin list.
  static void addMoreFooter(SkinDownloadActivity activity)
  {
    activity.moreFooter = ((FrameLayout)LayoutInflater.from(activity).inflate(R.layout.skin_download_list_more, null));
    activity.loadingLayout = ((LinearLayout)activity.moreFooter.findViewById(R.id.skin_loading_layout));
    activity.moreLayout = ((LinearLayout)activity.moreFooter.findViewById(R.id.skin_more_layout));
    activity.loadingLayout.setVisibility(View.INVISIBLE);
    activity.moreLayout.setVisibility(View.VISIBLE);
    activity.moreFooter.setOnClickListener(new MoreFooterClickListener(activity));
    activity.listView.addFooterView(activity.moreFooter);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any non-null result data, whatever the request and result codes, turns off the adapter's
    // more option and invalidates the list.
    if (data != null)
    {
      this.adapter.setMoreEnabled(false);
      this.adapter.notifyDataSetInvalidated();
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    this.context = this;
    Bundle extras = getIntent().getExtras();
    this.typeId = extras.getString("TypeID");
    
    setContentView(R.layout.skin_download_list);
    this.loadingView = findViewById(R.id.full_screen_loading);
    this.listView = ((ListView)findViewById(R.id.skin_download_listview));
    
    // The list loads off the UI thread, and the item listener is attached right away, before
    // loading may have finished.
    new Thread(new SkinListLoader(this)).start();
    this.listView.setOnItemClickListener(new SkinClickListener(this));
  }
  
  protected void onDestroy() {
    super.onDestroy();
    // release runs inside try, so any failure, including a still-null adapter, is only printed;
    // the finally block clears the field either way.
    try {
      this.adapter.release();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      this.adapter = null;
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    WebView.disablePlatformNotifications();
  }
  
  protected void onResume()
  {
    super.onResume();
    WebView.enablePlatformNotifications();
  }
}
