/*
 * Keeps the engine's list of loaded dictionaries, with system ones first and user ones after, and
 * builds empty fixed-size dictionaries through IMProxy. Adding, removing and enabling entries
 * change only the in-memory lists and set the dirty flag; removeDict also deletes the file.
 * isDirty reports the flag and only setDirty clears it. addDict reads each dictionary's display
 * name from its file through the engine's getScelInfo and uses that name as the key for matching
 * entries.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.server.CellDictUtil;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMDictInfo;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.QFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DictManager {
	/**
	 * Made lazily and not synchronized; the Context of the first getInstance(Context) call is
	 * kept.
	 */
	private static DictManager instance;
	private Context appContext = null;
	private ArrayList<IMDict> userDicts = null;
	private ArrayList<IMDict> systemDicts = null;
	/**
	 * Set by removeDict, setDictEnabled and addDict; only setDirty clears it.
	 */
	private boolean dirty = false;
	/**
	 * Size in chars of the buffer the engine fills with a dictionary's name data.
	 */
	private final int maxScelChars = 2600;
	/**
	 * A dictionary built with a determined size holds phrases of up to 8 chars, 2 bytes each, and
	 * as many of them as fit in a Chinese user dictionary.
	 */
	private static final int PHRASE_MAX_LEN = 8;
	private static final int PHRASE_BYTES = 2;
	/**
	 * Integer division rounds down: e.g. a size of 32000 bytes gives 32000 / 16 = 2000 phrases.
	 */
	private static final int DETERMINED_CAPABILITY = UserDict.IMA_USERDATA_CN_SIZE / (PHRASE_MAX_LEN * PHRASE_BYTES);
	
	public static DictManager getInstance(Context appContext) {
		if(instance == null) {
			instance = new DictManager(appContext);
		}
		return instance;
	}
	
	/**
	 * The instance made by the first getInstance(Context), or null before that.
	 */
	public static DictManager getInstance() {
		return instance;
	}
	
	/**
	 * Makes the dictionaries the engine opens that the app builds itself: the dictionary
	 * directory, the empty user dictionaries and the default category dictionary. True when all
	 * of them are there afterwards.
	 */
	public boolean createEngineNeedDict() {
		// The non-short-circuit &= lets every step run even after an earlier one fails; the result
		// is true only if all of them succeed.
		boolean result = QFile.mkdir(appContext.getString(R.string.dict_file_path));
		try {
			result &= new UserDict(appContext).createUserDict();
		} catch (IOException e) {
			result = false;
		}
		result &= createDefaultCateDict();
		return result;
	}
	
	/**
	 * Builds the default category dictionary, which takes the new words of updates, empty when
	 * its file is missing. Needs getInstance(Context) first. True when the file is there
	 * afterwards.
	 */
	public static boolean createDefaultCateDict() {
		String fileName = instance.appContext.getString(R.string.cate_default_dict_name);
		if (QFile.exists(fileName)) {
			return true;
		}
		IMDict dict = new IMDict(fileName, true, true, android.R.style.Animation_Activity);
		dict.dictName = instance.appContext.getString(R.string.new_word);
		dict.updateTime = String.valueOf(System.currentTimeMillis());
		return instance.buildDict_Determine_size(dict);
	}
	
	/**
	 * Has the engine build an empty dictionary of a fixed size at dict.fileName, with the name,
	 * type and update time of dict in its header. True when the file is there afterwards.
	 */
	public boolean buildDict_Determine_size(IMDict dict) {
		IMDictInfo dictInfo = new IMDictInfo();
		dictInfo.mDictType = dict.type;
		dictInfo.mDictName = dict.dictName;
		dictInfo.mUpdateTime = dict.updateTime;
		dictInfo.mPhraseMaxLen = PHRASE_MAX_LEN;
		dictInfo.mPhraseBytes = PHRASE_BYTES;
		dictInfo.mPhraseCapability = DETERMINED_CAPABILITY;
		dictInfo.mUnigramBySegCapability = DETERMINED_CAPABILITY;
		dictInfo.mUnigramCapability = DETERMINED_CAPABILITY;
		// wordsNum[n-1] is the room for phrases of n chars; the capability is shared evenly.
		int[] wordsNum = new int[PHRASE_MAX_LEN];
		for (int i = 0; i < PHRASE_MAX_LEN; i++) {
			// E.g. a capability of 2000 gives 250 per length; a remainder of up to 7 from the
			// division is left unassigned.
			wordsNum[i] = DETERMINED_CAPABILITY / PHRASE_MAX_LEN;
		}
		IMProxy proxy = IMProxy.GetInstance();
		int handle = proxy.IMCreateDict(wordsNum, dict.type, dictInfo);
		// The handle from IMCreateDict is saved and then closed; success is judged by the file
		// existing, not by the return codes of these calls.
		proxy.IMSaveDict(handle, dict.fileName, 1);
		proxy.IMCloseDict(handle, 1);
		return QFile.exists(dict.fileName);
	}
	
	protected DictManager(Context appContext) {
		this.appContext = appContext;
		userDicts = new ArrayList<IMDict>();
		systemDicts = new ArrayList<IMDict>();
	}
	
	public boolean removeDict(String dictName) {
		// dirty is set even when no entry matches. Only the first user dictionary with this name
		// is removed, its file is deleted first, and system dictionaries are never searched.
		dirty = true;
		boolean result = false;
		for(int i = 0; i < userDicts.size(); i++) {
			if(userDicts.get(i).dictName.equals(dictName)) {
				deleteFile(userDicts.get(i).fileName);
				userDicts.remove(i);
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void clearUserDicts() {
		userDicts.clear();
	}
	
	public int getDictCount() {
		return (systemDicts.size() + userDicts.size());
	}
	
	/**
	 * E.g. with 3 system and 2 user dictionaries, index 4 maps to user index 1, while index 5 or
	 * any negative index gives null.
	 */
	public IMDict getDict(int index) {
		IMDict dict = null;
		int systemDictCount = systemDicts.size();
		int userDictCount = userDicts.size();
		if(index >= 0 && index < systemDictCount) {
			dict = systemDicts.get(index);
		} else {
			index = index - systemDictCount;
			if(index >= 0 && index < userDictCount) {
				dict = userDicts.get(index);
			}
		}
		return dict;
	}
	
	public void setDirty(boolean flag) {
		dirty = flag;
	}
	
	/**
	 * System dictionaries are searched first, so a name present in both lists only affects the
	 * system one. Returns true only when a flag actually changed; an unchanged flag or an unknown
	 * name gives false.
	 */
	public boolean setDictEnabled(String dictName, boolean flag) {
		boolean result = false;
		
		int systemDictCount = systemDicts.size();
		for(int i = 0; i < systemDictCount; i++) {
			if(systemDicts.get(i).dictName.equals(dictName)) {
				if(systemDicts.get(i).enabled != flag) {
					systemDicts.get(i).enabled = flag;
					dirty = true;
				} else {
					return false;
				}
				return true;
			}
		}
		
		int userDictCount = userDicts.size();
		for(int i = 0; i < userDictCount; i++) {
			if(userDicts.get(i).dictName.equals(dictName)) {
				if(userDicts.get(i).enabled != flag) {
					userDicts.get(i).enabled = flag;
					dirty = true;
				} else {
					return false;
				}
				return true;
			}
		}
		return result;
	}
	
	public boolean addDict(String fileName, boolean flag, boolean delabled, int type) {
		IMDict dict = new IMDict(fileName, flag, delabled, type);
		// The name read from the file is the key; an empty name, e.g. from readScelName finding no
		// segment, means nothing is added and false is returned.
		loadDictName(fileName, dict);
		boolean result = false;
		if(!dict.dictName.equals("")) {
			//if system dict or dict exist, just replace them
			int systemDictCount = systemDicts.size();
			for(int i = 0; i < systemDictCount; i++) {
				// A system entry matching by name or by file is replaced by the new object, which
				// inherits its type, delabled and enabled flags.
				if(systemDicts.get(i) != null && (systemDicts.get(i).dictName.equals(dict.dictName) 
						|| systemDicts.get(i).fileName.equals(fileName))) {

					int preType = systemDicts.get(i).type;
					boolean preDeleted = systemDicts.get(i).delabled;
					boolean preEnabled = systemDicts.get(i).enabled;
					
					dict.type = preType;
					dict.delabled = preDeleted;
					dict.enabled = preEnabled;
					
					systemDicts.set(i, dict);
					dirty = true;
					result = true;
					return result;
				}
			}
			
			try {
				int usrDictCount = userDicts.size();
				for(int i = 0; i < usrDictCount; i++) {
					// A user entry with the same name is replaced and true is returned without
					// setting dirty, and a new name is appended. An exception in this block is
					// swallowed and the method still reports success.
					if(userDicts.get(i) != null && userDicts.get(i).dictName.equals(dict.dictName)) {
						userDicts.set(i, dict);
						return true;
					}
				}
				
				userDicts.add(dict);
			} catch (Exception e) {
			}
			dirty = true;
			result = true;
		}
		return result;
	}
	
	public boolean hasUserDict(String dictName) {
		boolean result = false;
		int count = userDicts.size();
		for(int i = 0; i < count; i++) {
			if(userDicts.get(i).dictName.equals(dictName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean loadDictName(String pathName, IMDict dict) {
		boolean result;
		File file = new File(pathName);
		// A missing file gives false and leaves dict.dictName as it was.
		if (file.exists()) {
			dict.dictName = readScelName(pathName);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	private boolean deleteFile(String filePathName) {
		boolean result = false;
		try {
			File file;
			file = new File(filePathName);
			if (file.exists()) {
				// True only when the file existed and was deleted; errors are printed and give
				// false.
				if (file.delete()) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private String readScelName(String scelPath) {
		String result = "";
		char[] name = new char[maxScelChars];
		
		byte[] scelPathBytes = CellDictUtil.DecodeUtils.properPath(scelPath);
		// Zero-filled so that the first 0 after what the engine writes ends the copy below.
		for (int i = 0; i < maxScelChars; i++) {
			name[i] = 0;
		}
		
		IMProxy.GetInstance().getScelInfo(scelPathBytes, name);
		StringBuffer nameBuf = new StringBuffer();
		for (int i = 0; i < maxScelChars; i++) {
			if (name[i] == 0) {
				break;
			}
			nameBuf.append(name[i]);
		}

		// Only the first length-prefixed segment is the name; "" when there is none.
		ArrayList<String> word = splitNames(nameBuf.toString());
		if (word.size() > 0) {
			result = word.get(0);
		}
		return result;
	}

	// 每段以长度字符开头，后跟该长度的文字
	private ArrayList<String> splitNames(String names) {
		ArrayList<String> result = new ArrayList<String>();
		if (names == null || names.length() <= 0)
			return result;
		
		StringBuilder str_char = new StringBuilder(names);
		int len = str_char.length();
		// Each segment is a char holding its length followed by that many chars; e.g. chars 2,
		// 'A', 'B', 1, 'C' give "AB" at i = 0 and "C" at i = 3, and the loop ends at i = 5.
		for (int i = 0; i < len; i += str_char.charAt(i) + 1) {
			if (str_char.charAt(i) == 0) {
				break;
			}

			int start = i + 1;
			int end = i + str_char.charAt(i) + 1;
			// A segment running past the end is dropped along with everything after it.
			if (start >= len || end > len) {
				break;
			}
			
			result.add(str_char.substring(start, end));
		}
		return result;
	}
}
