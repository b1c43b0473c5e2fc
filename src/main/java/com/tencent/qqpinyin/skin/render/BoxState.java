/*
 * Holds a width, a height, a count and a spacing that readFrom copies out of a Gradient node and
 * that the Dimensions getters return. The setters can later overwrite width, height and spacing,
 * but count changes only through readFrom.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class BoxState implements Dimensions {
    private SkinComponents owner;
    private float x;
    private float y;
    private int index;
    private float scale;

    public BoxState(SkinComponents resources) {
        this.owner = resources;
    }

    /**
     * Expects getColors() to return at least two entries. The first two ints become width and
     * height as floats, getEnd() becomes the count and getStart() the spacing.
     */
    public void readFrom(Gradient node) {
        int[] colors = node.getColors();
        this.x = (float) colors[0];
        this.y = (float) colors[1];
        this.index = node.getEnd();
        this.scale = node.getStart();
    }

    @Override
    public float getWidth() {
        return this.x;
    }

    @Override
    public float getHeight() {
        return this.y;
    }

    @Override
    public int getCount() {
        return this.index;
    }

    @Override
    public float getSpacing() {
        return this.scale;
    }

    @Override
    public void setWidth(float width) {
        this.x = width;
    }

    @Override
    public void setHeight(float height) {
        this.y = height;
    }

    @Override
    public void setSpacing(float spacing) {
        this.scale = spacing;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BoxState)) {
            return false;
        }
        BoxState o = (BoxState) other;
        // Fields are compared with primitive !=, so a NaN width makes two otherwise identical
        // states unequal, while 0.0f and -0.0f compare equal.
        return this.index != o.index || this.x != o.x || this.y != o.y || this.scale != o.scale ? false : true;
    }
}
