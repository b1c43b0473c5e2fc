/*
 * Callback contract shared by the timers and dialogs in this package: fire, cancel, reset.
 */
package com.tencent.qqpinyin.input;

public interface Trigger {
    public void onTrigger();
    public void onCancel();
    public void onReset();
}
