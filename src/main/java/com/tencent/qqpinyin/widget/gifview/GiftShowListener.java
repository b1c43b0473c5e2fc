package com.tencent.qqpinyin.widget.gifview;

/**
 * Told when a gift animation has shown all its frames and stopped.
 */
public interface GiftShowListener {

    void onAnimationStop();
}
