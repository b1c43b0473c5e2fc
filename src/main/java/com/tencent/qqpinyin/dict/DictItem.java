package com.tencent.qqpinyin.dict;

/**
 * Attributes of one dictionary, as read from an l_file element.
 */
class DictItem {
  public String mDictName;
  
  public int mWordNum;
  
  public int mSize;
  
  public String mDescription;
  
  public String mVersion;
  
  public String mFileUrl;
  
  public String mLastModify;
  
  public String mId;

  public String mLastupdate;
}
