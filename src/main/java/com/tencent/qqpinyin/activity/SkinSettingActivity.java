/*
 * Hosts the skin settings preference screen loaded from R.xml.uisetting and acts as both change
 * and click listener for its preferences. Clicks are routed by preference key. Selecting a skin
 * opens SkinListActivitiy, after a one-time notice when online. Downloading opens
 * SkinDownloadCategoryActivity, importing opens FileGridActivity filtered to qis files, and
 * changing the background opens SkinChangeBackgroundActivity. Each of the last three first checks
 * for a network or SD card. onActivityResult imports a selected file through SkinManager or saves
 * a returned bitmap as PNG. Changing the skin size calls SkinManager.setSkinSize with a callback.
 */
package com.tencent.qqpinyin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.settings.AppSettings;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.widget.MessageDialog;
import com.tencent.qqpinyin.widget.OptionListPreference;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SkinSettingActivity
  extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  private Context context;
  private AppSettings appSettings;
  private SkinManager skinManager;
  private PreferenceScreen rootScreen = null;
  private PreferenceScreen skinSelectScreen = null;
  OptionListPreference skinSizePreference = null;
  private PreferenceScreen changeBackgroundScreen = null;
  private PreferenceScreen downloadScreen = null;
  private PreferenceScreen importScreen = null;
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only resultCode -1, Activity.RESULT_OK, is handled; any other result skips straight to the
    // current-skin lookup at the end.
    switch (resultCode)
    {
    case -1: 
      switch (requestCode)
      {
      case 1002: 
        // The bitmap comes from the "data" extra and is written as PNG to a fixed file under the
        // storage root's temp path. PNG ignores the quality argument 0, and write errors are only
        // printed.
        Bitmap bm = (Bitmap)data.getExtras().get("data");
        
        File saveFile = new File(StorageUtils.getRootPath() + getString(R.string.sdcard_temp_path) + "/" + "test.png");
        try
        {
          BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(saveFile));
          bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
          bos.flush();
          bos.close();
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        break;
      // Both the download category screen and the file picker are started with request code 1003,
      // so either result arrives here and is read through the selectFileName extra.
      case 1003: 
        String filePath = data.getExtras().getString("selectFileName");
        
        ImportSkinCallback importCallback = new ImportSkinCallback(this);
        // The chosen path and ImportSkinCallback, built on this activity, are passed to
        // SkinManager together with mode 2.
        this.skinManager.importSkinAsync(this.context, importCallback, filePath, 2, null, null, false, null);
        break;
      default: 
        break;
      }
      break;
    default: 
      break;
    }
    // Runs after the switch for every result, looking up the current skin by its stored id.
    SkinInfo info = new SkinInfo();
    long id = AppSettings.getCurrentSkinId();
    info = this.skinManager.getSkinById(id);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The preferences must be added first; otherwise getPreferenceScreen and the findPreference
    // lookups below find nothing.
    addPreferencesFromResource(R.xml.uisetting);
    this.context = this;
    this.appSettings = AppSettings.getInstance(this.context.getApplicationContext());
    this.skinManager = SkinManager.getInstance(this.context.getApplicationContext());
    this.rootScreen = getPreferenceScreen();
    if (this.rootScreen != null)
    {
      this.rootScreen.setOnPreferenceChangeListener(this);
      this.rootScreen.setOnPreferenceClickListener(this);
    }
    // Each optional preference is looked up by its string-resource key and, if present, gets this
    // activity as its click and change listener.
    this.skinSelectScreen = ((PreferenceScreen)this.rootScreen.findPreference(this.context.getString(R.string.skin_select_list_key)));
    if (this.skinSelectScreen != null)
    {
      this.skinSelectScreen.setOnPreferenceClickListener(this);
      this.skinSelectScreen.setOnPreferenceChangeListener(this);
    }
    this.skinSizePreference = ((OptionListPreference)this.rootScreen.findPreference(this.context.getString(R.string.ui_set_skin_size_key)));
    if (this.skinSizePreference != null)
    {
      this.skinSizePreference.setOnPreferenceClickListener(this);
      this.skinSizePreference.setOnPreferenceChangeListener(this);
    }
    this.changeBackgroundScreen = ((PreferenceScreen)this.rootScreen.findPreference(this.context.getString(R.string.ui_set_skin_change_skin_background_key)));
    if (this.changeBackgroundScreen != null)
    {
      this.changeBackgroundScreen.setOnPreferenceClickListener(this);
      this.changeBackgroundScreen.setOnPreferenceChangeListener(this);
    }
    this.downloadScreen = ((PreferenceScreen)this.rootScreen.findPreference(this.context.getString(R.string.ui_set_down_load_skin_key)));
    if (this.downloadScreen != null)
    {
      this.downloadScreen.setOnPreferenceChangeListener(this);
      this.downloadScreen.setOnPreferenceClickListener(this);
    }
    this.importScreen = ((PreferenceScreen)this.rootScreen.findPreference(this.context.getString(R.string.ui_set_import_skin_key)));
    if (this.importScreen != null)
    {
      this.importScreen.setOnPreferenceChangeListener(this);
      this.importScreen.setOnPreferenceClickListener(this);
    }
    if (this.skinSelectScreen != null)
    {
      SkinInfo info = new SkinInfo();
      long id = AppSettings.getCurrentSkinId();
      info = this.skinManager.getSkinById(id);
    }
    if (this.skinSizePreference != null)
    {
      // Skin size is stored 1-based while the summary array is 0-based, so a size of 2 shows the
      // second entry of skin_size_array.
      this.skinSizePreference.setValue(AppSettings.getSkinSize());
      this.skinSizePreference.setSummary(getResources().getStringArray(R.array.skin_size_array)[
        (AppSettings.getSkinSize() - 1)]);
    }
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // Every preference change reaches this method. The old size and the parsed new value are read
    // before the key is checked, so both the skin size preference and a numeric String newValue
    // are needed whatever the key.
    int oldSkinSize = this.skinSizePreference.getMyValue();
    String key = preference.getKey();
    int newSkinSize = Integer.parseInt((String)newValue);
    // setSkinSize is called only on a real change: old 2 and new 3 calls it, while old 2 and new 2
    // does not.
    if ((key.equals(getString(R.string.ui_set_skin_size_key))) && 
      (oldSkinSize != newSkinSize))
    {
      SkinSizeCallback callback = new SkinSizeCallback(this);
      this.skinManager.setSkinSize(this.context, callback, newSkinSize);
    }
    // Returning true lets the preference store the new value.
    return true;
  }
  
  public boolean onPreferenceClick(Preference preference)
  {
    String key = preference.getKey();
    long id = 0L;
    // This check stands apart from the else-if chain below. It titles the size dialog with the
    // current skin's name when that dialog exists.
    if (key.equals(getString(R.string.ui_set_skin_size_key)))
    {
      id = AppSettings.getCurrentSkinId();
      SkinInfo info = this.skinManager.getSkinById(id);
      Dialog dialog = this.skinSizePreference.getDialog();
      if (dialog != null) {
        dialog.setTitle(info.skinName);
      }
    }
    if (key.equals(getString(R.string.skin_select_list_key)))
    {
      // The notice appears at most once, because the first-download flag is cleared before it is
      // shown, and only while a network is available. Otherwise the skin list opens directly with
      // request code 1001.
      if ((AppSettings.isFirstSkinDownload()) && (NetworkUtils.isNetworkAvailable(this)))
      {
        AppSettings.setFirstSkinDownload(false);
        MessageDialog notice = new MessageDialog(this, 
          getString(R.string.alert), 
          getString(R.string.skin_set_first_download_tip), 2);
        notice.setPositiveButton(getString(R.string.ok), new FirstDownloadOkListener(this));
        notice.setNegativeButton(getString(R.string.cancel), new FirstDownloadCancelListener(this));
        notice.show();
      }
      else
      {
        Intent skinListIntent = new Intent(this, SkinListActivitiy.class);
        startActivityForResult(skinListIntent, 1001);
      }
    }
    else if (key.equals(getString(R.string.ui_set_down_load_skin_key)))
    {
      if (!NetworkUtils.isNetworkAvailable(this))
      {
        MessageDialog messageDialog = new MessageDialog(this.context, 
          this.context.getString(R.string.alert), 
          this.context.getString(R.string.no_network_message), 1);
        messageDialog.show();
      }
      else
      {
        Intent skinDownloadCategoryIntent = new Intent(
          this, SkinDownloadCategoryActivity.class);
        startActivityForResult(skinDownloadCategoryIntent, 1003);
      }
    }
    else if (key.equals(getString(R.string.ui_set_import_skin_key)))
    {
      if (!StorageUtils.isSdcardAvailable())
      {
        new MessageDialog(this, 
          getString(R.string.alert), 
          getString(R.string.no_sdcard_message), 1).show();
      }
      else
      {
        Intent intent = new Intent();
        intent.setClass(this.context, FileGridActivity.class);
        Bundle b = new Bundle();
        b.putString(this.context.getString(R.string.dict_mgr_file_type), 
          this.context.getString(R.string.dict_mgr_file_type_file));
        // The file picker is told to list files, filter on the qis extension, start at the storage
        // root and work in import mode.
        b.putString(this.context.getString(R.string.dict_mgr_file_filter), "qis");
        b.putString(this.context.getString(R.string.dict_mgr_file_root_path), 
          StorageUtils.getRootPath());
        b.putString("viewType", "import");
        intent.putExtras(b);
        startActivityForResult(intent, 1003);
      }
    }
    else if (key.equals(getString(R.string.ui_set_skin_change_skin_background_key)))
    {
      if (!StorageUtils.isSdcardAvailable())
      {
        new MessageDialog(this, 
          getString(R.string.alert), 
          getString(R.string.no_sdcard_message), 1).show();
      }
      else
      {
        Intent skinChangeBackgroundIntent = new Intent();
        skinChangeBackgroundIntent.setClass(this.context, SkinChangeBackgroundActivity.class);
        // Started without a result, so nothing from this screen reaches onActivityResult.
        startActivity(skinChangeBackgroundIntent);
      }
    }
    // Returns false for every key, including keys it has handled.
    return false;
  }
}
