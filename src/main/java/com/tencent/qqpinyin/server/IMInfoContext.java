/*
 * Holds the input engine's mode and state values; the constructor delegates to Clear.
 */
package com.tencent.qqpinyin.server;

public class IMInfoContext {
	public short    mStateId;
	public short    mInputMethodId;
	public short	mEnCapMode;
	public short	mEnTempCapMode;
	public long  	 mCandMode;             /* cand_mode */
	public long      mFlag;                 /* info_flag */
	public long      mHWCommond;            /* handwrite commond flag */
	public short	mTempMode;				/*临时模式*/
	public int		mTempPosition;			/*暂时的位置*/
	public short	mBigramEditLen;		/*联想部分被修改的键码长度*/
	
	public IMInfoContext(){
		Clear();
	}
	
	/**
	 * mHWCommond, mTempMode and mBigramEditLen are not reset here and keep their values; they are
	 * 0 only after construction.
	 */
	public void Clear(){
		mStateId        	= 0;
		mInputMethodId  	= 0;
		mEnCapMode			= 0;
		mEnTempCapMode 		= 0;
		mCandMode           = 0;

		mFlag = 0;
		mTempPosition	=-1;
	}
	
	
}
