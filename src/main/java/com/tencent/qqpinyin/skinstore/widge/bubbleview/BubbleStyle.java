package com.tencent.qqpinyin.skinstore.widge.bubbleview;

import android.view.View;

/**
 * A view drawn as a bubble: a rounded body with a triangular arrow on one side, an optional shadow
 * and border. Its padding is the content padding; room for the arrow and the shadow is added to it.
 */
public interface BubbleStyle {

    /**
     * The side of the bubble the arrow sticks out of.
     */
    enum ArrowDirection {
        None, Left, Up, Right, Down;

        boolean isVertical() {
            return this == Up || this == Down;
        }
    }

    /**
     * Where the arrow sits along its side: under the centre of the view set with setArrowTo, at
     * the centre of the bubble, or at the delta from the start or end of the side.
     */
    enum ArrowPosPolicy {
        TargetCenter, SelfCenter, SelfBegin, SelfEnd
    }

    void setArrowDirection(ArrowDirection direction);

    void setArrowHeight(float height);

    float getArrowHeight();

    void setArrowWidth(float width);

    float getArrowWidth();

    void setArrowPosPolicy(ArrowPosPolicy policy);

    /**
     * The arrow's distance from the start (SelfBegin) or end (SelfEnd) of its side, or its shift
     * from the centre for the other policies.
     */
    void setArrowPosDelta(float delta);

    void setArrowTo(View target);

    void setFillColor(int color);

    void setCornerRadius(float radius);

    void setBorderWidth(float width);

    /**
     * A shadow blurred over radius pixels, moved down by offsetY, in the given colour. The bubble
     * keeps radius pixels free on each side for it.
     */
    void setShadow(boolean enabled, int radius, int offsetY, int color);

    void setPadding(int left, int top, int right, int bottom);
}
