package com.tencent.qqpinyin.server;

/**
 * Header of a dictionary that the engine creates (IMCreateDict): its type, name, update time, the
 * longest phrase and bytes per character, and how many phrases and unigrams it must hold.
 */
public class IMDictInfo {
    public int mDictType;
    public String mUpdateTime;
    public String mDictName;
    public int mPhraseMaxLen;
    public int mPhraseBytes;
    public int mPhraseCapability;
    public int mUnigramBySegCapability;
    public int mUnigramCapability;

    public IMDictInfo() {
        mUpdateTime = "";
        mDictName = "";
    }
}
