/*
 * Saves one part of a UserDict chosen by a type tag. "CN" saves the Chinese and special-candidate
 * dictionaries, "EN", "SYM", "EMAIL" and "URL" each save one dictionary, and any other tag saves
 * nothing.
 */
package com.tencent.qqpinyin.task;

import com.tencent.qqpinyin.data.UserDict;

public class SaveUserDict  implements Runnable{
	
	private UserDict mUserDict;
	private String type;
	
	public SaveUserDict(UserDict userDict,String type){
		this.mUserDict=userDict;
		this.type=type;
	}

	@Override
	public void run() {
		if(type=="CN"){
			mUserDict.saveCNDict();
			mUserDict.saveSpecCandUserDict();
		}
		if(type=="EN"){
			mUserDict.saveENDict();
		}
		if(type=="SYM"){
			mUserDict.saveSymbolFreqDict();
		}
		if(type=="EMAIL"){
			mUserDict.saveENEmailDict();	
		}
		if(type=="URL"){
			mUserDict.saveENUrlDict();
		}
		
	}
}
