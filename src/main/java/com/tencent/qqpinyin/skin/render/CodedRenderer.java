/*
 * Keeps a pair of code and weight arrays for a draw element of kind 11 without drawing anything.
 * draw always returns false, the size getters return fixed values, and the state and position
 * setters ignore their arguments.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.SkinBase;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class CodedRenderer extends SkinBase implements DrawElement {
    protected int kind;
    protected SkinComponents source;
    protected int[] codes = null;
    protected float[] weights = null;

    public CodedRenderer(SkinComponents resources) {
        this.source = resources;
        this.kind = 11;
    }

    /**
     * Stores both references as given, so later changes to the caller's arrays show through
     * getCodes and getWeights. The two arrays are not checked against each other.
     */
    public void setData(int[] codes, float[] weights) {
        this.codes = codes;
        this.weights = weights;
    }

    public int[] getCodes() {
        return this.codes;
    }

    public float[] getWeights() {
        return this.weights;
    }

    @Override
    public boolean draw(IQSCanvas ctxt, FloatRect box, Object params) {
        return false;
    }

    @Override
    public int getWidth() {
        return 11;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public void setPosition(float x, float y) {
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CodedRenderer)) {
            return false;
        }
        CodedRenderer o = (CodedRenderer) other;
        // Arrays count as equal only when they are the same objects, so two renderers built from
        // equal but separate arrays are unequal.
        return this.kind != o.kind || this.codes != o.codes || this.weights != o.weights ? false : true;
    }
}
