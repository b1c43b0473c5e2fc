/*
 * Loads the device's contacts into static state shared by the whole class. readAllContact fills
 * wordList with the entries that have a non-empty key and sizes addResults to match. After that,
 * items can be read by index and a result stored per contact. getContactItem and setAddResult do
 * not check for null, so they need readAllContact to have run first.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.plugin.contacts.ContactInfoItem;
import com.tencent.qqpinyin.plugin.contacts.ContactUtil;

import java.util.ArrayList;
import java.util.List;

public class QContact {
	/**
	 * Holds only the contacts with a non-empty info key, in source order, and its indexes line up
	 * with addResults.
	 */
	public static ArrayList wordList;
	/**
	 * Counts every contact returned, including the ones later filtered out, so it can exceed
	 * wordList.size().
	 */
	private static int contactTotal;
	public static int[] addResults;

	private static Handler handler;
	private static int[] wordNums = null;
	
	public final static int maxPhraseLen = 8;

	public static ContactInfoItem getContactItem(int index) {
		if (index >= 0 && index < wordList.size()) {
			return (ContactInfoItem) wordList.get(index);
		} else {
			return null;
		}
	}

	public static int getContactTotal() {
		if (wordList == null) {
			return 0;
		}
		return wordList.size();
	}
	/**
	 * Returns the array allocated by the last readAllContact, zero-filled with maxPhraseLen
	 * entries, or null before any read.
	 */
	public static int[] getWordsNum(){
		return wordNums;
	}
	
	/**
	 * Returns the number of kept contacts, or -1 when the source list is null or any exception
	 * occurs. Each successful call replaces wordList, wordNums and addResults.
	 */
	public static int readAllContact(Context context, Handler hdl) {

		try {
			List contactInfo = ContactUtil.getContactsNameMap(context);
			if (contactInfo == null) {
				return -1;
			}
			contactTotal = contactInfo.size();
			wordList = new ArrayList(contactTotal);
			wordNums = new int[maxPhraseLen];
			for (int i = 0; i < contactTotal; i++) {
				ContactInfoItem info = (ContactInfoItem)contactInfo.get(i);
				String infoKey = info.getInfoKey();
				if(infoKey != null && infoKey.length() > 0){
					wordList.add(info);
				}
			}
			addResults = new int[wordList.size()];
			return wordList.size();
		} catch (Exception e) {

			return -1;
		}
	}

	/**
	 * Out-of-range indexes are ignored silently.
	 */
	public static void setAddResult(int index, int res) {
		if (index >= 0 && index < addResults.length) {
			addResults[index] = res;
		}
	}

}
