package com.tencent.qqpinyin.anim;

/**
 * Posted on the EventBus on a key press that should play the key animation at (x, y), in the
 * input view's coordinates.
 */
public class KeyAnimEvent {
    private final float x;
    private final float y;

    public KeyAnimEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
