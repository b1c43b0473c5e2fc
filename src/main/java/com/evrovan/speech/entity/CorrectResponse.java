package com.evrovan.speech.entity;

import java.util.List;

/**
 * A voice correction reply: the recognised command (content), the corrected full text, and the
 * num positions with their modified lengths (pos, nmod). num is negative when nothing was
 * corrected.
 */
public class CorrectResponse {
    private final int mStatus;
    private final String mMessage;
    private final List<String> mContent;
    private final String mText;
    private final int mNum;
    private final List<Integer> mPos;
    private final List<Integer> mNmod;

    public CorrectResponse(int status, String message, List<String> content, String text, int num,
                           List<Integer> pos, List<Integer> nmod) {
        mStatus = status;
        mMessage = message;
        mContent = content;
        mText = text;
        mNum = num;
        mPos = pos;
        mNmod = nmod;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<String> getContent() {
        return mContent;
    }

    public String getText() {
        return mText;
    }

    public int getNum() {
        return mNum;
    }

    public List<Integer> getPos() {
        return mPos;
    }

    public List<Integer> getNmod() {
        return mNmod;
    }
}
