/*
 * Runs the personal center screen for a logged-in user: it shows the stored name and avatar and
 * lets the user sync the user dictionary, update common phrases, back up or restore settings,
 * toggle auto-sync and log out. onCreate wires the views to listeners and registers the activity
 * as the callback of the DataMoveManager and SyncDictManagerUi singletons. It also starts a silent
 * old-data transfer when the network is up. When a manual sync tap needs a transfer first,
 * mIsMovingDataByHand and mMoveProgressDlg are set, and the data-move callbacks later finish the
 * dictionary sync with that dialog. Authorization requests open PersonalCenterAuthorizeActivity,
 * and onActivityResult passes the user's answer back to DataMoveManager.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.DataMoveManager;
import com.tencent.qqpinyin.data.IDataMoveCallback;
import com.tencent.qqpinyin.data.ILoginCallback;
import com.tencent.qqpinyin.data.LoginExpirationHandler;
import com.tencent.qqpinyin.data.QQUserInfo;
import com.tencent.qqpinyin.data.SyncDictManager;
import com.tencent.qqpinyin.data.SyncDictManagerUi;
import com.tencent.qqpinyin.data.SyncPhraseManagerUi;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.PingBackManager;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.PassportLoginUtil;
import com.tencent.qqpinyin.widget.PersonalCenterCheckbox;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

import java.io.FileOutputStream;

/**
 * onCreate registers this activity with DataMoveManager.setCallback and
 * SyncDictManagerUi.setLoginCallback, so the handle* methods below are called by those managers
 * rather than by this class.
 */
public class PersonalCenterMainActivity extends CustomTitleBarActivity
	implements IDataMoveCallback, ILoginCallback {		

	private final static String TAG = "PersonalCenterMainActivity";
	private TextView mUserName = null;
	ImageView mFaceImage = null;
	private Button mLogoutBtn = null;
	private PersonalCenterCheckbox mAutoSyncUserDict = null;
	private LinearLayout mSyncUserDictLayout = null; //同步用户词典
	private LinearLayout mSyncCommonPhaseLayout = null; //更新常用语
	private LinearLayout mBackupSettingsLayout = null; //备份同步设置  
	private LinearLayout mRestoreSettingsLayout = null;//恢复备份设置
	SyncDictManagerUi mSyncDicManager = null;
	SyncPhraseManagerUi mSyncPhraseManagerUi = null;
	DataMoveManager mDataMoveManager = null;
	PersonalCenterProgressDialog mMoveProgressDlg = null;
	/**
	 * True only after a sync tap that found a pending data transfer. The data-move callbacks check
	 * it, so a transfer started silently from onCreate ends without opening any sync UI.
	 */
	boolean mIsMovingDataByHand = false;
	
	//点击"同步用户词典"之后执行的动作
	private OnClickListener mSyncUserDictListener = new OnClickListener(){
		public void onClick(View v){
			Context context = PersonalCenterMainActivity.this;
			// With no network only a centered toast is shown, and neither a transfer nor a sync is
			// started.
			if (!DictConfigClient.isNetworkAvailable(context)){
				Toast noticeToast=Toast.makeText(context, context.getString(R.string.network_abnormal_info), Toast.LENGTH_SHORT);
				noticeToast.setGravity(Gravity.CENTER, 0, 0);
				noticeToast.show();
			}else{
				
				// When a transfer is pending, a progress dialog without buttons is shown and kept
				// in mMoveProgressDlg for the callbacks to reuse. If a transfer is already
				// running, for example the one started in onCreate, no second one is started.
				// Because the flag is now true, that running transfer's callback still carries on
				// into the dictionary sync.
				if (mDataMoveManager.isNeedToTransferData()) {
					mIsMovingDataByHand = true;
					mMoveProgressDlg = PersonalCenterProgressDialog.createDialog(context);
					mMoveProgressDlg.setMessage(context.getString(R.string.data_moving));
					mMoveProgressDlg.hideButtonBar(true);
					mMoveProgressDlg.show();
					if (!mDataMoveManager.isExecutingDataMove()) {
						mDataMoveManager.executeDataTransfer();
					}
				} else {
					mIsMovingDataByHand = false;
					mSyncDicManager.syncPhoneUserDictWithUi();
					// The broadcast code 2 is sent only on the direct sync path, not when a
					// transfer runs first.
					SettingProcessBroadcastReceiver.sendSettingBroadcast(PersonalCenterMainActivity.this, 2);
				}
			}
		}
	};
	
	//点击"更新常用语"之后执行的动作
	private OnClickListener mSyncCommonPhaseListener = new OnClickListener(){
		public void onClick(View v){
			// The setting broadcast is sent before the phrase sync starts.
			SettingProcessBroadcastReceiver.sendSettingBroadcast(PersonalCenterMainActivity.this, 12);
			mSyncPhraseManagerUi.syncPhrasesWithUi();									
		}
	};
	
	//点击"备份同步设置"之后执行的动作
	private OnClickListener mBackupSettingsListener = new OnClickListener(){
		public void onClick(View v){
			SettingProcessBroadcastReceiver.sendSettingBroadcast(PersonalCenterMainActivity.this, 4);
			mSyncDicManager.backupSettingsWithUi();									
		}
	};
	
	//点击自动同步用户词典之后执行的动作
	private OnCheckedChangeListener mAutoSyncUserDictListener = new OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton view, boolean isChecked){
			// The new value is stored and then committed, so the choice persists beyond this
			// screen.
			ConfigSetting.getInstance().setAutoSyncDictEnabled(isChecked);
			ConfigSetting.getInstance().commit(16);
		}
	
	};
	
	
	//点击"恢复备份设置"之后执行的动作
	private OnClickListener mRestoreSettingsListener = new OnClickListener(){
		public void onClick(View v){
			SettingProcessBroadcastReceiver.sendSettingBroadcast(PersonalCenterMainActivity.this, 5);
			mSyncDicManager.restoreSettingsWithUi();									
		}
	};
	

	
	
	/**
	 * The left button has an empty handler. Only the right button clears local account data,
	 * closes the screen and logs out of the passport session.
	 */
	private OnClickListener mLogoutListener = new OnClickListener(){
		//点击"退出"按钮之后执行的动作
    	public void onClick(View v) {
    			 
    		PersonalCenterConfirmDialog dlgConfirm = PersonalCenterConfirmDialog.createDialog(PersonalCenterMainActivity.this);    		
    		dlgConfirm.setMessage("真的要退出吗？");    		
        	dlgConfirm.setLeftButton("假的", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});    		    		    		    		
    		dlgConfirm.setRightButton("真的", new DialogInterface.OnClickListener() {

    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// The stored credentials and flags are cleared before finish and logout.
    				handleLogoutData();
    				PersonalCenterMainActivity.this.finish();
    				PassportLoginUtil.getInstance(PersonalCenterMainActivity.this).logout();
    			}    			
    		});

    		dlgConfirm.show();    		
	    }
	};
	
	/**
	 * Called from the worker thread started in onCreate. It returns true only when bytes were
	 * fetched and written. A null fetch returns false, and so does any exception, after its stack
	 * trace is printed.
	 */
	final boolean downloadFaceImage(String imageUrl) {
    	boolean ret = false;
	    try {
	    	// The returned instance is discarded; the call is made before initProxy and fetchBytes
	    	// are used.
	    	UpdateService.getInstance(this);
	    	UpdateService.initProxy();

	    	byte[] faceImageData = UpdateService.fetchBytes(imageUrl);	           
	    	if (faceImageData != null) {
	    		// The target path comes from a string resource, so each download overwrites the
	    		// same file.
	    		String faceImageFilePath =getString(R.string.face_image_default_path);
	    			           
	            
	            FileOutputStream imageOutputStream = new FileOutputStream(faceImageFilePath);
	            imageOutputStream.write(faceImageData, 0, faceImageData.length);
	            imageOutputStream.close();
	            
	            // Recording the path makes the next onCreate decode the local file instead of
	            // downloading again.
	            ConfigSetting.getInstance().setFaceFilePath(faceImageFilePath);
	            ret = true;
	    	}
	    	
	    } catch (Exception e) {
	       e.printStackTrace();
	    }	
	    
	    return ret;
	}
	

	/**
	 * Resets the session id, name and both avatar fields to empty strings and the three transfer
	 * and authorization flags to 0. It then marks the config changed, resets the dictionary file
	 * MD5 and calls writeBack. Because the face path is emptied, the next login will not reuse the
	 * old avatar.
	 */
	final void handleLogoutData() {

		ConfigSetting.getInstance().setSgid("");
		ConfigSetting.getInstance().setUserName("");
		ConfigSetting.getInstance().setFaceImageUrl("");
		ConfigSetting.getInstance().setFaceFilePath("");
		ConfigSetting.getInstance().setQQDataTransferStatus(0);
		ConfigSetting.getInstance().setHasQQDataTransfer(0);
		ConfigSetting.getInstance().setHasQQDataAuthorize(0);
		ConfigSetting.getInstance().setIsChanged(true);
		SyncDictManager.getInstance(PersonalCenterMainActivity.this).resetDictFileMd5();
		ConfigSetting.getInstance().writeBack();
	}
	
	
	/**
	 * 显示接受授权声明的界面
	 */
	private void showAuthorizeDeclareView() {
		// Request code 0 is the only code onActivityResult acts on.
		Intent intent = new Intent(this, PersonalCenterAuthorizeActivity.class);
        startActivityForResult(intent, 0);
 	}
	
	/**
	 * Runs without a progress dialog; when offline, nothing is started.
	 */
	private void transferOldDataIfNeeded() {
		Context cont = this;
		if (DictConfigClient.isNetworkAvailable(cont)) {
			mDataMoveManager.executeDataTransfer();
		}
	}

	/**
	 * Like the three callbacks that follow, it continues the manual dictionary sync using the
	 * shown progress dialog only when the user triggered it, and otherwise does nothing.
	 */
	public void handleAuthorizeDenied() {
		if (mIsMovingDataByHand) {
			// 根据不同的情况，显示不同的提示信息给用户
			mSyncDicManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
		}
	}

	public void handleDataMoveCompleted() {
		if (mIsMovingDataByHand) {
			// 根据不同的情况，显示不同的提示信息给用户
			mSyncDicManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
		}
	}

	public void handleDataMoveError(int errorCode) {
		if (mIsMovingDataByHand) {
			// 根据不同的情况，显示不同的提示信息给用户
			mSyncDicManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
		}
	}

	public void handleNoExistData() {
		if (mIsMovingDataByHand) {
			// 根据不同的情况，显示不同的提示信息给用户
			mSyncDicManager.syncPhoneUserDictWithUi(mMoveProgressDlg);
		}
	}

	/**
	 * 处理sgid过期的情况
	 */
	public void handleSgidExpiration() {
		Context context = PersonalCenterMainActivity.this;
		LoginExpirationHandler loginExpHandler = LoginExpirationHandler.getInstance(PersonalCenterMainActivity.this);
		// Both relogin outcomes are ignored here; the relogin itself shows its own progress
		// dialog.
		LoginExpirationHandler.ReloginListener reLoginListener = new LoginExpirationHandler.ReloginListener() {
			public void handleReloginSuccess() {
			}

			public void handleReloginFailed(int loginResult) {
			}


		};
		
		//使用带进度框的延时重新登录处理函数
		loginExpHandler.reLoginWithProgressDialog(reLoginListener);
	}



	public void handleShowAuthorizeView() {
		this.showAuthorizeDeclareView();
	}
	

	/**
	 * Only RESULT_CANCELED counts as a denial; any other result code, not only RESULT_OK, grants
	 * the transfer. Other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				mDataMoveManager.authorizeTransferData(false);
			} else {
				mDataMoveManager.authorizeTransferData(true);
			}
		} 
		
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	
	    // requestWindowFeature must run before setContentView, or the window feature request
	    // fails.
	    super.onCreate(savedInstanceState);
	    
	    //设置窗口风格，并设置LAYOUT文件
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.more_main);

	    
	    //获取标题栏中的文字标签，并为之赋值
	    TextView title = (TextView) this.findViewById(R.id.title_text);
	    if(title != null){
	      title.setText(getTitle());
	    }
		// The menu layout from the shared layout file is hidden on this screen.
		LinearLayout mSkinLayout = (LinearLayout) findViewById(R.id.menulayout);
		if(mSkinLayout!=null){
		   mSkinLayout.setVisibility(View.GONE);
		    }
	 
	 	    mSyncDicManager = SyncDictManagerUi.getInstance(this);
	 	    
	 	    // Callbacks are registered before transferOldDataIfNeeded runs, so that transfer's
	 	    // results reach this activity.
	 	    mSyncDicManager.setLoginCallback(this);
	 	    
	 	    mSyncPhraseManagerUi = SyncPhraseManagerUi.getInstance(this);
	 	    
   	 	    mDataMoveManager = DataMoveManager.getInstance(this);
	 	    mDataMoveManager.setCallback(this);
	 	    /*
	 	     * 用户名称
	 	     */
	 	    mUserName = (TextView)findViewById(R.id.username_personal_center);
	 	    
	 	    /*
	 	     * 用户头像
	 	     */
	 	    mFaceImage = (ImageView)findViewById(R.id.face_image_personal_center);
	 	    
	 	    /*
	 	     * 退出按钮
	 	     */
	 	    mLogoutBtn = (Button)findViewById(R.id.activity_personal_center_logout);										
	 	    mLogoutBtn.setOnClickListener(mLogoutListener);
	 	    
	 	    mAutoSyncUserDict = (PersonalCenterCheckbox)findViewById(R.id.activity_personal_center_autoSynUserDict);
	 	    mAutoSyncUserDict.setOnCheckedChangeListener(mAutoSyncUserDictListener);
	 	    // The listener is attached first, so this initial setChecked may fire it and store and
	 	    // commit the same value again.
	 	    mAutoSyncUserDict.setChecked(ConfigSetting.getInstance().getAutoSyncDictEnabled());

	 	    mSyncUserDictLayout = (LinearLayout)findViewById(R.id.activity_personal_center_aktSyncUserDict);
	 	    mSyncUserDictLayout.setOnClickListener(mSyncUserDictListener);

	 	    
	 	    mSyncCommonPhaseLayout = (LinearLayout)findViewById(R.id.activity_personal_center_aktSyncCommonPhase);
	 	    mSyncCommonPhaseLayout.setOnClickListener(mSyncCommonPhaseListener);
	
	 	    mBackupSettingsLayout = (LinearLayout)findViewById(R.id.activity_personal_center_backupSettings);
	 	    mBackupSettingsLayout.setOnClickListener(mBackupSettingsListener);
	 	    
	 	    mRestoreSettingsLayout = (LinearLayout)findViewById(R.id.activity_personal_center_restoreSettings);
	 	    mRestoreSettingsLayout.setOnClickListener(mRestoreSettingsListener);
	 	    
	 	    /*
	 	     * 获得用户名称
	 	     */
	 	    mUserName.setText(ConfigSetting.getInstance().getUserName());
	 	    
	 	    		
	 	    // There are three avatar cases: decode the saved file, download from the stored URL,
	 	    // or fall back to the default drawable when both are empty.
	 	    if (!ConfigSetting.getInstance().getFaceFilePath().equals("")){
	 	    	Bitmap bm = BitmapFactory.decodeFile(ConfigSetting.getInstance().getFaceFilePath());
	 	    	mFaceImage.setImageBitmap(bm);
	 	    	
	 	    } else {
	 	    	if (!ConfigSetting.getInstance().getFaceImageUrl().equals("")){
	 	    		//在子线程中下载头像，下载成功后在UI线程中显示
		 			new Thread(new Runnable() {
		 	        	public void run(){ 
			 	            
		 	              	// The download runs off the UI thread, and the bitmap is set through
		 	              	// mFaceImage.post because views must be changed on the UI thread. A
		 	              	// failed download leaves the image as it was.
		 	              	if (downloadFaceImage(ConfigSetting.getInstance().getFaceImageUrl())){
		  	              		mFaceImage.post(new Runnable() {
			 	        			public void run(){
			 	        	 	    	Bitmap bm = BitmapFactory.decodeFile(ConfigSetting.getInstance().getFaceFilePath());
			 	        	 	    	mFaceImage.setImageBitmap(bm);
			 	        			}
			 	        		});
		 	        		}	
		 	            }		                
		 	        }).start();        
	 	    	}else {
	 	    		mFaceImage.setImageResource(R.drawable.user_face);
	 	    	}
	 	    }
	 	    
	 	   /*
	 	    * 同步当前登录凭据
	 	    */
	 	    QQUserInfo.getInstance().mSgId = ConfigSetting.getInstance().getSgid();

	 	    // Clearing the flag before the transfer starts keeps its callbacks from opening the
	 	    // sync UI. The dialog reference is cleared because no dialog belongs to this transfer.
	 	    mIsMovingDataByHand = false;
			transferOldDataIfNeeded();
	 	    mMoveProgressDlg = null;
	 	    
	 	   // The alive report is sent on a background thread, and only when
	 	   // isTodayAppAliveReported says today's report is still missing.
	 	   if (!PingBackManager.getInstance(this.getApplicationContext()).isTodayAppAliveReported()) {
		   	    new Thread(new Runnable() {
		        	public void run(){ 
	                
		        		PingBackManager.getInstance(PersonalCenterMainActivity.this.getApplicationContext()).reportAppAliveInfo();

		            }		                
		        }).start();
	 	   }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly, and super.onKeyDown still receives every key,
		// including back.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			PersonalCenterMainActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		//广播用户词典变更通知
		Intent intent = new Intent();
		// Each resume broadcasts a user dictionary change with type 1, even if nothing changed.
		intent.setAction("com.tencent.qqpinyin.userdict_change");
	    intent.putExtra("userDictChangeType", 1);
		sendBroadcast(intent);	
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
}
