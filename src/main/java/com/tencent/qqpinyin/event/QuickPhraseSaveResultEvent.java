package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when saving a quick phrase ends, and whether to tell the user in a dialog.
 */
public class QuickPhraseSaveResultEvent {
    public boolean saved;
    public boolean showDialog;
}
