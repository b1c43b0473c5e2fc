package com.evrovan.speech.entity;

import java.util.List;

/**
 * A short recognition reply: status 0 no result, 1 partial, 2 final; content holds the candidates,
 * best first.
 */
public class ShortAsrResponse {
    private final int mStatus;
    private final String mMessage;
    private final List<String> mContent;

    public ShortAsrResponse(int status, String message, List<String> content) {
        mStatus = status;
        mMessage = message;
        mContent = content;
    }

    public int getStatus() {
        return mStatus;
    }

    public List<String> getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "status:" + mStatus + ",message:" + mMessage + ",content:" + mContent;
    }
}
