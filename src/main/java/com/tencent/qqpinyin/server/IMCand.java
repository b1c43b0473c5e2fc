/*
 * Holds one candidate list's state: phrase and extend text, the item list, hotspot, hot item id
 * and flags.
 */
package com.tencent.qqpinyin.server;

public class IMCand{
	public long 			mHotspot;                      /* mark of hotspot */
	public IMItemList 	  	mItemList;                      /* list of candidate items */

    public StringBuilder mPhraseBuffer;

    public StringBuilder mExtendBuffer;
	public long				mFlag; /* state flag */

	public IMCand(){
        mPhraseBuffer = new StringBuilder();
        mExtendBuffer = new StringBuilder();
        mItemList = new IMItemList();
		mHotspot = 0;
		mHotItemId = -1;
		mFlag = 0;
	}

	/**
	 * Empties both builders in place rather than replacing them, so any holder of those builders
	 * sees cleared text; mHotItemId returns to -1, as in the constructor.
	 */
	public void Clear(){
        mPhraseBuffer.replace(0,mPhraseBuffer.length(),"");
        mExtendBuffer.replace(0,mExtendBuffer.length(),"");
		mItemList.Clear();
		mHotspot = 0;
		mHotItemId = -1;
		mFlag = 0;
	}

	public long				mHotItemId;
}
