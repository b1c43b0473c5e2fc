/*
 * Saves the user dictionary of the given ImeSetup, then calls its terminateSymbols, in that order.
 */
package com.tencent.qqpinyin.task;

import com.tencent.qqpinyin.data.ImeSetup;

public class DataFlushTask implements Runnable {

	private ImeSetup store;
	private String key;
	
	public DataFlushTask(ImeSetup store, String key){
		this.store = store;
		this.key = key;
	}
	
	@Override
	public void run() {
		store.saveUserDict();
        store.terminateSymbols();
	}

}
