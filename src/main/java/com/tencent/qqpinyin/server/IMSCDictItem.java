package com.tencent.qqpinyin.server;

/**
 * No constructor, so the strings start null and mFixPos and mKBType start at 0.
 */
public class IMSCDictItem {
	public String mEncode;
	public String mPhrase;
	public short 	mFixPos;
	/** Keyboards the phrase is for: CustomPhraseMgrActivity.SUPPORT_QWERTY | SUPPORT_DIGIT bits. */
	public int		mKBType;
}
