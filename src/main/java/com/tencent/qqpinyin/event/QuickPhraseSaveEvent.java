package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when saving a quick phrase ends.
 */
public class QuickPhraseSaveEvent {
    public boolean isSaved;
    public boolean isSuccess;
}
