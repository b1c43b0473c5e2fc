/*
 * A pen drawing element holding color, stroke width, style and alpha, loaded from a Shadow record.
 * Other elements look it up by id and hand getStyle, getColor and getStrokeWidth or getAlpha to
 * the canvas. Its own draw applies style, color and stroke width, then draws a line from the
 * rectangle's top-left corner to its bottom-right corner.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.data.api.Shadow;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.SkinBase;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class QSPen extends SkinBase implements DrawElement {
    protected boolean visible;
    protected int color;
    protected int style;
    protected float width;
    protected int alpha;
    protected int type;
    protected SkinComponents context;

    public QSPen(SkinComponents context) {
        this.context = context;
        // type 2 matches getWidth's code, and style defaults to solid (0).
        type = 2;
        color = 0;
        width = 0.0F;
        style = QSPen.QSPenType.QS_PEN_SOLID.value;
    }

    public int getColor() {
        return color;
    }

    public int getStrokeWidth() {
        // Widths under 1, including the default 0, draw as 1 pixel. Other widths truncate, e.g.
        // 2.7 gives 2.
        return width < 1.0F ? 1 : (int) width;
    }

    public int getStyle() {
        return style;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Maps the Shadow's radius, x offset and y offset onto color, width and alpha, in that order.
     */
    public void load(final Shadow style) {
        color = style.getRadius();
        width = style.getOffsetX();
        alpha = style.getOffsetY();
    }

    @Override
    public boolean draw(IQSCanvas canvas, FloatRect dwRect, Object target) {
        canvas.fillColorRect(style, color, getStrokeWidth());
        // Corners are truncated to ints. A rect at (2.6,4.2) of 10x5 draws from (2,4) to (12,9).
        canvas.drawLineBetween(new PixelPoint((int) dwRect.x, (int) dwRect.y), new PixelPoint((int) (dwRect.x + dwRect.width), (int) (dwRect.y + dwRect.height)));

        return true;
    }

    @Override
    public boolean equals(Object o) {
        boolean bRet = false;
        boolean bEqual = true;

        if (this == o)
            return bEqual;
        if (!(o instanceof QSPen))
            return bRet;

        QSPen qsPen = (QSPen) o;
        // alpha and type are not compared.
        if (this.visible != qsPen.visible || this.color != qsPen.color
                || this.style != qsPen.style || this.visible != qsPen.visible
                || this.width != qsPen.width) {
            return bRet;
        }
        return bEqual;
    }

    @Override
    public void setPosition(float dRenderRate, float dOriginRenderRate) {
        // Widths below 1 stay unscaled, so getStrokeWidth's 1-pixel minimum still holds. Larger
        // widths are multiplied by the second factor.
        if (width >= 1.0f) {
            if (dRenderRate > dOriginRenderRate)
                width = width * dOriginRenderRate;
            else
                width = width * dOriginRenderRate;
        }
    }

    /**
     * 取得数据类型
     * @return 返回数据类型
     */
    @Override
    public int getWidth() {
        return 2;
    }

    @Override
    public void setState(int paramInt) {

    }

    @Override
    public int getHeight() {
        return -1;
    }

    protected static enum QSPenType {
        QS_PEN_SOLID(0), QS_PEN_DASH(1), QS_PEN_DOT(2), QS_PEN_DASH_DOT(3), QS_PEN_DOT_DOT_DASH(4);

        public final int value;

        QSPenType(int value) {
            this.value = value;
        }
    }
}
