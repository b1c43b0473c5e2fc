package com.tencent.qqpinyin.server;

public class IMOption {
	
	public long		mCompMaxLen;			/* max length of composition */
	public long		mFuzzy;					/* fuzzy mode */
	public long		mFlag;					/* option flag */
	public long		mFlagEx;				/* extended option flag */
	public long		mIMScheme;
	public short		mPinyinSplitChar;		/* Simplified code divisor */
	public short		mHanPhraseMaxLen;		/* the max HanPhrase Length, in the session phrase */

	public long	    mRecoRange;                             //handwrite option:scan range
	public long	    mRecoSpeed;                             //handwrite option: reco speed

	public long 	mSPInputType;			        // sp input type, like sp+qp,tsp, etc

	public long		mCommitStyle;			// 决定commit模式
	
	public IMOption() {
		// Composition defaults to at most 64 units and session phrases to 20.
		mCompMaxLen = 64;
		mFuzzy = 0;
		mFlag	= 0;
		mFlagEx	= 0;
		mIMScheme	= 0;
		mPinyinSplitChar = 0;
		mHanPhraseMaxLen = 20;

		mRecoRange = 0;
		mRecoSpeed = 0;
		// 1<<2 | 1<<1 sets bits 1 and 2, giving 6.
		mSPInputType = 1<<2 | 1<<1;
		mCommitStyle = 0;

    }
}
