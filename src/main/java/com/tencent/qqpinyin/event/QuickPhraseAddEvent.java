package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus with the id of the quick phrase type it concerns.
 */
public class QuickPhraseAddEvent {
    private String typeId;

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
