package com.tencent.qqpinyin.server;

/**
 * mLen follows mCommitBuffer only through update and Clear.
 */
public class IMCommit {

	private String mCommitBuffer;	/* commit buffer */
	
	public IMCommit() {
		mCommitBuffer = "";
		mLen = 0;
	}
	
	public void Clear() {
		mCommitBuffer = "";
		mLen = 0;
	}

	/**
	 * Replaces the commit buffer; null is ignored.
	 */
	public void update(String strBuf) {
		// Null keeps both the previous buffer and its length.
		if(strBuf!= null){
			mCommitBuffer = strBuf;
			mLen = mCommitBuffer.length();
		}
	}

	/**
	 * return the commit buffer
	 */
	public String getCommitBuffer(){
		return mCommitBuffer;
	}
	
	/**
	 * return a string of commited buffer
	 */
	public String getCommitBufferData(){
		return mCommitBuffer;
	}

	/**
	 * return the length of buffer
	 */
    public long getLength() {
        return mLen;
    }

	private long mLen;	/* length of commit buffer */
	
}
