/*
 * Lists the entries of a user dictionary chosen by the intent extra "words_count" and lets the
 * user tick and delete them. onCreate reads that count and calls init, which wires the views and a
 * main-looper Handler, then starts loadDictItems. A background thread clears the shared lists,
 * refills them through fetchDictItems and posts HANDLE_PROCESS_COMPLETE, so the Handler binds or
 * refreshes the adapter on the UI thread. Deleting runs deleteSelectedItem and then the same
 * clear-and-fetch sequence on a worker thread, and sets isDeleted so that back and onPause report
 * the change.
 */
package com.tencent.qqpinyin.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.UserDictWordsListAdapter;
import com.tencent.qqpinyin.dict.UserDictDeleteLogManager;
import com.tencent.qqpinyin.server.IMDictItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UserDictListActivity extends CustomTitleBarActivity implements View.OnClickListener {
	
	/**
	 * Message codes sent to showProgressHandler; in handleMessage only codes 2 and 3 lead to any
	 * work.
	 */
	private final int HANDLE_SHOW_LOADING_DIALOG = 1;
	private final int HANDLE_SHOW_DELETE_DIALOG = 2;
	private final int HANDLE_PROCESS_COMPLETE = 3;
	
	private Context mContext;
	private Button mButtonDelete = null;
	private Button mButtonSelect = null;
	private ListView mListView;
	private UserDictWordsListAdapter adatper = null;
	private IMProxy mProxy = null;
	private ConfigSetting mConfigSetting = ConfigSetting.getInstance();
	
	/**
	 * wordsList holds IMDictItem entries and mIsSelected holds one Boolean per entry at the same
	 * index, so both are cleared and refilled together; mSelectItemCount counts the true flags.
	 */
	List wordsList = null;
	List mIsSelected = null;
	int mSelectItemCount = 0;
	private boolean mIsButtonSelectAll = false;
	
	/** 显示词条个数。>1用户频次词条；=1英文词条 */ 
	public final static String INTENT_DICT_WORDS_COUNT = "words_count"; 
	public final static String INTENT_DICT_WORDS_TOTLE = "words_totle";
	
	/** 英文单词取首字符的字符类型 */
	static public int ALPHABET = 1;
	/**
	 * Sort ranks used by sortLTDictItem: ALPHABET sorts before DIGIT, which sorts before SYMBOL.
	 */
	static public int DIGIT = 2;
	static public int SYMBOL = 3;
	
	/**
	 * Set once a delete pass finishes; it picks RESULT_OK on back and the config write in onPause.
	 */
	boolean isDeleted = false; // 是否有词条被删除
	/**
	 * Overwritten by each dictionary open in fetchDictItems; mWordsTotle holds the entry count of
	 * the dictionary read last.
	 */
	private int mDictHandle = 0;  // 词条handle
	private int mWordsTotle = 0;  // 词条总数
	
	ProgressDialog dialog = null;
	Handler showProgressHandler = null;
	
	/** 显示词条的个数 */
	private int mDictWordsCount = 0;
	
	/** 已加入列表的词条，用于去重 */
	private HashMap wordsListMap = null;
	

    /**
     * Must run after setContentView because it looks views up by id, and it creates the
     * collections before loadDictItems starts the thread that fills them.
     */
    private void init() {
    	
    	mProxy = IMProxy.GetInstance();
		this.wordsList = new ArrayList();
		this.wordsListMap = new HashMap();
		this.mIsSelected = new ArrayList();
    	
		mButtonDelete = (Button) findViewById(R.id.button_delete);
		mButtonDelete.setOnClickListener(this);
		
		mButtonSelect = (Button) findViewById(R.id.button_select);
		mButtonSelect.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(onItemClickListener);
    	
		// The single ProgressDialog is reused for the loading and delete messages, and it cannot
		// be cancelled, so the user waits for the worker thread.
		if (dialog == null) {
			dialog = new ProgressDialog(UserDictListActivity.this);
			dialog.setCancelable(false);// 对话框不可取消
		}
		// Bound to the main looper so that worker threads can hand adapter and dialog updates back
		// to the UI thread.
		showProgressHandler = new Handler(getMainLooper()) {

			@SuppressWarnings("static-access")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLE_SHOW_LOADING_DIALOG:
					break;

				case HANDLE_SHOW_DELETE_DIALOG:
					showProgressDialog(msg.what);
					break;

				// Builds or refreshes the adapter and, if the reload found no entries (for example
				// after every entry was deleted), closes the activity with RESULT_OK.
				case HANDLE_PROCESS_COMPLETE:
					if (dialog != null) {
						updateContent();
						dialog.dismiss();
						if (wordsList == null || wordsList.isEmpty()) {
							setResult(RESULT_OK);
							finish();
						}
					}
					break;

				default:
					break;
				}
			}
		};
    	loadDictItems();
    }
 
 	/**
 	 * Classifies an entry only by its first character, using ASCII ranges: "kiwi" gives ALPHABET,
 	 * "7up" gives DIGIT, and "#tag" or a Chinese character gives SYMBOL; an empty phrase makes
 	 * charAt(0) throw.
 	 */
 	final int getEnDictType(IMDictItem item) { //返回英文首字符的类型
 		char ch;
 		int ret;
 		ret = ALPHABET;
 		ch = item.szPhraseString.charAt(0);
 		
 		if (((ch >= 'a') && (ch <= 'z'))
 				|| ((ch >= 'A') && (ch <= 'Z')))
 			ret = ALPHABET;
 		else if ((ch >= '0') && (ch <= '9'))
 			ret = DIGIT;
 		else
 			ret = SYMBOL;
 		
 		return ret;
 	}
 	
	/**
	 * Appends one FALSE per entry, so mIsSelected must be empty beforehand (see clearWordsList)
	 * for its indexes to match wordsList.
	 */
	private void initSelectedArray() {
		int size = this.wordsList.size();
		for (int i = 0; i < size; ++i)
			this.mIsSelected.add(Boolean.FALSE);
	}
	
	/**
	 * Runs off the UI thread because fetchDictItems walks every dictionary entry; the order is
	 * clear, fetch, then the completion message.
	 */
	private void loadDictItems() {
		
		 new Thread(new Runnable() {
             @Override
             public void run () {
            	 showProgressHandler.sendEmptyMessage(HANDLE_SHOW_LOADING_DIALOG);
            	 UserDictListActivity.this.clearWordsList();
        		 fetchDictItems();
            	 showProgressHandler.sendEmptyMessage(HANDLE_PROCESS_COMPLETE);
             }
		 }).start();
	}
	
    /**
     * Overwrites existing flags by index, so mIsSelected must already hold wordsList.size()
     * entries from initSelectedArray.
     */
    private void setSelectedArray(Boolean value) {
    	int size = this.wordsList.size();
    	for (int i = 0; i < size; ++i) 
    		this.mIsSelected.set(i, value);
    }

	/**
	 * Also resets the selection count and the select-all toggle, so that they agree with the empty
	 * flag list.
	 */
	final void clearWordsList() {
		this.wordsList.clear();
		this.wordsListMap.clear();
		this.mIsSelected.clear();
		this.mSelectItemCount = 0;
		this.mIsButtonSelectAll = false;
	}
	
	final void showProgressDialog(int showProgress) {
		switch (showProgress) {
		
		case HANDLE_SHOW_LOADING_DIALOG:
			dialog.setMessage(getString(R.string.show_loading_dialog));
			break;
			
		case HANDLE_SHOW_DELETE_DIALOG:
			dialog.setMessage(getString(R.string.show_delete_dialog));
			break;
			
		default:
			break;
		}
		
		dialog.show();
	}
	
	/** 英文首字母查找排序 */
	private void sortLTDictItem() {
		// Orders by first-character class, then by phrase ignoring case; for example "apple" <
		// "Zoo" < "42" < "#tag". A null phrase in object2 places object1 after it.
		Collections.sort(wordsList, new Comparator<IMDictItem>() {
			@Override
			public int compare(IMDictItem object1, IMDictItem object2) {
				int state = -1;
				if (object1.szPhraseString != null) {
					if (object2.szPhraseString != null) {
						int t1 = UserDictListActivity.this.getEnDictType(object1); 
						int t2 = UserDictListActivity.this.getEnDictType(object2);
						if (t1 != t2) 
							state = (t1 > t2) ? 1 : -1; 
						else
							state = object1.szPhraseString.compareToIgnoreCase(object2.szPhraseString);
					} else 
						state = 1;
				} 
				return state;
			}
		});
	}
	
	/** 按拼音排序 中文词条查找排序 */
	private void sortPYDictItem() {
		// Orders by phonic string, ignoring case; an entry whose phonic is null is ordered before
		// one that has a phonic.
		Collections.sort(wordsList, new Comparator<IMDictItem>() {
			@Override
			public int compare(IMDictItem object1, IMDictItem object2) {
				int state = 0;
				if (object1.szPhonicString != null) {
					if (object2.szPhonicString != null) {
						state = object1.szPhonicString
								.compareToIgnoreCase(object2.szPhonicString);
					} else 
						state = 1;
				} else 
					state = -1;
				return state;
			}
		});
	}
	
	/**
	 * The adapter keeps references to wordsList and mIsSelected, so a refresh only needs
	 * notifyDataSetChanged; after a delete adatper is null and a new adapter is bound.
	 */
	final void updateContent() {
		if (adatper == null) {
			adatper = new UserDictWordsListAdapter(this, this.onCheckedChangeListener,
					this.wordsList, this.mIsSelected);
	 		this.mListView.setAdapter(adatper);
		} else {
			adatper.notifyDataSetChanged();
		}
	}
	
    /**
     * Runs on a worker thread. A count above 1 reads the frequency dictionary segment for that
     * word count, 1 merges three dictionaries, and any other value (0 when no extra was passed)
     * leaves the list empty, so the completion handler finishes the activity.
     */
    public void fetchDictItems() {
    	// 查询并排序用户频次词条
		if (mDictWordsCount > 1) {

			// Each open is paired with an IMCloseDict that uses the same mode argument (1 here, 2
			// in the branch below).
			this.mDictHandle = mProxy.IMOpenDict(getString(R.string.user_freq_dict), 1);
			this.mWordsTotle = mProxy.IMGetSegmentItemTotal(this.mDictHandle,
					mDictWordsCount, 1);
			for (int i = 0; i < this.mWordsTotle; ++i) {
				IMDictItem dictItem = mProxy.IMGetSegmentItem(this.mDictHandle,
						mDictWordsCount, i, 1);
				this.wordsList.add(dictItem);
			}
			mProxy.IMCloseDict(this.mDictHandle, 1);
			sortPYDictItem();
		} 
		// 查询并排序英文词条
		else if (mDictWordsCount == 1) {
			// 查询中文词库
			mDictHandle = mProxy.IMOpenDict(getString(R.string.cn_user_dict), 2);
			this.mWordsTotle = mProxy.IMGetItemTotal(this.mDictHandle, 2);
			for (int i = 0; i < mWordsTotle; ++i) {
				IMDictItem dictItem = mProxy.IMGetItem(mDictHandle, i, 2);
				// wordsListMap removes duplicates by phrase across the three dictionaries: a
				// phrase found in both the Chinese and name dictionaries is listed once, using the
				// item read first; null items are skipped.
				if (dictItem != null && this.wordsListMap.get(dictItem.szPhraseString) == null) {
					this.wordsList.add(dictItem);
					this.wordsListMap.put(dictItem.szPhraseString, true);
				}
			}
			mProxy.IMCloseDict(this.mDictHandle, 2);

			// 查询人名词库
			mDictHandle = mProxy.IMOpenDict(getString(R.string.name_user_dict), 2);
			this.mWordsTotle = mProxy.IMGetItemTotal(this.mDictHandle, 2);
			for (int i = 0; i < mWordsTotle; ++i) {
				IMDictItem dictItem = mProxy.IMGetItem(mDictHandle, i, 2);
				if (dictItem != null && this.wordsListMap.get(dictItem.szPhraseString) == null) {
					this.wordsList.add(dictItem);
					this.wordsListMap.put(dictItem.szPhraseString, true);
				}
			}
			mProxy.IMCloseDict(this.mDictHandle, 2);

			// 查询地名词库
			mDictHandle = mProxy.IMOpenDict(getString(R.string.place_user_dict), 2);
			this.mWordsTotle = mProxy.IMGetItemTotal(this.mDictHandle, 2);
			for (int i = 0; i < mWordsTotle; ++i) {
				IMDictItem dictItem = mProxy.IMGetItem(this.mDictHandle, i, 2);
				if (dictItem != null && this.wordsListMap.get(dictItem.szPhraseString) == null) {
					this.wordsList.add(dictItem);
					this.wordsListMap.put(dictItem.szPhraseString, true);
				}
			}
			mProxy.IMCloseDict(this.mDictHandle, 2);
			
			this.sortLTDictItem();
		}
		
		// The flags are built after sorting, so index i in mIsSelected matches the sorted entry i.
		this.initSelectedArray();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//按钮删除
			case R.id.button_delete:
				// The confirmation dialog only opens when at least one entry is ticked.
				if (this.mSelectItemCount > 0) {
					QAlertDialog dialog = new QAlertDialog(UserDictListActivity.this,
							getString(R.string.title_user_dict_delete),
							getString(R.string.content_user_dict_delete),
							2);
					dialog.setPositiveButton(getString(R.string.save),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The adapter is detached so the ListView stops reading the
									// lists while the worker clears and refills them; since
									// adatper is null, HANDLE_PROCESS_COMPLETE then builds a new
									// one.
									mListView.setAdapter(null);
									adatper = null;
									new Thread(new Runnable() {
										@Override
										public void run () {
											showProgressHandler.sendEmptyMessage(HANDLE_SHOW_DELETE_DIALOG);
											// deleteSelectedItem must run before clearWordsList
											// because it reads the current items and their flags.
											UserDictListActivity.this.deleteSelectedItem();
											UserDictListActivity.this.clearWordsList();
											fetchDictItems();
											UserDictListActivity.this.isDeleted = true;
											mSelectItemCount = 0;
											showProgressHandler.sendEmptyMessage(HANDLE_PROCESS_COMPLETE);
										}
									}).start();
								}
							});
					dialog.setNegativeButton(getString(R.string.cancel), null);
					dialog.show();
				}
				break;
				
			//按钮全选
			case R.id.button_select:
				// Ignored until the first load completes and an adapter exists.
				if (adatper == null)
					break;
				Button btn = (Button) v;
				// Toggles between all and none, setting the count to the full size or to zero so
				// that it stays equal to the number of true flags.
				if (mIsButtonSelectAll) {
					btn.setText(getString(R.string.main_dict_menu_selall));
					this.setSelectedArray(Boolean.FALSE);
					this.mSelectItemCount = 0;
				} else {
					btn.setText(getString(2131165649));
					this.setSelectedArray(Boolean.TRUE);
					this.mSelectItemCount = wordsList.size();
				}
				this.mIsButtonSelectAll = !mIsButtonSelectAll;
				adatper.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}
	
	/**
	 * 删除用户选中项
	 * return 返回删除的条数
	 */
	final int deleteSelectedItem() {
		// Every ticked entry is added to the delete log, which is read before the deletions and
		// saved afterwards; the total only counts the results returned by the dictionaries noted
		// below.
		int deleteTotalCount = 0;
		
		if (mDictWordsCount > 1) {
			
			// The frequency branch uses log instance 1 and the English branch uses instance 2.
			UserDictDeleteLogManager LogManager = UserDictDeleteLogManager.getIntance(mContext, 1);
			LogManager.readFile();
			int cnDict = mProxy.IMOpenDict(
					getString(R.string.user_freq_dict), 1);
			int lDict = mProxy.IMOpenDict(getString(R.string.user_long_dict), 4);
			
			for (int j = 0, size = wordsList.size(); j < size; ++j) {
				if ((Boolean) mIsSelected.get(j)) {
					IMDictItem tempItem = (IMDictItem) wordsList.get(j);
					int tmp_result = mProxy.IMDeleteDictItem(cnDict,
							tempItem.szPhraseString, tempItem.szPhonicString, 1);
					// Each ticked phrase and phonic are removed from the frequency dictionary
					// (mode 1) and the long dictionary (mode 4), but only the frequency result
					// adds to the total.
					deleteTotalCount += tmp_result;
					mProxy.IMDeleteDictItem(lDict, tempItem.szPhraseString, tempItem.szPhonicString, 4);
					
					LogManager.add(tempItem);
				}
			}
			
			mProxy.SaveUserDict("QQ-UserDictListActivity", true);
			mProxy.SaveUserDict("QQ-UserDictListActivity", true);
			mProxy.IMCloseDict(cnDict, 1);
			mProxy.IMCloseDict(lDict, 4);
			
			LogManager.saveFile();
		}
		else if (mDictWordsCount == 1) {
			
			UserDictDeleteLogManager LogManager = UserDictDeleteLogManager.getIntance(mContext, 2);
			LogManager.readFile();
			// 删除中文词库中的词条
			int dictHandle = mProxy.IMOpenDict(getString(R.string.cn_user_dict), 2);
			int tempSize = wordsList.size();
			for (int i = 0; i < tempSize; ++i) {
				if ((Boolean) mIsSelected.get(i)) {
					IMDictItem tempItem = (IMDictItem) wordsList.get(i);
					int tmp_result = mProxy.IMDeleteDictItem(dictHandle,
							tempItem.szPhraseString, null, 2);
					deleteTotalCount += tmp_result;
					
					LogManager.add(tempItem);
				}
			}
			mProxy.SaveUserDict("QQ-UserDictListActivity", true);
			mProxy.IMCloseDict(dictHandle, 2);

			// 删除人名词库中的词条
			dictHandle = mProxy.IMOpenDict(getString(R.string.name_user_dict), 2);
			int tmp_result = 0;
			// The name and place dictionaries each get a full pass over the same selection,
			// because a phrase listed once after removing duplicates may exist in several
			// dictionaries.
			for (int i = 0, size = wordsList.size(); i < size; ++i) {
				if ((Boolean) mIsSelected.get(i)) {
					IMDictItem tempItem = (IMDictItem) wordsList.get(i);
					tmp_result += mProxy.IMDeleteDictItem(dictHandle,
							tempItem.szPhraseString, null, 2);
				}
			}
			deleteTotalCount += tmp_result;
			mProxy.SaveUserDict("QQ-UserDictListActivity", true);
			mProxy.IMCloseDict(dictHandle, 2);

			// 删除地名词库中的词条
			dictHandle = mProxy.IMOpenDict(getString(R.string.place_user_dict), 2);
			tmp_result = 0;
			for (int i = 0, size = wordsList.size(); i < size; ++i) {
				if ((Boolean) mIsSelected.get(i)) {
					IMDictItem tempItem = (IMDictItem) wordsList.get(i);
					tmp_result += mProxy.IMDeleteDictItem(dictHandle,
							tempItem.szPhraseString, null, 2);
				}
			}
			deleteTotalCount += tmp_result;
			mProxy.SaveUserDict("QQ-UserDictListActivity", true);
			mProxy.IMCloseDict(dictHandle, 2);

			LogManager.saveFile();
		}
		
		return deleteTotalCount;
	}
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        setContentView(R.layout.activity_user_dict_list);	
        
        // With no extras the count stays 0, which makes fetchDictItems load nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        	mDictWordsCount = bundle.getInt(INTENT_DICT_WORDS_COUNT);
        
        // 显示Activity Title
 		if (mDictWordsCount == 1)
    		setTitle("英文词");
    	else
    		setTitle(String.format(getString(R.string.user_dict_title_pattern), mDictWordsCount));

    	// Called after the count is read, because fetchDictItems branches on mDictWordsCount.
    	init();
    }
   
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        }
        
    };

    /**
     * Tapping a row flips its checkbox and updates the flag and the count at the same position,
     * which indexes wordsList directly.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            if (view != null) {
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                if (checkBox != null) {
                    boolean isChecked = !checkBox.isChecked();
                    
                    if (isChecked) {
                    	++mSelectItemCount;
                    	mIsSelected.set(position, true);  
                    } else {
                    	--mSelectItemCount;
                    	mIsSelected.set(position, false);
                    }
                    
                    checkBox.setChecked(isChecked);
                }
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK only if a deletion happened, otherwise RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isDeleted)
                setResult(RESULT_OK);
            else 
                setResult(RESULT_CANCELED);
            
            finish();
            
            return true;
        }
    
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    	// After any deletion, each pause marks the configuration as changed and needing a restart
    	// and writes it back.
    	if (isDeleted) {
        	// 保存配置变更
    		mConfigSetting.setNeedRestart(true);
        	mConfigSetting.setIsChanged(true);
        	mConfigSetting.writeBack();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
}
