/*
 * Contract for the account field storage behind the content provider. Most fields have a get,
 * insert and delete trio, the icon path and login type are only read and updated, and deleteAll
 * clears the record. AccountStoreFactory supplies one lazily created SharedPrefsAccountDataSource
 * shared by all callers.
 */
package com.tencent.qqpinyin.account.provider;

import android.content.Context;

public interface AccountStore {

	String getPassport();

	int insertPassport(String passport);

	int deletePassport();

	String getWords();

	int insertWords(String words);

	int deleteWords();

	String getSpeedUp();

	int insertSpeedUp(String speedup);

	int deleteSpeedUp();

	int insertSogou(String sogou);

	int deleteSogou();

	String getSogou();

	String getQqUser();

	int deleteQqUser();

	int insertQqUser(String qquser);
	
	String getIconPath();
	
	int updateIconPath(String iconPath);
	
	int getLoginType();
	
	int updateLoginType(Integer loginType);
	
	String getOldVersion();
	
	int insertOldVersion(String oldVersion);
	
	int deleteOldVersion();
	
	int getLocalWordsCount();
	
	int insertLocalWords(int localWords);
	
	int deleteLocalWords();
	
	String getExtData();
	
	int insertExtData(String extData);
	
	int deleteExtData();
	
	int deleteAll();

	public static class AccountStoreFactory {

		private static AccountStore instance;
		
		/**
		 * Builds the store once under the class lock; later calls return that same instance and
		 * ignore their own context, so the first caller's context is the one the store keeps.
		 */
		public static AccountStore getInstance(Context context) {
			if (instance == null) {
				synchronized (AccountStoreFactory.class) {
					if (instance == null) {
						instance = new SharedPrefsAccountDataSource(context);
					}
				}
			}
			return instance;
		}
		
	}

	
}
