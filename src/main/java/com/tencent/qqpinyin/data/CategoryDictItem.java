/*
 * Plain data holder for one downloadable dictionary entry; the constructor sets every string field
 * to empty and both counts to zero, so none start null.
 */
package com.tencent.qqpinyin.data;

public class CategoryDictItem
{
    public static int   ITEM_TYPE_CATALOG = 1;    
    public static int   ITEM_TYPE_DICT = 2;
    
	public String mId;
	public String mLastupdate;
	public String mDictName;
	public int mSize;
	public int mWordNum;
	public String mLastModify;
	public String mDescription;
	public String mFileUrl;
	public String mVersion;
	
	public CategoryDictItem ()
	{
		mId = "";
		mLastupdate = "";
		mDictName = "";
		mSize = 0;
		mWordNum = 0;
		mLastModify = "";
		mDescription = "";
		mFileUrl = "";
		mVersion = "";
	}
}
