/*
 * Previews one installed skin and lets the user apply or delete it. The intent supplies the name,
 * the preview image path and a position into the list of skin maps that SkinLocalAdapter builds.
 * Every action reads the map at that position for the skin's id, file paths and in-use flag.
 * Applying and deleting go through SkinManager, and deleting the skin in use first switches to a
 * fallback skin in the background. The activity also closes when external storage is ejected, and
 * it closes on release of the back key.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.SkinLocalAdapter;
import com.tencent.qqpinyin.settings.IMSkin;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.util.List;
import java.util.Map;

public class SkinLocalPreviewActivity extends CustomTitleBarActivity{
	/**
	 * Removal runs only when changeSkinInBackground reports what == 1. For any other result the in-use
	 * skin stays installed. Falls back to id 1 if the lock_skin_id array is empty.
	 */
	final void deleteUsingSkin(final long skinId, final int index) {
		// 先切换到第一个锁定皮肤，再删除正在使用的皮肤
		String arrLock[] = getResources().getStringArray(R.array.lock_skin_id);
		long defaultSkinId = (arrLock != null && arrLock.length > 0) ? Long.parseLong(arrLock[0]) : 1;
		mSkinManager.changeSkinInBackground(mContext, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mSkinManager.deleteSkin(skinId);
					// The three image paths are read from the map before remove(index), since
					// after removal that index points at the next skin.
					mSkinLocalAdapter.recycleBitampByPath((String)(((Map) mData.get(index)).get("skin_data_path")));
					mSkinLocalAdapter.recycleBitampByPath((String)(((Map) mData.get(index)).get("skin_port_bg_path")));
					mSkinLocalAdapter.recycleBitampByPath((String)(((Map) mData.get(index)).get("skin_land_bg_path")));
					mData.remove(index);
					mSkinLocalAdapter.notifyChanged();
					mData = mSkinLocalAdapter.getData();
					// Only this path sets RESULT_OK; deleting a skin that is not in use finishes
					// without setting a result.
					setResult(RESULT_OK);
					finish();
				}
			}
		}, defaultSkinId, false, null, true);
	}	
	
	/**
	 * Asks for confirmation, then deletes the skin at index, through deleteUsingSkin if it is in
	 * use and otherwise right away. Cancel does nothing.
	 */
	final void onDeleteItem(final int index){
		// Only mId and mDataPath are filled, and only mId is read later; the object just carries
		// the id into the dialog callback.
		final IMSkin skin = new IMSkin();
		skin.mId = (Long)(((Map) mData.get(index)).get("skin_id"));
		skin.mDataPath = (String)(((Map) mData.get(index)).get("skin_data_path"));
		
		QAlertDialog dl = new QAlertDialog(this);
		dl.setTitle(R.string.main_confirm);
		dl.setMessage(R.string.main_delete_skin_confirm_msg);
		dl.setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 
				// The in-use flag is read when OK is pressed, not when the dialog opens.
				if ((Boolean)(((Map) mData.get(index)).get("skin_checked"))) {	
					deleteUsingSkin(skin.mId, index);
				} else {
					mSkinManager.deleteSkin(skin.mId);
					mSkinLocalAdapter.recycleBitampByPath((String)(((Map) mData.get(index)).get("skin_data_path")));
					mSkinLocalAdapter.recycleBitampByPath((String)(((Map) mData.get(index)).get("skin_port_bg_path")));
					mSkinLocalAdapter.recycleBitampByPath((String)(((Map) mData.get(index)).get("skin_land_bg_path")));
					
					mData.remove(index);
					mSkinLocalAdapter.notifyChanged();
					// Reassigned so mData refers to whatever list the adapter holds after
					// notifyChanged.
					mData = mSkinLocalAdapter.getData();
					finish();
				}
				
			}
		});
		dl.setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 
			}
		});
		dl.create().show();

	}
	
	final void onSelectItem(int index) {
		// Tapping the skin already in use just closes. Otherwise the activity closes once
		// changeSkinInBackground answers, whatever the message.
		if ((Boolean)(((Map) mData.get(index)).get("skin_checked"))) {
			finish();
		} else {
			((Map) mData.get(index)).put("skin_checked", true);
			final long skinId = (Long)(((Map) mData.get(index)).get("skin_id"));
			mSkinManager.changeSkinInBackground(mContext, new Handler() {
				public void handleMessage(Message msg) {
					finish();
				}
			}, skinId, false, null, true);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     setContentView(R.layout.skin_detail);  
	     //得到皮肤名和预览图路径
	     String previewPath;
	     String skinName;
	     Intent intent = getIntent();    
	     skinName = intent.getStringExtra("skinName");
	     previewPath = intent.getStringExtra("skinPreviewPath");
	     // Index into mData for the skin shown; defaults to 0 when the caller passes none.
	     position = intent.getIntExtra("position", 0);
	     TextView mTitle = (TextView)this.findViewById(R.id.title_text);
	     mTitle.setText(skinName);
	     ((TextView)findViewById(R.id.arrow_skin_info)).setText(getString(R.string.skin_arrow, getString(R.string.main_local_skin)));
	     ((TextView)findViewById(R.id.skin_info)).setText(getString(R.string.skin_detail_intro, skinName));
	     mContext = this;
	     //初始化mSkinManager
	     mSkinManager = SkinManager.getInstance(this);
	     mSkinLocalAdapter = new SkinLocalAdapter(this);
	     // The list is rebuilt here rather than passed in, so position must match the order
	     // SkinLocalAdapter produces.
	     mData = mSkinLocalAdapter.getData();
	     
	     ImageView mSkinPreview = (ImageView)findViewById(R.id.skin_preview);
	     // decodeFile returns null when the file is missing or cannot be decoded.
	     Bitmap bmp=BitmapFactory.decodeFile(previewPath);
	     if(bmp==null)
	     {
	    	 // Retries with the last three characters replaced by jpg, e.g. skins/a/preview.png
	    	 // becomes skins/a/preview.jpg. The second result is shown even if it is also null,
	    	 // leaving the view empty.
	    	 String loadPath=previewPath.substring(0, previewPath.length()-3)+"jpg";
	    	 bmp=BitmapFactory.decodeFile(loadPath);
	    	 mSkinPreview.setImageBitmap(bmp);
	     }
	     else {
	    		 mSkinPreview.setImageBitmap(bmp);
	    	 }
	     
	     // 预览界面显示"使用皮肤"和"刪除皮肤"
	     use =(Button) findViewById(R.id.apply_rule);
	     use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	

				onSelectItem(position);
			}
		});
	     
	     delete =(Button) findViewById(R.id.reset_rule);
	     delete_using = (Button) findViewById(R.id.delete_using_rule);
	     delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	

					onDeleteItem(position);
				}
			});
	   
	     delete_using.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	

				onDeleteItem(position);
			}
		});   	
	     // Deleting is disabled only for skins whose name exactly matches one of these two
	     // strings; the name comes from the intent.
	     if(skinName.equals("默认") || skinName.equals("夜间")){
	    	 delete.setEnabled(false);
	     }else{
	    	 delete.setEnabled(true);
	     }
	     use.setVisibility(View.VISIBLE);
	     delete.setVisibility(View.VISIBLE);
	     // Only use and delete are shown; delete_using stays hidden even though it has the same
	     // handler.
	     delete_using.setVisibility(View.GONE);
	     mReceiver = new SDCardRemoveBroadcastReceiver();
		 IntentFilter intentFilter = new IntentFilter();		
		 intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);			
		 // Media eject broadcasts carry a file: data URI, so without this scheme the filter would
		 // not match them.
		 intentFilter.addDataScheme("file");	
		 SkinLocalPreviewActivity.this.registerReceiver(mReceiver, intentFilter);
	}
	
	private Button use;
	private Button delete;
	private Button delete_using;
	int position;
	private Context mContext;
	List mData;
	SkinManager mSkinManager;
	SkinLocalAdapter mSkinLocalAdapter;
	 @Override
	
	 protected void onDestroy() {
	
	     super.onDestroy();
	
	    try {
	
	        // Wrapped because the receiver may already have unregistered itself in onReceive, and
	        // unregistering twice throws IllegalArgumentException.
	        unregisterReceiver(mReceiver);
	
	    } catch (Exception e) {
	      }
	
	 } 
	    SDCardRemoveBroadcastReceiver mReceiver = null;
		class SDCardRemoveBroadcastReceiver extends BroadcastReceiver{

			@Override
			public void  onReceive(Context context, Intent intent) {
				// Closes the preview on eject and unregisters at once; onDestroy tolerates the
				// second unregister.
				finish();
				try {
				    unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
			}
		}
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Consuming the press here means the back action happens only in onKeyUp, on
				// release.
				return true;
			default:
					return super.onKeyDown(keyCode, event);
			
			}
			
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SkinLocalPreviewActivity.this.finish();
				return true;
				default:
					return super.onKeyUp(keyCode, event);
			}
		}
}
