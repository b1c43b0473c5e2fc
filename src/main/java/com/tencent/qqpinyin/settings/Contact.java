/*
 * Loads phone contact names so they can be imported as phrases. Initialize opens a cursor over the
 * contacts provider and returns its row count. ReadAllContact then walks that cursor, keeps names
 * of 1 to 8 characters, and counts the kept names by length. Callers read names by index and
 * record a result per name with SetAddResult. All state is static and shared, and progress goes to
 * the optional Handler as messages with arg1 -1 while scanning and -2 when a result is recorded.
 */
package com.tencent.qqpinyin.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;

public class Contact
{
	
	private static final int maxPhraseLen = 8;
	
	public static String[] words = null;
	public static int[] addResults = null;
	
	private static Context mContext = null;	
	private static Handler handler = null;
	
	private static ContentResolver resolver = null;
	private static Cursor cursor = null;
	private static int contactTotal = 0;
	private static int nameIndex = 0;
	/**
	 * Histogram indexed by length minus one: a trimmed name of 3 characters adds one to slot 2.
	 */
	private static int[] wordNums = new int[maxPhraseLen];

	public static int Initialize(Context context, Handler msgHandler)
	{
		mContext = context;
		resolver = mContext.getContentResolver();
		cursor = resolver.query(Contacts.People.CONTENT_URI, null, null, null, null);
		handler = msgHandler;
		contactTotal = cursor.getCount();
		return contactTotal;
	}
	
	public static boolean ReadAllContact()
	{
		
		// Arrays are sized by the row count from Initialize, which must have run first; skipped
		// rows leave trailing null slots, and contactTotal is cut down to the kept count at the
		// end.
		words = new String[contactTotal];
		addResults = new int[contactTotal];
		wordNums = new int[maxPhraseLen];
		nameIndex = cursor.getColumnIndexOrThrow("name");
		cursor.moveToFirst();
		int i = 0;
		Bundle bundle = null;
		Message msg = null;
		while (!cursor.isAfterLast())
		{
			/* 只收录长度在 1..maxPhraseLen 之间的联系人姓名 */
			if (cursor.getString(nameIndex) != null && cursor.getString(nameIndex).trim().length() <= maxPhraseLen
					&& cursor.getString(nameIndex).trim().length() > 0)
			{
				words[i] = cursor.getString(nameIndex).trim();
				wordNums[words[i].length()-1]++;
				
				i++;
			}
			
			if (handler != null)
			{
				bundle = new Bundle();
				// index is the number of names kept so far, not the cursor position.
				bundle.putInt("index", i);
				msg = new Message();
				msg.arg1 = -1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			cursor.moveToNext();
		}
		contactTotal = i;
		return true;
	}	
	
	public static boolean IsChinese(String value)
	{
		byte[] values = value.getBytes();
        // True only when the default charset encodes the string in exactly two bytes per
        // character.
        return value.length() * 2 == values.length;
	}
	
	public static int GetContactTotal()
	{
		return contactTotal;
	}
	
	public static String GetContactItem(int nIndex)
	{
		String name = "";
		if (nIndex < contactTotal)
		{
			name = words[nIndex];
		}
		return name;
	}
	
	public static void SetAddResult(int nIndex, int value)
	{
		if (nIndex >= 0 && nIndex < contactTotal)
		{
			addResults[nIndex] = value;
			
			if (handler != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("name", words[nIndex]);
				Message msg = new Message();
				msg.arg1 = -2;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
		}
	}
	
	public static int GetMaxPhraseLen()
	{
		return maxPhraseLen;
	}
	
	public static int[] GetWordsNum()
	{
		return wordNums;
	}
}
