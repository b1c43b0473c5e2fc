/*
 * Plain holder for one candidate's text, data, extended and phonic strings and its phrase
 * information.
 */
package com.tencent.qqpinyin.server;

public class IMCandItem {

    public String mCandBuffer;
    public String mCandBufferData;

    public String mExtendBuffer;
    public String pPhonicString;

    /*
     * Phrase combination information
     */
    public long mPhraseInfo;

    /**
     * Only mCandBuffer starts null, so toString shows "mCandBuffer=null" until it is set; the
     * other strings start empty.
     */
    public IMCandItem() {
        mCandBuffer = null;
        mCandBufferData  = new String();
        mExtendBuffer = new String();
        pPhonicString = new String();
        mPhraseInfo = 0;
    }

    @Override
    public String toString() {
        return "IMCandItem [mCandBuffer=" + mCandBuffer + ", mCandBufferData=" + mCandBufferData
                + ", mExtendBuffer=" + mExtendBuffer + ", pPhonicString=" + pPhonicString
                + ", mPhraseInfo=" + mPhraseInfo + "]";
    }

}
