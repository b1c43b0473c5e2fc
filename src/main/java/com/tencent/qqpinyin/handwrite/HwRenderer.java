/*
 * An abstract contract for handwriting renderers: callers set a brush, size, ink alpha and effect
 * switch, feed touch points, and ask the renderer to paint onto a view canvas.
 */
package com.tencent.qqpinyin.handwrite;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.qqpinyin.handwrite.brush.BrushEffect;

public abstract class HwRenderer {
    /**
     * 写画笔
     */
    public abstract void setBrush(BrushEffect brushTip);

    /**
     * 绘制
     */
    public abstract void draw(Canvas canvas);

    /**
     * 设置透明度
     */
    public abstract void setInkAlpha(int alpha);

    /**
     * 添加点
     */
    public abstract void addTouchPoint(int x, int y, int action);

    /**
     * 是否有笔画
     */
    public abstract boolean hasStrokes();

    /**
     * 重新设定尺寸
     */
    public abstract void resize(Rect rect);

    /**
     * 起收笔效果是否打开
     */
    public abstract void setEffectEnabled(boolean enabled);

    /**
     * 更新画笔
     */
    public abstract void updateColorFilter();
}
