/*
 * Lists the locally installed skins and lets the user apply or delete them. Setup happens in
 * onStart and is undone in onStop. A new SkinLocalAdapter supplies both the list adapter and
 * skinList, the maps read here by row index. A context menu listener is attached, and a receiver
 * listens for media-eject broadcasts. Tapping a row or choosing menu item 1 applies that skin
 * through SkinManager. Item 2 asks for confirmation before deleting, unless the skin is marked
 * checked.
 */
package com.tencent.qqpinyin.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinLocalAdapter;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.widget.MessageDialog;

import java.util.List;
import java.util.Map;

public class SkinListActivitiy
  extends ListActivity
{
  private Context context;
  SkinManager skinManager;
  List skinList;
  SkinLocalAdapter adapter;
  MediaEjectReceiver mediaEjectReceiver = null;
  
  /**
   * Does nothing when the row is already checked. Otherwise the flag is set in the map before the
   * background change starts, so a repeat tap during the change does not start another. Other
   * rows' flags are not touched here.
   */
  private void applySkin(int position)
  {
    boolean check = ((Boolean)((Map)this.skinList.get(position)).get("skin_checked")).booleanValue();
    if (!check)
    {
      ((Map)this.skinList.get(position)).put("skin_checked", Boolean.valueOf(true));
      long id = ((Long)((Map)this.skinList.get(position)).get("skin_id")).longValue();
      ApplySkinCallback callback = new ApplySkinCallback(this);
      this.skinManager.changeSkinInBackground(this.context, callback, id, false, null, true);
    }
  }
  
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    int listPos = menuInfo.position;
    switch (item.getItemId())
    {
    // Item id 1 applies the long-pressed row's skin, and item id 2 deletes it.
    case 1: 
      applySkin(listPos);
      break;
    case 2: 
      SkinInfo info = new SkinInfo();
      info.skinId = ((Long)((Map)this.skinList.get(listPos)).get("skin_id")).longValue();
      info.skinPath = ((String)((Map)this.skinList.get(listPos)).get("skin_data_path"));
      boolean check = ((Boolean)((Map)this.skinList.get(listPos)).get("skin_checked")).booleanValue();
      // A checked skin cannot be deleted, so a one-button notice is shown instead. Otherwise
      // DeleteSkinListener gets the skin id, its data path and the row position.
      if (check)
      {
        new MessageDialog(this, getString(R.string.delfail), getString(R.string.skin_not_allow_delete_msg), 1).show();
      }
      else
      {
        MessageDialog dialog = new MessageDialog(this, getString(R.string.del), getString(R.string.skin_delete_msg), 2);
        dialog.setPositiveButton(getString(R.string.ok), new DeleteSkinListener(this, info, listPos));
        dialog.show();
      }
      break;
    }
    return false;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  protected void onListItemClick(ListView l, View v, int listPos, long id)
  {
    applySkin(listPos);
  }
  
  protected void onStart()
  {
    super.onStart();
    this.context = this;
    this.skinManager = SkinManager.getInstance(this);
    // A fresh adapter is built on every start, so the list reflects the skins present at that
    // moment.
    this.adapter = new SkinLocalAdapter(this);
    
    this.skinList = this.adapter.getData();
    setListAdapter(this.adapter);
    getListView().setOnCreateContextMenuListener(new ContextMenuListener(this));
    
    this.mediaEjectReceiver = new MediaEjectReceiver(this);
    IntentFilter clearSkinReceiver = new IntentFilter();
    clearSkinReceiver.addAction("android.intent.action.MEDIA_EJECT");
    // The file scheme is required because media broadcasts carry a file URI; without it the filter
    // would not match them.
    clearSkinReceiver.addDataScheme("file");
    registerReceiver(this.mediaEjectReceiver, clearSkinReceiver);
  }
  
  protected void onStop()
  {
    super.onStop();
    // Unregister failures are ignored, so the bitmaps are still recycled.
    try
    {
      unregisterReceiver(this.mediaEjectReceiver);
    }
    catch (Exception e) {}
    this.adapter.recycleBitmap();
  }
}
