/*
 * Category tree node whose mItemType picks catalog or dictionary; mDictItem and mSubCates are
 * created empty, so neither starts null.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;

public class CategoryDictLog
{
	public int mItemType; // 1为目录类型 2为项目类型
	public String mCateNo;
	public int mCateNumber;
	public String mCateName;
	public CategoryDictItem mDictItem;
	public ArrayList mSubCates;
	
	public CategoryDictLog()
	{
		// Starts at 0, which is neither of the type codes 1 and 2 until a caller sets it.
		mItemType = 0;
		mCateNo = "";
		mCateNumber = 0;
		mCateName = "";
		mDictItem = new CategoryDictItem();
		mSubCates = new ArrayList();
	}
}
