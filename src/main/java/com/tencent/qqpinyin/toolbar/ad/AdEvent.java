/*
 * Event object holding one success flag, fixed at construction and posted on EventBus.
 */
package com.tencent.qqpinyin.toolbar.ad;

public class AdEvent {
    private boolean success = false;

    public boolean getSuccess(){
        return this.success;
    }

    public AdEvent(boolean success) {
        this.success = success;
    }
}
