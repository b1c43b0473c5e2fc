/*
 * Shows the personal dictionary screen: a list that opens sub-screens, a clear button and a sync
 * button. Clearing asks for confirmation first, then deletes a stored dictionary file and the user
 * dictionary and flags the config for forced sync and restart. Syncing runs at once when logged
 * in; otherwise it starts a passport login. A successful login either syncs directly or first runs
 * a data migration under a progress dialog, and that migration can pass through an authorize
 * screen whose result returns via onActivityResult. The clear button's enabled state is recomputed
 * from the input engine's dictionary counts on create, on resume and on every sync-completion
 * message.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.DataMoveManager;
import com.tencent.qqpinyin.data.IDataMoveCallback;
import com.tencent.qqpinyin.data.ILoginCallback;
import com.tencent.qqpinyin.data.LoginExpirationHandler;
import com.tencent.qqpinyin.data.SyncDictManagerUi;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.DictSettingManager;
import com.tencent.qqpinyin.util.IPassportLoginCallback;
import com.tencent.qqpinyin.util.PassportLoginUtil;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.widget.QAlertDialog;

/**
 * 个人中心 我的词库 主界面
 */
public class UserDictActivity extends CustomTitleBarActivity implements
       AdapterView.OnItemClickListener, ILoginCallback, IPassportLoginCallback {

    ConfigSetting mConfigSetting;
    Button mButtonClear = null;
    private Button mButtonSync = null;
    private ListView mListView;
    private ArrayAdapter mDictAdapter = null;
    private IMProxy mProxy = null;
    private Context mContext;
    private DictSettingManager mDictSettingManager;
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity; each sync-completion message, whatever its content, re-evaluates the clear button
     * there.
     */
    final Handler mSyncCompleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            refreshClearButtonState();
        }
    };
    /**
     * Created only in handleLoginSuccess when a migration starts; the migration callbacks hand
     * this same dialog to the sync, so one dialog spans both steps.
     */
    PersonalCenterProgressDialog mMoveProgressDlg = null;
    private DataMoveManager mDataMoveManager = null;

    /**
     * Set in onCreate and used by the clear confirmation to wipe the user dictionary.
     */
    UserDict mUserDict;

    //删除掉输入法的编码库词、用户动态词库的所有词条
    final boolean clearUserDict() {
        QAlertDialog alertDialog
            = new QAlertDialog(this, getString(R.string.warning), 
                     getString(R.string.clear_dict_dialog_msg), 2);
        alertDialog.setPositiveButton(getString(R.string.clear), new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog, int whichButton) {
        	 //删除掉输入法的编码库词条
        	 QFile.delete(getString(R.string.online_cn_dict_store_path));
        	 // The stored file is deleted regardless, but the config flags are set and written
        	 // only when the dictionary clear reports success. The button is then disabled
        	 // directly, without re-querying the counts.
        	 if (mUserDict.clearUserDict()) {
        		 mConfigSetting.setForceSyncCnUserDict(true);
        		 mConfigSetting.setNeedRestart(true);
        		 mConfigSetting.setIsChanged(true);
        		 mConfigSetting.writeBack();
        		 mButtonClear.setEnabled(false);
        	 }
         }
        });
        alertDialog.show();
        return true;
    }

    //初始化界面布局
    private void onInitialize() {

        //设置标题
    	setTitle(R.string.person_dict_name);

    	//用户词库列表显示的界面的布局的初始化
        mListView = (ListView)findViewById(R.id.user_dict_list_layout);
        // Rows come from a string array resource; onItemClick maps position 0 to one screen and
        // every other position to the list screen, so reordering the array changes where rows
        // lead.
        mDictAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.usercenter_dict_item));
        mListView.setAdapter(mDictAdapter);
        mListView.setOnItemClickListener(this);

        mButtonClear = (Button)findViewById(R.id.user_dict_clear);

        //删除用户词库按钮的功能
        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	clearUserDict();

            }
        });

        mButtonSync = (Button)findViewById(R.id.user_dict_sync);
        mButtonSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// The broadcast is sent on every sync click, before the login check, so it fires
            	// even when the click only leads to a login.
            	SettingProcessBroadcastReceiver.sendSettingBroadcast(UserDictActivity.this, 6);
            	//同步在线用户词
            	syncUserDict();

            }
        });

        // A separate UserDict instance, not mUserDict, saves the context dictionary; this runs
        // once per onCreate.
        UserDict userDict = new UserDict(this);
        userDict.saveContextDict();
    }

    /**
     * 根据输入法库里面的信息刷新清空按钮
     */
    final void refreshClearButtonState() {
        IMDict systemDict = new IMDict("", false, false, 1);
        IMDict portableDict = new IMDict("", false, false, 1);
        IMDict cloudDict = new IMDict("", false, false, 1);
        IMDict smartCloudDict = new IMDict("", false, false, 1);

        // The non-short-circuit | makes all four queries run and fill their holders even after an
        // earlier one succeeds. The branch is taken when at least one query returns true.
        if (IMProxy.GetInstance().IMGetDictInfo(getString(R.string.sys_cn_dict_store_path), systemDict)
                | IMProxy.GetInstance().IMGetDictInfo(getString(R.string.sys_combine_cn_dict_store_path), portableDict)
                | IMProxy.GetInstance().IMGetDictInfo(getString(R.string.cloud_dict_store_path), cloudDict)
                | IMProxy.GetInstance().IMGetDictInfo(getString(R.string.smart_cloud_dict_store_path), smartCloudDict)) {
            UserDict userDict = new UserDict(this);
            //计算扣除联想词后的词条个数
            systemDict.dictItemNum -= userDict.getUserDictItemNumBySegment(1, true,2);

            // Enabled when any of the four counts is above zero after the subtraction.
            mButtonClear.setEnabled(systemDict.dictItemNum > 0
                    | portableDict.dictItemNum > 0
                    | cloudDict.dictItemNum > 0
                    | smartCloudDict.dictItemNum > 0
                    );
        } else {
            // No query succeeded, so nothing is known to be clearable.
            mButtonClear.setEnabled(false);
        }
    }
    
    final void syncUserDict(){ 
    	// Both paths register this activity as a callback: the logged-in path for login trouble
    	// during the sync, the other path for the login result itself.
    	if (PassportLoginUtil.isLogin()) {
    		SyncDictManagerUi userDictManager = SyncDictManagerUi.getInstance(this);
    		userDictManager.setLoginCallback(this);
    		/**
    		 * 设置同步完成后的回调
    		 */
    		userDictManager.setSyncCompleteCallbackHandler(mSyncCompleteHandler);
    		//执行同步
    		userDictManager.syncPhoneUserDictWithUi();
    	} else {
    		//触发登录
    		PassportLoginUtil passportLoginUtil = PassportLoginUtil.getInstance(this);
    		passportLoginUtil.setPassportLoginCallback(this);
    		// No sync is started here; on success handleLoginSuccess begins it, possibly after a
    		// data migration.
    		passportLoginUtil.login();
    	}
    }
    
    /**
    *  登录过期后回调
    */
   @Override
   public void handleSgidExpiration() {    
		LoginExpirationHandler expirationHandler = LoginExpirationHandler.getInstance(this);
	    // Success and failure of the relogin go to the same handlers as a first login, so a
	    // successful relogin can also trigger migration and then sync.
	    expirationHandler.reLoginWithProgressDialog(new LoginExpirationHandler.ReloginListener() {
	    	public void handleReloginSuccess() {
	    		UserDictActivity.this.handleLoginSuccess();
			}			
			public void handleReloginFailed(int errorCode) {
				UserDictActivity.this.handleLoginError(errorCode);
			}			
	    });	    
   }

    @Override
    public void handleLoginError(int errorCode) {
        // An error code of -1 shows nothing; any other code shows a centered toast with the code
        // appended.
        if (errorCode != -1) {
            Toast resultToast = Toast.makeText(this,
                    getString(R.string.login_failed_tip) + "(错误码" + String.valueOf(errorCode) + ")",
                    Toast.LENGTH_SHORT);
            resultToast.setGravity(Gravity.CENTER, 0, 0);
            resultToast.show();
        }
    }

    @Override
    public void handleLoginSuccess() {

        mDataMoveManager = DataMoveManager.getInstance(this);
        // If a migration is needed but one is already executing, this method does nothing, so no
        // second dialog or sync is started.
        if (mDataMoveManager.isNeedToTransferData()) {
            //为了在迁移成功后自动开始同步，这里用此判断
             if (!mDataMoveManager.isExecutingDataMove()) {
                mMoveProgressDlg = PersonalCenterProgressDialog.createDialog(this);
                mMoveProgressDlg.setMessage(getString(R.string.public_progress_move_string));
                mMoveProgressDlg.hideButtonBar(true);
                mMoveProgressDlg.show();
                // Four of the five callbacks (no data, error, completed, denied) continue into a
                // sync that reuses the progress dialog. The fifth opens the authorize screen with
                // request code 0, whose result is handled in onActivityResult.
                mDataMoveManager.setCallback(new IDataMoveCallback() {

                    @Override
                    public void handleShowAuthorizeView() {
                        Intent authorizeIntent = new Intent(UserDictActivity.this, PersonalCenterAuthorizeActivity.class);
                        startActivityForResult(authorizeIntent, 0);
                    }

                    @Override
                    public void handleNoExistData() {
                        // The sync proceeds only while the dialog is still showing; if it has been
                        // dismissed, no sync starts.
                        if (mMoveProgressDlg != null && mMoveProgressDlg.isShowing()) {
                            SyncDictManagerUi userDictManager = SyncDictManagerUi.getInstance(UserDictActivity.this);
                            userDictManager.setSyncCompleteCallbackHandler(mSyncCompleteHandler);
                            userDictManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
                        }
                    }

                    @Override
                    public void handleDataMoveError(int errorCode) {
                        if (mMoveProgressDlg != null && mMoveProgressDlg.isShowing()) {
                            SyncDictManagerUi userDictManager = SyncDictManagerUi.getInstance(UserDictActivity.this);
                            userDictManager.setSyncCompleteCallbackHandler(mSyncCompleteHandler);
                            userDictManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
                        }
                    }

                    @Override
                    public void handleDataMoveCompleted() {
                        if (mMoveProgressDlg != null && mMoveProgressDlg.isShowing()) {
                            SyncDictManagerUi userDictManager = SyncDictManagerUi.getInstance(UserDictActivity.this);
                            userDictManager.setSyncCompleteCallbackHandler(mSyncCompleteHandler);
                            userDictManager.syncPhoneUserDictWithUi(mMoveProgressDlg);

                        }

                    }

                    @Override
                    public void handleAuthorizeDenied() {
                        if (mMoveProgressDlg != null && mMoveProgressDlg.isShowing()) {
                            SyncDictManagerUi userDictManager = SyncDictManagerUi.getInstance(UserDictActivity.this);
                            userDictManager.setSyncCompleteCallbackHandler(mSyncCompleteHandler);
                            userDictManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
                        }
                    }
                });

                // Started only after the callback is set, so every outcome reaches the handlers
                // above.
                mDataMoveManager.executeDataTransfer();

            }
        }else {
            // No migration needed: sync at once with the sync manager's own UI instead of the
            // migration dialog.
            SyncDictManagerUi userDictManager = SyncDictManagerUi.getInstance(this);
            userDictManager.setSyncCompleteCallbackHandler(mSyncCompleteHandler);
            userDictManager.syncPhoneUserDictWithUi();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the authorize screen launched during migration; mDataMoveManager was
        // set in handleLoginSuccess before that screen opened.
        if (requestCode == 0) {
            // Result code 0 equals Activity.RESULT_CANCELED and denies the transfer; any other
            // code, including RESULT_OK, authorizes it.
            if (resultCode == 0) {
                mDataMoveManager.authorizeTransferData(false);
            } else {
                mDataMoveManager.authorizeTransferData(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dict);
        // These fields must be set before onInitialize and refreshClearButtonState, which use
        // them; the refresh also needs mButtonClear, which onInitialize looks up.
        mUserDict = new UserDict(this);
        mConfigSetting = ConfigSetting.getInstance();
        mProxy = IMProxy.GetInstance();
        mContext = this;
        mDictSettingManager = new DictSettingManager(mContext);
        onInitialize();
        refreshClearButtonState();
    }

    /**
     * 下面是跳转到二级界面
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position,
            long id) {
       // Position 0 opens UserDictCnActivity; any other position opens UserDictListActivity with
       // words_count fixed at 1.
       switch (position) {
    case 0:
        Intent userDictCnIntent = new Intent(UserDictActivity.this, UserDictCnActivity.class);
        startActivity(userDictCnIntent);
        break;
    default:
    	Bundle bundle=new Bundle(); 
    	bundle.putInt("words_count", 1); 
    	Intent intent = new Intent(UserDictActivity.this,UserDictListActivity.class);
    	intent.putExtras(bundle); 
    	//启动另外一个activity
    	startActivity(intent);
    	break;
	}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the config each time the screen is left, whether or not anything was cleared.
        mConfigSetting.writeBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the counts on every resume, so the button tracks the dictionaries after
        // returning from another screen.
        refreshClearButtonState();
    }


}
