package com.tencent.qqpinyin.server;

/*
composition, also called preedition.
preedition is what was displayed under cursor.
preedition is dynamic, change with input and language state. */

public class IMComp {
	
	public String	  mCompBuffer;			/* composition buffer */
    public String  	  mKeyBuffer;			/* key buffer */
    public String   mHistoryBuffer;       /* input history buffer*/
    public long     mHistoryLen;

    public long     	mFlag;              /* state flag */

    public long   		mCaretPos;
    public long			mSelCaret;			/* suspend caret pos */	
    public long			mWidth;				/* preedit width */
    public long			mLen;				/* preedit length */
	public long			mKeyLen;
	public long      	mHanTotal;         /* total Han count */

	public IMComp() {
		mCompBuffer = "";
		mKeyBuffer  = "";
	    mHistoryBuffer = "";
	    mHistoryLen = 0;
		mFlag = 0;

		mCaretPos = 0;
	    mSelCaret = 0;
		mWidth = 0;
		mLen = 0;
		mKeyLen  = 0;
		mHanTotal = 0;

	}
	
	/**
	 * Mirrors the constructor field by field; keep the two in step when adding fields.
	 */
	public void Clear() {
		mCompBuffer = "";
		mKeyBuffer  = "";
	    mHistoryBuffer = "";
	    mHistoryLen = 0;
		mFlag = 0;

		mCaretPos = 0;
	    mSelCaret = 0;
		mWidth = 0;
		mLen = 0;
		mKeyLen  = 0;
		mHanTotal = 0;
	}
	
	/**
	 * mLen becomes the char count of strBuf; a null argument throws at length(). The key, caret
	 * and width fields are not touched.
	 */
	public void updateCompBuffer(String strBuf){
		mCompBuffer  = strBuf;
		mLen = mCompBuffer.length();
	}
	public String getCompBuffer() {
        return mCompBuffer;
    }
}
