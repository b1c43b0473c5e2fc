package com.tencent.qqpinyin.skinstore.widge.bubbleview;

/**
 * A bubble view's own content padding, without the room kept for the arrow and the shadow.
 */
public interface PaddedBubbleView {

    int getSuperPaddingLeft();

    int getSuperPaddingTop();

    int getSuperPaddingRight();

    int getSuperPaddingBottom();
}
