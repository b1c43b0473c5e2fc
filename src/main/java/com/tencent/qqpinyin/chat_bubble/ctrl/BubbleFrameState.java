/*
 * Holds one sprite's state, which GifBubbleMaker keeps from one GIF frame to the next: its frame
 * image, its position and its alpha. The alpha starts at 255, fully opaque, and position 0,0 means
 * the sprite has not been placed yet.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

public class BubbleFrameState {

    // 位图
    private BubbleRegion frame;
    // 坐标
    private int x;
    private int y;
    // 透明度
    private int alpha = 255;

    public BubbleFrameState(int x, int y, BubbleRegion frame) {
        this.x = x;
        this.y = y;
        this.frame = frame;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public BubbleRegion getFrame() {
        return frame;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
