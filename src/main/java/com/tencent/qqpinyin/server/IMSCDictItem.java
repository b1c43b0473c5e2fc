package com.tencent.qqpinyin.server;

/**
 * No constructor, so the strings start null and mFixPos starts at 0.
 */
public class IMSCDictItem {
	public String mEncode;
	public String mPhrase;
	public short 	mFixPos;
}
