/*
 * Shows the skin categories fetched from the server, and a tapped row goes to
 * CategoryClickListener. onCreate creates the empty type list and then starts CategoryLoader on a
 * new thread. loadCategories sends a cmd=1 request with resolution and app version and appends one
 * map per category holding TypeID, Name, Number and Order as strings. The handler is reached only
 * through synchronized methods, so clearing it in onDestroy and sending from another thread never
 * interleave.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.b.NetworkHelper;
import com.tencent.qqpinyin.h.CategoryAdapter;
import com.tencent.qqpinyin.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDownloadCategoryActivity extends Activity
{
  Context context;
  ListView listView;
  View loadingView;
  List typeList;
  CategoryAdapter adapter;
  private Handler handler = new CategoryHandler(this);
  
  /**
   * After this, sendToHandler drops messages and obtainHandlerMessage returns null.
   */
  private synchronized void clearHandler()
  {
    this.handler = null;
  }
  
  /**
   * Messages sent after clearHandler are silently discarded.
   */
  final synchronized void sendToHandler(Message msg)
  {
    if (this.handler != null) {
      this.handler.sendMessage(msg);
    }
  }
  
  /**
   * Returns null once the handler is cleared, so callers must check before filling in the message.
   */
  final synchronized Message obtainHandlerMessage()
  {
    return this.handler != null ? this.handler.obtainMessage() : null;
  }
  
  // Fetches the skin categories from the server into the activity's type list.
  static void loadCategories(SkinDownloadCategoryActivity activity)
  {
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    int height = activity.getResources().getDisplayMetrics().heightPixels;
    String url = activity.getString(R.string.skin_url) + "cmd=1&platform=Android";
    url = url + "&resolution=" + String.valueOf(height) + "_" + String.valueOf(width);
    AppSettings.getInstance(activity);
    url = url + "&version=" + AppSettings.getAppVersion();
    
    JSONObject svrMsg = NetworkHelper.getInstance(activity.getApplicationContext()).request(url);
    // A null reply leaves typeList empty; a JSONException part way keeps the categories already
    // appended.
    if (svrMsg != null)
    {
      try
      {
        JSONArray skinTypeList = svrMsg.getJSONArray("SkinTypeList");
        for (int pos = 0; pos < skinTypeList.length(); pos++)
        {
          JSONObject skinType = skinTypeList.getJSONObject(pos);
          Map type = new HashMap();
          type.put("TypeID", skinType.getString("TypeID"));
          type.put("Name", skinType.getString("Name"));
          type.put("Number", skinType.getString("Number"));
          type.put("Order", skinType.getString("Order"));
          activity.typeList.add(type);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.skin_download_category);
    this.context = this;
    this.listView = ((ListView)findViewById(R.id.skin_download_category_listview));
    this.loadingView = findViewById(R.id.full_screen_loading);
    
    // Must exist before the loader thread starts, because loadCategories appends to it directly.
    this.typeList = new ArrayList();
      
    new Thread(new CategoryLoader(this)).start();
    this.listView.setOnItemClickListener(new CategoryClickListener(this));
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // The handler is cleared first, so no message is delivered for the adapter and list being
    // released below.
    clearHandler();
    if (this.adapter != null)
    {
      this.adapter.release();
      this.adapter = null;
    }
    this.listView = null;
  }
}
