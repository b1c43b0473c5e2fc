package com.tencent.qqpinyin.anim;

import android.graphics.Canvas;
import android.view.View;

import com.tencent.qqpinyin.anim.property.AnimMarker;

/**
 * An animation loaded from one script file that is played at a touch point over a view and drawn
 * on that view's canvas.
 */
public abstract class AnimView {
    protected final String path;

    public AnimView(String path) {
        this.path = path;
    }

    public abstract AnimMarker play(View view, float x, float y);

    public abstract void draw(Canvas canvas);
}
