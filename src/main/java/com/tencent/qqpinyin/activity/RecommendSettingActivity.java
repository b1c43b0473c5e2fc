/*
 * Shows the recommendation list screen. onCreate inflates the layout and keeps the full-screen
 * loading view. It then starts RecommendLoader on a new thread with this activity and its
 * RecommendHandler, so results come back through that handler. onDestroy and onResume do nothing
 * beyond the superclass.
 */
package com.tencent.qqpinyin.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.a.RecommendLoader;
import com.tencent.qqpinyin.h.RecommendDataHolder;

public class RecommendSettingActivity extends ListActivity
{
  Context context = null;
  View loadingView = null;
  RecommendDataHolder dataHolder = null;
  
  private Handler handler = new RecommendHandler(this);
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.context = this;
    setContentView(R.layout.recommend);
    this.loadingView = findViewById(R.id.full_screen_loading);
    new Thread(new RecommendLoader(this, this.handler)).start();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  protected void onResume()
  {
    super.onResume();
  }
}
