/*
 * Tree node: either a catalogue with mSubCates, or a leaf whose mDictItem describes one
 * dictionary.
 */
package com.tencent.qqpinyin.dict;

import java.util.ArrayList;

public class DictCatalog {
  public int mItemType;
  
  public String mCateNo;

  public String mCateName;
  
  public int mCateNumber;
  
  public ArrayList mSubCates;
  
  public DictItem mDictItem;
}
