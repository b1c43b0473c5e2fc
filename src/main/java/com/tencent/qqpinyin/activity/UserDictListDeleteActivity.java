/*
 * Lets the user tick entries in a word list passed through the launching intent and delete them
 * from a user dictionary. onCreate reads the word count, scroll position and word list from the
 * extras and builds a parallel list of Boolean flags, one per word. onResume attaches an adapter
 * that shares both lists. Row clicks and the select button update the flags and a running count
 * shown on the delete button. Confirming a delete runs deleteSelectedItem on a new thread, which
 * posts to a main-looper handler to show a progress dialog and then to dismiss it and finish with
 * RESULT_OK.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.UserDictWordsListDeleteAdapter;
import com.tencent.qqpinyin.dict.UserDictDeleteLogManager;
import com.tencent.qqpinyin.server.IMDictItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class UserDictListDeleteActivity extends CustomTitleBarActivity implements View.OnClickListener{
	public static final String INTENT_DICT_WORDS_COUNT = "words_count";
	public static final String INTENT_DICT_SCROLL_LOC = "scroll_location"; 
	public static final String INTENT_DICT_WORDS = "words_list";
	
	/**
	 * The worker thread posts these codes, and the handler's switch matches them by their literal
	 * values 1 and 2.
	 */
	private final int HANDLE_SHOW_DIALOG = 1;
	private final int HANDLE_PROCESS_COMPLETE = 2;
	
	private TextView mTextViewTitle = null;
	private Button mButtonDelete = null;
	private Button mButtonSelect = null;
	private ListView mListView;
	/**
	 * Created lazily in updateContent, so the select button's notifyDataSetChanged relies on
	 * onResume having already run.
	 */
	private UserDictWordsListDeleteAdapter adatper = null; 
	private int listviewFirstPos;
	private IMProxy mProxy = null;
	 
	Handler showProgressHandler = null;
	 ProgressDialog dialog = null;
	/**
	 * True when every row is ticked and the select button is offering to cancel the selection.
	 */
	private boolean mIsButtonSelectAll = false;   
	 
	/**
	 * Chooses the dictionary branch in deleteSelectedItem: above 1 uses type 1 with phonic
	 * strings, exactly 1 uses type 2 with a null phonic, and zero or less deletes nothing.
	 */
	private int mDictWordsCount = 0;
	 
	 
	/**
	 * 初始化UI 和 事件响应
	 */
	private void init(){
		mProxy = IMProxy.GetInstance();
		mConfigSetting = ConfigSetting.getInstance();
		
		mButtonDelete = (Button)findViewById(R.id.button_delete);
		mButtonDelete.setOnClickListener(this);
		mButtonSelect = (Button)findViewById(R.id.button_select);
		mButtonSelect.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(onItemClickListener);
		
		// Must follow the findViewById for mButtonDelete, because this writes the button's label.
		setDeleteButtonMsg(0);
		
		
		// Bound to the main looper so that messages sent from the delete thread show and dismiss
		// the dialog and finish the activity on the UI thread.
		showProgressHandler = new Handler(getMainLooper()) {
      		@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 1:
						showProgressDialog();
						break;
        			case 2:
        				// Both messages come from the same thread to the same handler, so message
        				// 1 is handled first and creates the dialog before this runs.
        				if (dialog != null){
        					dialog.dismiss();
        					setResult(Activity.RESULT_OK);
        					finish();
        				}
        				break;
				}
			}
      	};
     
	}
	
	
	
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
	};

	
	/**
	 * Running number of ticked rows, kept in step with mIsSelected; the delete button does nothing
	 * unless this is above zero.
	 */
	int mSelectItemCount = 0;
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (null != view){
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
				if (checkbox != null){
					// The new state is the inverse of what the checkbox currently shows. For
					// example, with 2 rows ticked, clicking an unticked row sets its flag and
					// makes the count 3.
					boolean changeState = !checkbox.isChecked();
					
					if (changeState){
						mSelectItemCount++;
						mIsSelected.set(position, Boolean.TRUE);
					}
					else{
						mSelectItemCount--;
						mIsSelected.set(position, Boolean.FALSE);
					}
					
					setDeleteButtonMsg(mSelectItemCount);
					
					checkbox.setChecked(changeState);
				}
			}
		}
	};
	
	
	void showProgressDialog(){
		// The dialog is built once and reused; it is not cancelable, so it stays up until the
		// completion message.
		if (null == dialog){
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.wait_delete_text));
			dialog.setCancelable(false);
		}

        dialog.show();
	}
	/**
	 *getItem时获取的数据
	 */
	private List wordsList = null; 
	
	/**
	 * 从intent bundle中获取数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_dict_list_delete);
		setTitle(R.string.del_dict_manage);
		
		Bundle mBundle = getIntent().getExtras();
		if(mBundle!=null)
		{
			mDictWordsCount = mBundle.getInt(INTENT_DICT_WORDS_COUNT);
			listviewFirstPos = mBundle.getInt(INTENT_DICT_SCROLL_LOC);
			wordsList = (List)mBundle.getParcelableArrayList(INTENT_DICT_WORDS);
			// The flag list gets one FALSE per word, so index i always tracks word i.
			mIsSelected = new ArrayList<Boolean>(wordsList.size()); 
			initSelectedArray();
		}
		init();
	}
	
	/**
	 * 设置删除按钮的内容
	 * @param count 选中的项总数
	 */
	final void setDeleteButtonMsg(int count){
		String string = String.format(this.getString(R.string.btn_del_selected_words), count);
		mButtonDelete.setText(string);
	}

	/**
	 * 初始化 选中的项集合
	 */
	private void initSelectedArray(){
		int count = wordsList.size();
		for ( int i = 0; i < count; i++){
			mIsSelected.add(Boolean.FALSE);
		}
	}
	
	ConfigSetting mConfigSetting;
	/**
	 * Returns the sum of IMDeleteDictItem results over the selected words; each selected word is
	 * also appended to a delete log that is read first and saved at the end.
	 */
	final int deleteSelectedItem() {
		int delnum = 0;
		if(mDictWordsCount > 1){
			UserDictDeleteLogManager userDictDeleteLogManager = UserDictDeleteLogManager.getIntance(
					getApplicationContext(), 1);
			userDictDeleteLogManager.readFile();
			int nDictIndex = mProxy.IMOpenDict(getString(R.string.user_dict_name), 1);
			 
			for (int i = 0; i < wordsList.size(); i++){
				if ((Boolean)mIsSelected.get(i)){
					IMDictItem dictItem = (IMDictItem)wordsList.get(i);
					int delnumtemp = mProxy.IMDeleteDictItem(nDictIndex, dictItem.szPhraseString, dictItem.szPhonicString, 1);
					delnum += delnumtemp;
					userDictDeleteLogManager.add(dictItem);
				}
			}
			// The dictionary is saved while it is still open and is closed afterwards; the same
			// order is used in the other branch.
			mProxy.SaveUserDict("QQ-UserDictListDeleteActivity", true);
			mProxy.IMCloseDict(nDictIndex, 1);
			userDictDeleteLogManager.saveFile(); 
		}else if (mDictWordsCount == 1){
			UserDictDeleteLogManager userDictDeleteLogManager = UserDictDeleteLogManager.getIntance(
					getApplicationContext(), 2);
			userDictDeleteLogManager.readFile();
			int nDictIndex = mProxy.IMOpenDict(getString(R.string.user_dict_name_cr), 2);
			for (int i = 0; i < wordsList.size(); i++){
				if ((Boolean)mIsSelected.get(i)){
					IMDictItem dictItem = (IMDictItem)wordsList.get(i);
					int delnumtemp = mProxy.IMDeleteDictItem(nDictIndex, dictItem.szPhraseString, null, 2);
					delnum += delnumtemp;
					userDictDeleteLogManager.add(dictItem);
				}
				
			}
			mProxy.SaveUserDict("QQ-UserDictListDeleteActivity", true);
        	mProxy.IMCloseDict(nDictIndex, 2);
        	userDictDeleteLogManager.saveFile();
		}
	
		return delnum;
	}
 
	/**
	 * 设置选中集合中所有项的状态
	 */
	private void setSelectedArray(Boolean is){
		int count = wordsList.size();
		for ( int i = 0; i < count; i++){
			mIsSelected.set(i, is);
		}
	}
	
	/**
	 * 选中的所有项的状态
	 */
	 List mIsSelected = null;
	public void onClick(View v) {
		switch (v.getId()){ 
		case R.id.button_delete:
			if (mSelectItemCount > 0){
				// Only the positive button starts work; cancel just closes the dialog.
				QAlertDialog qAlertDialog = new QAlertDialog(this, getString(R.string.alert_delete), getString(R.string.alert_delete_content), 2);
				qAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable(){
							public void run() {
								// The show request is posted before deletion begins so the
								// progress dialog appears while the thread works.
								showProgressHandler.sendEmptyMessage(HANDLE_SHOW_DIALOG);
								deleteSelectedItem();
								// The restart and changed flags are written back before the
								// completion message finishes the activity.
								mConfigSetting.setNeedRestart(true);
								mConfigSetting.setIsChanged(true);
								mConfigSetting.writeBack();
								showProgressHandler.sendEmptyMessage(HANDLE_PROCESS_COMPLETE);
							}
						}).start();
					}
				});
				qAlertDialog.setNegativeButton(getString(R.string.cancel), null);
				qAlertDialog.show();
			}
			break;
		case R.id.button_select:
			// With 5 words, the first press ticks all of them and sets the count to 5; the next
			// press clears every flag and sets the count to 0.
			if (mIsButtonSelectAll){
				((Button)v).setText(getString(R.string.btn_select_all));
				setSelectedArray(false);
				mSelectItemCount = 0;
				setDeleteButtonMsg(mSelectItemCount);
			}
			else{
				((Button)v).setText(getString(R.string.btn_select_all_cancel));
				setSelectedArray(true);
				mSelectItemCount = wordsList.size();
				setDeleteButtonMsg(mSelectItemCount);
			}
			
			mIsButtonSelectAll = !mIsButtonSelectAll;
			// The adapter holds the same flag list, so a refresh redraws every checkbox from the
			// new flags.
			adatper.notifyDataSetChanged();
			break;
		
		}
	}
	
	/**
	 * 初始化Adapter, 使ListView实现
	 */
	private void updateContent(){
		// The first resume builds the adapter around the activity's own word and flag lists; later
		// resumes only refresh it.
		if(null == adatper){
			adatper = new UserDictWordsListDeleteAdapter(this,onCheckedChangeListener,wordsList, mIsSelected);
			mListView.setAdapter(adatper);
		}else{
			adatper.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_CANCELED, unlike the RESULT_OK sent after a completed delete.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateContent();
		// Restores the scroll position passed in the intent on every resume.
		mListView.setSelection(listviewFirstPos);
	}
}
