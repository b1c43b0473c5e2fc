/*
 * Keeps a capped, in-memory log of dictionary items in two lists, one Chinese and one English, on
 * one shared instance, and moves the selected list to and from a file with Java serialization.
 * getIntance sets the type and file path on that instance at every call, so add, get, clear, size,
 * readFile and saveFile act on whichever list the latest call chose. add skips an item whose
 * phrase and phonic strings match a stored one and drops the oldest entry when the cap is reached.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDictItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

// log of deleted user dictionary items
public class UserDictDeleteLogManager implements ILogManager {
    
    public final static int DICT_TYPE_CN = 1;
    public final static int DICT_TYPE_EN = 2;

    private int mDictType;
	
	private static UserDictDeleteLogManager manager = null;
	/**
	 * Per-list cap that add enforces by removing the oldest entry before appending.
	 */
	private static int DICT_MAX_NUM = 2000;
		
	private List mCnListData = null;
	private List mEnListData = null;
	private Context mContext = null;
	private String mLogFilePath = null;
		
	/**
	 * Each call overwrites the type and file path of the single instance, so a caller switching
	 * between Chinese and English must call this again before working on the other list.
	 */
	public static UserDictDeleteLogManager getIntance(Context context, int type)
	{
		if (manager == null) {
			manager = new UserDictDeleteLogManager();
		}
		manager.mContext = context;
		manager.mDictType = type;
		if (type == DICT_TYPE_CN)
		    manager.mLogFilePath = context.getString(R.string.user_phrase_log_file);
		else
		    manager.mLogFilePath = context.getString(R.string.user_english_phrase_log_file);
		return manager;
	}

	private UserDictDeleteLogManager()
	{
		mCnListData = new ArrayList();
		mEnListData = new ArrayList();
	}

	public boolean add(IMDictItem item) {
		List listData;
		if (mDictType == DICT_TYPE_CN)
		    listData = mCnListData;
		else
		    listData = mEnListData;
        for (IMDictItem tempItem : (List<IMDictItem>) listData) {
            // An item counts as a duplicate only when a stored entry has non-null phrase and
            // phonic strings equal to the new item's; on a match nothing changes and false is
            // returned.
            if (tempItem.szPhraseString != null && tempItem.szPhraseString.equals(item.szPhraseString)
                    && tempItem.szPhonicString != null && tempItem.szPhonicString.equals(item.szPhonicString)) {
                return false;
            }
        }
		
		// With 2000 entries, remove(0) drops the oldest and the append brings the size back to
		// 2000.
		if (listData.size() >= DICT_MAX_NUM)
			listData.remove(0);
		return listData.add(item);
	}

	public boolean add(Object item) {
		return add((IMDictItem)item);
	}

	public void clear() {
		List listData;
        if (mDictType == DICT_TYPE_CN)
            listData = mCnListData;
        else
            listData = mEnListData;
		listData.clear();
	}

	public IMDictItem get(int index) {
		List listData;
        if (mDictType == DICT_TYPE_CN)
            listData = mCnListData;
        else
            listData = mEnListData;
		return (IMDictItem)listData.get(index);
	}

	public boolean isEmpty() {
		List listData;
        if (mDictType == DICT_TYPE_CN)
            listData = mCnListData;
        else
            listData = mEnListData;
		return listData == null || listData.isEmpty();
	}

	/**
	 * Returns -1 for an empty path or a file holding null, otherwise the number of entries read. A
	 * missing file or a failed read returns 0 and leaves the in-memory list as it was, since only
	 * a successful read replaces it.
	 */
	public int readFile() {
	    List listData = new ArrayList();
		if (TextUtils.isEmpty(mLogFilePath)) {
			return -1;
		}
		File file = new File(mLogFilePath);
		if (file.exists()) {
			try {
				ObjectInputStream inputStream;
				inputStream = new ObjectInputStream(new FileInputStream(
						mLogFilePath));
				listData = (List)(inputStream.readObject());
				if (listData == null) {
					return -1;
				} else {
				    if (mDictType == DICT_TYPE_CN)
				        mCnListData = listData;
				    else
				        mEnListData = listData;
				}
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		return listData.size();
	}

	/**
	 * Overwrites the file with the whole selected list; returns false for an empty path or any I/O
	 * error.
	 */
	public boolean saveFile() {
	    List listData;
        if (mDictType == DICT_TYPE_CN)
            listData = mCnListData;
        else
            listData = mEnListData;
		if (TextUtils.isEmpty(mLogFilePath)) {
			return false;
		}
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(
					new FileOutputStream(mLogFilePath));
			outputStream.writeObject(listData);
			outputStream.flush();
			outputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public int size() {
		List listData;
		if (mDictType == DICT_TYPE_CN)
            listData = mCnListData;
        else
            listData = mEnListData;
		return listData.size();
	}

}
