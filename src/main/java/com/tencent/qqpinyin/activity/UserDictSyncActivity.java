/*
 * Shows the sync screen for a logged-in user with a non-empty sgid and routes each tap to a sync,
 * backup or restore call on the shared SyncDictManagerUi or SyncPhraseManagerUi, or on a
 * CustomPhraseSync made for this screen. The auto-sync switch lives in autoSyncEnabled while the
 * screen is open and is written to SettingsManager in onPause. The activity registers itself as
 * the login callback of SyncDictManagerUi, so an sgid expiry there lands in handleSgidExpiration.
 * The back row and the back key both return to UserCenterActivity when the screen was opened with
 * the from_my_board action, and otherwise set RESULT_OK for the caller.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.SyncPhraseManagerUi;
import com.tencent.qqpinyin.data.CustomPhraseSync;
import com.tencent.qqpinyin.data.ILoginCallback;
import com.tencent.qqpinyin.data.LoginHelper;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.SyncDictManagerUi;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.util.ImageUtil;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.util.ToastUtil;

/**
 * Screen for syncing the user dictionary, common phrases and custom phrases, and for backing up
 * and restoring settings. It also receives sgid expiry callbacks from the shared
 * SyncDictManagerUi.
 */
public class UserDictSyncActivity extends BaseActivity implements View.OnClickListener, ILoginCallback {

    /**
     * Intent action that marks a launch from the user center; it is also put on the intent that
     * reopens UserCenterActivity when this screen is left.
     */
    public static final String ACTION_FROM_MY_BOARD = "from_my_board";
    
    /**
     * Working copy of the auto-sync setting: a tap changes only this field and the icon, and
     * onPause persists it.
     */
    private boolean autoSyncEnabled;
    private LinearLayout syncCommonPhraseLayout;
    private LinearLayout autoSyncDictLayout;
    private LinearLayout backUpSettingLayout;
    private LinearLayout recoverSettingLayout;
    private ImageView autoSyncDictIcon;
    private ImageView syncDictIcon;
    private ImageView syncCustomPhraseIcon;
    private LinearLayout backLayout;
    private ImageView portraitImage;
    private User user;
    /**
     * Set from the launch intent's action in onCreate; it decides which of the two exits back
     * navigation takes.
     */
    private boolean fromMyBoard = false;
    /**
     * Shared instance from getInstance; onCreate sets this activity as its login callback.
     */
    private SyncDictManagerUi userDictSync = null;
    private SyncPhraseManagerUi commonPhraseSync = null;
    private CustomPhraseSync customPhraseSync = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sync_dict);
        user = UserManager.getInstance().getLoggedInUser();
        // With no user or an empty sgid the screen closes at once, so the views and the three sync
        // helpers are never set up.
        if(user == null || (user != null && TextUtils.isEmpty(user.getSgid()))) {
            finish();
        }else {
            if(ACTION_FROM_MY_BOARD.equals(getIntent().getAction())) {
                fromMyBoard = true;
            }else {
                fromMyBoard = false;
            }
            // initViews reads the same setting again before drawing the icon, so both reads give
            // the starting state.
            autoSyncEnabled = SettingsManager.getInstance().isAutoSyncUserDict();
            userDictSync = SyncDictManagerUi.getInstance(this);
            // Routes sgid expiry from the shared dictionary manager to handleSgidExpiration below.
            userDictSync.setLoginCallback(this);
            commonPhraseSync = SyncPhraseManagerUi.getInstance(this);
            // Custom phrases get a new helper for each screen, while the dictionary and
            // common-phrase helpers come from getInstance.
            customPhraseSync = new CustomPhraseSync(this);
            initViews();
            //上报打开设置的操作
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this,28);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps a toggle even when the user leaves by another route than
        // back.
        SettingsManager.getInstance().setAutoSyncUserDict(autoSyncEnabled);
        SettingsManager.getInstance().hasPendingWrites(16);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_back: {
                // From the user center the screen closes and starts UserCenterActivity again with
                // the same action; otherwise it only hands RESULT_OK to its caller before
                // finishing.
                if(fromMyBoard){
                    finish();
                	Intent intent = new Intent(this, UserCenterActivity.class);
                    intent.setAction(ACTION_FROM_MY_BOARD);
                    startActivity(intent);
                }else{
                	setResult(Activity.RESULT_OK);
                }
                finish();
            }
                break;
            case R.id.ll_syncCommonPhrase: {
                syncCommonPhrase();
            }
                break;
            // Either id leads to syncDict, which checks the network before syncing.
            case R.id.ll_syncDict:
            case R.id.iv_syncDict: {
                syncDict();
            }
                break;
            case R.id.iv_syncCustomPhrase: {
                // The tap is reported before the custom-phrase sync starts.
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this,63);
                if(customPhraseSync != null) {
                    customPhraseSync.startSync();
                }
            }
                break;
            case R.id.ll_autoSyncDict: {
                // Only the in-memory value and the icon change here; the setting is stored on the
                // next pause.
                autoSyncEnabled = !autoSyncEnabled;
                updateAutoSyncIcon(autoSyncEnabled);
            }
                break;
            case R.id.ll_backUpSetting: {
                backUpSettings();
                break;
            }
            case R.id.ll_recoverSetting: {
                recoverSettings();
            }
                break;
            default: break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit rule as the back row, but the event is still passed on to the superclass
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(fromMyBoard){
            	finish();
                Intent intent = new Intent(this, UserCenterActivity.class);
                intent.setAction(ACTION_FROM_MY_BOARD);
                startActivity(intent);
            }else{
                setResult(Activity.RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void handleSgidExpiration() {
        // Asks LoginHelper to log in again; on success the screen closes and opens
        // UserCenterActivity with the from_sgid_expired action, and on error nothing is done, so
        // the screen stays open.
        LoginHelper.getInstance(this).relogin(new LoginHelper.LoginListener() {

            @Override
            public void onSuccess() {
                finish();
                Intent intent = new Intent(UserDictSyncActivity.this, UserCenterActivity.class);
                intent.setAction("from_sgid_expired");
                startActivity(intent);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                
            }
            
        });
    }
    
    private void initViews() {
        syncCommonPhraseLayout = (LinearLayout) findViewById(R.id.ll_syncCommonPhrase);
        autoSyncDictLayout = (LinearLayout) findViewById(R.id.ll_autoSyncDict);
        backUpSettingLayout = (LinearLayout) findViewById(R.id.ll_backUpSetting);
        recoverSettingLayout = (LinearLayout) findViewById(R.id.ll_recoverSetting);
        autoSyncDictIcon = (ImageView) findViewById(R.id.iv_autoSyncDict);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        portraitImage = (ImageView) findViewById(R.id.iv_portrait);
        syncDictIcon = (ImageView) findViewById(R.id.iv_syncDict);
        syncCustomPhraseIcon = (ImageView) findViewById(R.id.iv_syncCustomPhrase);
        // Needs the user field set in onCreate, since loadPortrait reads its portrait path and
        // URL.
        loadPortrait();
        syncCommonPhraseLayout.setOnClickListener(this);
        syncDictIcon.setOnClickListener(this);
        syncCustomPhraseIcon.setOnClickListener(this);
        autoSyncDictLayout.setOnClickListener(this);
        backUpSettingLayout.setOnClickListener(this);
        recoverSettingLayout.setOnClickListener(this);
        autoSyncEnabled = SettingsManager.getInstance().isAutoSyncUserDict();
        updateAutoSyncIcon(autoSyncEnabled);           
    }
    
    private void updateAutoSyncIcon(boolean autoSync) {
        if(autoSync) {
            autoSyncDictIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_sync_dict_on));
        }else {
            autoSyncDictIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_sync_dict_off));
        }
    }
    
    private void loadPortrait() {
        // The portrait source is chosen in order: a stored local file, then a download when a URL
        // exists, then the default drawable.
        if(!TextUtils.isEmpty(user.getPortraitFilePath())
                ){
            Bitmap portraitBitmap = BitmapFactory.decodeFile(user.getPortraitFilePath());
            setPortraitBitmap(portraitImage, portraitBitmap);
        }else if(!TextUtils.isEmpty(user.getPortraitUrl())){
            // The Handler is created on the thread running onCreate, so handleMessage runs there
            // and may touch the views.
            UserManager.getInstance().downloadIcon(false, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // what == 0: the portrait could not be fetched
                    if (msg.what == 0) {
                        // Login type 2 gets the user-center default picture, any other type the
                        // detail picture.
                        if(user.getLoginType() == 2) {
                            portraitImage.setImageResource(R.drawable.user_center_default_portrait);
                        }else {
                            portraitImage.setImageResource(R.drawable.portrait_detail);
                        }
                    }else {
                        // On success the file path is read from UserManager's current user, not
                        // from the user field captured in onCreate.
                        Bitmap portraitBitmap = BitmapFactory.decodeFile(UserManager.getInstance().getCurrentUser().getPortraitFilePath());
                        setPortraitBitmap(portraitImage, portraitBitmap);
                    }
                    
                }
            });
            
        }else {
            Bitmap bitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.user_center_default_portrait));
            setPortraitBitmap(portraitImage, bitmap);
        }
    }
	
    private void setPortraitBitmap(ImageView imageView,Bitmap bitmap) {
        // Every portrait source ends here, so each one is shown through ImageUtil.getRoundPic.
        imageView.setImageBitmap(ImageUtil.getRoundPic(bitmap,0));
    }

    private void syncDict() {
        // Only the dictionary sync checks the network here; phrase sync, backup and restore go
        // straight to their managers.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network_message));
        }else {
            userDictSync.syncPhoneUserDictWithUi();
        }
    }
    
    private void syncCommonPhrase() {
        commonPhraseSync.syncPhrasesWithUi();
    }
    
    private void backUpSettings() {
        userDictSync.backupSettingsWithUi();
    }

    private void recoverSettings() {
        userDictSync.restoreSettingsWithUi();
    }

    public void showToast(String toastString) {
        ToastUtil.getInstance(null).show(toastString, 0);
    }


}
