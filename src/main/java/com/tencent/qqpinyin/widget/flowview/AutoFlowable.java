package com.tencent.qqpinyin.widget.flowview;

/**
 * A page holding an auto-flowing banner, told by its container when the banner should move on its
 * own (the page is showing) and when it should stop.
 */
public interface AutoFlowable {

    void onResumeAutoFlow();

    void onPauseAutoFlow();
}
