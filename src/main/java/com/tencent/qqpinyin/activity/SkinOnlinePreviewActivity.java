/*
 * Shows the details of one online skin, chosen by the "skinid" extra, and lets the user download
 * it or, when opened with the download flag set, apply or delete the installed copy. onCreate
 * starts a SkinOnlineTask thread that posts the details back to mHandler. Message 0 fills the text
 * fields, computes the download address, sets the gallery adapter and enables the download button,
 * so the button stays disabled until then. Later messages finish the screen, report failure or
 * re-enable the button. Three pager dots under the gallery follow the selected preview, and the
 * author, time and description lines are hidden in landscape.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.notify.NotifyManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.task.SkinOnlineTask;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.util.List;

public class SkinOnlinePreviewActivity extends CustomTitleBarActivity {
  public static final String SKINID = "skinid";
  public static final String SKINNAME = "skinname";
  public static final String ISDOWNLOAD = "isdownload";
  public static final String FILEPATH = "filepath";
  public static final String JIUGONG = "_jiugong.jpg";
  public static final String QUANJIANPAN = "_quanjianpan.jpg";
  public static final String SHOUXIE = "_shouxie.jpg";
  public static String BACK_PROCESS_EXIT_KEY = "system_exit";
  
  Intent mIntent;
  
  LinearLayout mBottomLinearLayout;
  SkinManager mSkinManager;
  Button skinDownload;
  Gallery gallery;
  TextView skinsizi;
  TextView skindownloadNum;
  TextView skinauthor;
  TextView skintime;
  TextView skindescribe;
  TextView skinname;
  Bundle bundle;
  /**
   * Address prefix from the details reply; ImageAdapter copies it at construction and then
   * overwrites it with each full preview image address.
   */
  String downloadPrePath;
  String downloadURL;
  String skinid;
  String mSkinName;
  Button mDelBtn;
  Button mDelUsingBtn;
  Button mApplyBtn;
  private TextView mPagerNo;
  private SpannableStringBuilder mSpan;
  private ForegroundColorSpan mColorSpan;
  /**
   * Both push fields are filled from the intent extras in onCreate.
   */
  private String mPushTaskVerKey = null;
  private int mPushTaskVer = -1;
  
  SDCardRemoveBroadcastReceiver mReceiver = null;

  /**
   * Runs on start and on each configuration change, so the detail lines follow the current
   * orientation; an orientation that is neither landscape nor portrait leaves visibility as it
   * was.
   */
  private void ctrlDetails() {
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      skinauthor.setVisibility(View.GONE);
      skintime.setVisibility(View.GONE);
      skindescribe.setVisibility(View.GONE);
    } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      skinauthor.setVisibility(View.VISIBLE);
      skintime.setVisibility(View.VISIBLE);
      skindescribe.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    ctrlDetails();
    super.onConfigurationChanged(newConfig);
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.skin_online_preview);
    mIntent = this.getIntent();
    
    if (mIntent != null) {
      // The id must parse as a long, since every later use of it goes through Long.valueOf.
      skinid = mIntent.getStringExtra("skinid");
    }
    
    Bundle b = mIntent.getExtras();
    if (b != null) {
      mPushTaskVerKey = b.getString("appverconfigkey");
      mPushTaskVer = b.getInt("ver");
      // The version is stored as a string under the given key only when an "appverconfigkey" extra
      // is present, as 0 if "ver" is missing (the Bundle default), and the notification for this
      // skin id is cancelled.
      if (mPushTaskVerKey != null) {
        ConfigSetting.getInstance(SkinOnlinePreviewActivity.this).setDataSharedPrefValue(mPushTaskVerKey, String.valueOf(mPushTaskVer));
        NotifyManager.getInstance().cancelNotification(this, b.getString("skinid"), 100);
      }
    }
    
    mSkinManager = SkinManager.getInstance(this);
    skinsizi = (TextView) this.findViewById(R.id.skin_size);
    skindownloadNum = (TextView) this.findViewById(R.id.skin_download_num);
    skinauthor = (TextView) this.findViewById(R.id.skin_author);
    skintime = (TextView) this.findViewById(R.id.skin_time);
    skindescribe = (TextView) this.findViewById(R.id.skin_describe);
    skinname = (TextView) this.findViewById(R.id.z_skin_name);
    skinDownload = (Button) this.findViewById(R.id.skin_download_skin_online);
    mBottomLinearLayout = (LinearLayout) findViewById(R.id.skin_online_delete_apply_linearlayout);
    mDelBtn = (Button) findViewById(R.id.skin_online_delete_btn);
    mDelUsingBtn = (Button) findViewById(R.id.skin_online_delete_using_btn);
    mApplyBtn = (Button) findViewById(R.id.skin_online_apply_btn);
    
    SkinOnlineTask onlineTask = new SkinOnlineTask(this, mHandler);
    // Details load off the main thread; the reply comes back as message 0 on mHandler, which was
    // created with this activity on the main thread.
    new Thread(onlineTask.getSkinDetail(Long.valueOf(skinid))).start();
    
    // Kept disabled until message 0 has set downloadURL and mSkinName, both of which the click
    // handler needs.
    skinDownload.setEnabled(false);
    skinDownload.setText(R.string.checking);
    skinDownload.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (!DictConfigClient.isNetworkAvailable(SkinOnlinePreviewActivity.this)) {
          QAlertDialog dialog = new QAlertDialog(SkinOnlinePreviewActivity.this, SkinOnlinePreviewActivity.this.getString(R.string.dialog_name), SkinOnlinePreviewActivity.this.getApplicationContext().getString(R.string.dialog_nonet_info), 1);
          dialog.setPareView(v);
          dialog.show();
        } else {
          skinDownload.setEnabled(false);
          String downPath;
          int saveTo;
          // saveTo is 2 for the download folder on external storage and 3 for the app root; in
          // both cases the folder is named by the skin id.
          if (QSDCard.exist()) {
            downPath = QSDCard.getPath() + getString(R.string.down_path) + File.separator + skinid;
            QFile.mkdir(downPath);
            saveTo = 2;
          } else {
            downPath = getString(R.string.app_root) + File.separator + skinid;
            saveTo = 3;
            QFile.mkdir(downPath);
          }
          
          // The file is named by the skin's display name inside the id folder; for example, name
          // Blue and id 42 give .../42/Blue.qis.
          String filePath = downPath + File.separator + mSkinName + ".qis";
          mSkinManager.downloadSkin(SkinOnlinePreviewActivity.this, mHandler, downloadURL, filePath, v, saveTo, null, true, null);
        }
      }
    });
    
    // Both delete buttons take the same path; onDeleteItem decides whether the skin is in use.
    mDelBtn.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        onDeleteItem(Long.valueOf(skinid));
      }
    });
    
    
    mDelUsingBtn.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        onDeleteItem(Long.valueOf(skinid));
      }
      
    });
    
    mApplyBtn.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        onApplyItem(Long.valueOf(skinid));
      }
      
    });
    
    // Three " ● " entries make a nine-character string; updatePagerNo colours one three-character
    // slice of it.
    mSpan = new SpannableStringBuilder();
    for (int i = 0; i < 3; i++) {
      mSpan.append(" ● ");
    }
    mColorSpan = new ForegroundColorSpan(Color.parseColor("#56b9d9"));
    mPagerNo = (TextView)findViewById(R.id.pager_num);
    // Colours the first dot before the gallery has an adapter or a selection.
    updatePagerNo(0);
    
    gallery = (Gallery)findViewById(R.id.skin_gallery);
    gallery.setAnimationDuration(200);
    // Alpha 1 keeps the side images fully opaque rather than dimmed.
    gallery.setUnselectedAlpha(1);
    gallery.setVerticalFadingEdgeEnabled(false);
    gallery.setHorizontalFadingEdgeEnabled(false);
    gallery.setSpacing(0);
    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView parent, View v, int position, long id) {
        updatePagerNo(position);
      }
      @Override
      public void onNothingSelected(AdapterView parent) {
      }
    });
    // The eject receiver is only needed in the installed-skin mode; the "file" data scheme is
    // required because media broadcasts carry a file URI, and without it the filter would not
    // match.
    if (mIntent.getBooleanExtra(ISDOWNLOAD, false)) {
      mReceiver = new SDCardRemoveBroadcastReceiver(this);
    
      IntentFilter iFilter = new IntentFilter();
      iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      iFilter.addDataScheme("file");
      this.registerReceiver(mReceiver, iFilter);
    }
  
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // mReceiver is null outside download mode, and the receiver may already have unregistered
    // itself on eject; a second unregister throws, so the exception is swallowed.
    try {
      if (mReceiver != null) {
        this.unregisterReceiver(mReceiver);
      }
    } catch (Exception e) {
    }
  }

  
  
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          // msg.obj must be a Bundle holding the keys read below.
          bundle = (Bundle) msg.obj;
          skinname.setText(bundle.getString("skin_name"));
          long skinsize = bundle.getLong("skin_size");
          // Integer division before formatting, so 1536 gives 1 and 1023 gives 0.
          skinsize /= 1024;
          int downloadTimes = bundle.getInt("download_times");
          String authorName = bundle.getString("author_name");
          String insertTime = bundle.getString("insert_time");
          String desc = bundle.getString("desc");
          downloadPrePath = bundle.getString("file_path");
          mSkinName = bundle.getString("skin_name");
          skinsizi.setText(getString(R.string.skin_size, skinsize));
          skintime.setText(getString(R.string.skin_time, insertTime));
          skinauthor.setText(getString(R.string.skin_author, authorName));
          skindescribe.setText(getString(R.string.skin_describe, desc));
          skindownloadNum.setText(getString(R.string.skin_download_num,
              downloadTimes));
          // Example: prefix P and skin id 42 give P42.qis.
          downloadURL = downloadPrePath + skinid + ".qis";

          IMSkin skin = new IMSkin();
          for (SkinInfo s : mSkinManager.getSkinList()) {
          if (s.skinId == Long.valueOf(skinid)) {
            skin.mId = s.skinId;
            skin.mDataPath = s.skinPath;
            skin.mChecked = s.checked;
            break;
          }
          }
          
          // Installed mode shows the delete/apply row and hides the download button and the
          // delete-using button; online mode does the reverse for the row and the download button.
          if (mIntent.getBooleanExtra(ISDOWNLOAD, false)) {
          mBottomLinearLayout.setVisibility(View.VISIBLE);
          skinDownload.setVisibility(View.INVISIBLE);
          skinDownload.setEnabled(false);
          mDelUsingBtn.setVisibility(View.INVISIBLE);
          } else {
          mBottomLinearLayout.setVisibility(View.INVISIBLE);
          skinDownload.setVisibility(View.VISIBLE);
          }
          
          // Only in online mode does the button become usable, now that downloadURL and mSkinName
          // are set.
          if(!mIntent.getBooleanExtra(ISDOWNLOAD, false)){
            skinDownload.setText(R.string.skin_category_download);
            skinDownload.setEnabled(true);
          }
          // Created last, after downloadPrePath is set above, because the adapter copies that
          // prefix in its constructor.
          gallery.setAdapter(new ImageAdapter(SkinOnlinePreviewActivity.this, SkinOnlinePreviewActivity.this));
          break;
        case 1:
        case 3:
          // Codes 1 and 3 start a further SkinOnlineTask download request for this id on a new
          // thread and close the screen without waiting for it.
          SkinOnlineTask onlineTask = new SkinOnlineTask(
              SkinOnlinePreviewActivity.this, mHandler);
          new Thread(onlineTask.getSkinDownload(Long.valueOf(skinid), 0))
              .start();
          SkinOnlinePreviewActivity.this.finish();
          break;
          
        case 101:
        case 102:
        case 103:
          // Duration 0 is Toast.LENGTH_SHORT; the failure codes leave the download button
          // disabled, and only -1 enables it again.
          Toast.makeText(SkinOnlinePreviewActivity.this, R.string.skin_fail_array, 0).show();
          skinDownload.setEnabled(false);
          break;
        case - 1:
          skinDownload.setEnabled(true);
          break;
        default:
          break;
      
      }
      super.handleMessage(msg);
    }
  };
  
  /**
   * Copies the id, path and in-use flag of the matching installed skin, then asks for confirmation
   * before deleting. A skin that is not in use is deleted and the screen closed at once.
   */
  final void onDeleteItem(final long id) {
    final IMSkin skin = new IMSkin();
    for (SkinInfo s : mSkinManager.getSkinList()) {
      if (s.skinId == id) {
        skin.mId = s.skinId;
        skin.mDataPath = s.skinPath; 
        skin.mChecked = s.checked;
        break;
      }
    }
    
    final QAlertDialog dialog = new QAlertDialog(this);
    dialog.setTitle(R.string.dialog_warning);
    dialog.setMessage(R.string.msg_tip_delete_selected);
    dialog.setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int arg1) {

        // Only a reply with what 1 deletes the old skin, sets RESULT_OK and closes the screen; any
        // other reply leaves the screen open with apply and delete disabled.
        final Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            if (msg.what == 1) {
              mSkinManager.deleteSkin(skin.mId);
              SkinOnlinePreviewActivity.this.setResult(RESULT_OK);
              SkinOnlinePreviewActivity.this.finish();
            }
          }
        };

        // A skin in use is not deleted directly: the skin is first switched in the background to
        // the first id in R.array.skins, or to 1 if that array is empty, and the delete waits for
        // the handler above.
        if (skin.mChecked) {
          mApplyBtn.setEnabled(false);
          mDelBtn.setEnabled(false);
          String[] skins = getResources().getStringArray(R.array.skins);
          long apply = 1;
          if (skins != null && skins.length > 0) {
            apply = Long.parseLong(skins[0]);
          }
          mSkinManager.changeSkinInBackground(SkinOnlinePreviewActivity.this, handler, apply, false, null, true);
        } else {
          mSkinManager.deleteSkin(skin.mId);
          finish();
        }
      }
    });

    dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    dialog.create().show();
  }
  
  
  final void updatePagerNo(int position) {
    // Each pager dot " ● " takes three characters.
    mSpan.setSpan(mColorSpan, position * 3, position * 3 + 3, 0);
    mPagerNo.setText(mSpan);
  }

  /**
   * Applies the skin with the given id if its file exists.
   * 
   * @param id
   *            the id of the skin to apply
   */
  protected void onApplyItem(long id) {
    // Enable the skin of selected item.
    final Handler skinHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        int what = msg.what;
        // Any reply from changeSkinInBackground closes the screen, whatever its what value.
        SkinOnlinePreviewActivity.this.finish();
      }
    };
    
    IMSkin skin = new IMSkin();
    for (SkinInfo s : mSkinManager.getSkinList()) {
      if (s.skinId == Long.valueOf(id)) {
            skin.mId = s.skinId;
            skin.mDataPath = s.skinPath;
            skin.mChecked = s.checked;
            break;
          }
        }
    // A listed skin whose file is gone from storage gets a toast and the screen stays open.
    if (new File(skin.mDataPath).exists()){
      mSkinManager.changeSkinInBackground(this, skinHandler, id, false, null, true);
    }else{
      Toast.makeText(this, R.string.skin_not_exist, Toast.LENGTH_SHORT).show();
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed on press and acted on at release in onKeyUp, so the screen closes only once
    // the key is let go; other keys go to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
      
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.finish();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // The ConfigSetting commit runs on every pause, not only when the screen closes.
    ConfigSetting.getInstance().commit(16);
  }
  @Override
  protected void onStart() {
    // Runs before super.onStart, so the detail lines already match the orientation when the screen
    // first appears.
    ctrlDetails();
    super.onStart();
  }
}
