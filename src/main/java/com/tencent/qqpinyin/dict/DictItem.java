/*
 * Data holder for one downloadable dictionary. CateDictUpdateData fills the name, word count,
 * size, description, version, URL, mLastupdate and id from an l_file entry, and leaves mLastModify
 * and the remaining fields unset.
 */
package com.tencent.qqpinyin.dict;

public class DictItem {
  public String mDictName;
  
  public int mWordNum;
  
  public int mSize;
  
  public String mDescription;
  
  public String mVersion;
  
  public String mFileUrl;
  
  public String mLastModify;
  
  public String mId;

  public String mLastupdate;

  public String mServerId;

  public int mDownloadNum;

  public String mDictAuthor;

  public String mWordSample;

  public String mSaveFilePath;

  public String mImageUrl;

  public String mImageSaveFilePath;

  public int mDownloadState;

  public int mDownloadProgress;

  /** Set while the server holds a newer version than the one downloaded. */
  public boolean mHasNewVersion;

  public boolean mEnabled;
}
