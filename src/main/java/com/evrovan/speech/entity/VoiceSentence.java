/*
 * Holds one immutable voice part of a sentence with its ids, time stamp and token; the version
 * code decides whether the part ends its sentence and whether that end was manual.
 */
package com.evrovan.speech.entity;

/**
 * One request-sized part of a sentence. version: 0 a middle part, 1 the sentence start request, 2
 * the last part, 6 the last part of a manually ended sentence.
 */
public class VoiceSentence {
    private final long mSentenceID;
    private final int mPartSeq;
    private final int mVersion;
    private final byte[] mVoiceData;
    private final int mSentenceSeq;
    private final long mTimeStamp;
    private final long mToken;

    public VoiceSentence(long sentenceID, int partSeq, int version, byte[] voiceData, int sentenceSeq,
                         long timeStamp, long token) {
        mSentenceID = sentenceID;
        mPartSeq = partSeq;
        mVersion = version;
        // A null payload becomes an empty array, so getVoiceData() callers and toString() can read
        // its length without a null check.
        mVoiceData = voiceData == null ? new byte[0] : voiceData;
        mSentenceSeq = sentenceSeq;
        mTimeStamp = timeStamp;
        mToken = token;
    }

    public long getSentenceID() {
        return mSentenceID;
    }

    public int getPartSeq() {
        return mPartSeq;
    }

    public byte[] getVoiceData() {
        return mVoiceData;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getToken() {
        return mToken;
    }

    public boolean isSentenceEnd() {
        // Versions 2 and 6 both end a sentence, and isManualEnd() accepts only 6, so every manual
        // end is also a sentence end.
        return mVersion == 2 || mVersion == 6;
    }

    public boolean isManualEnd() {
        return mVersion == 6;
    }

    @Override
    public String toString() {
        return "VoiceSentence{id=" + mSentenceID + ", part=" + mPartSeq + ", version=" + mVersion
                + ", seq=" + mSentenceSeq + ", bytes=" + mVoiceData.length + "}";
    }
}
