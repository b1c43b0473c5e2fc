/*
 * Splits a Shape's point list into up to three groups of colour codes and fractional weights, and
 * draws the first group as a gradient. load reads each point's x as a code and its y as a weight.
 * A y of -1, -2 or -3 heads a primary, secondary or tertiary group whose length is that point's x,
 * and with no primary header the whole list becomes the primary group. draw uses only the primary
 * arrays, so load must run first.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.List;

public class GroupedRenderer implements DrawElement {
    public final int primaryMarker;
    public final int secondaryMarker;
    public final int tertiaryMarker;
    protected int kind;
    protected SkinComponents source;
    protected int[] primaryCodes;
    protected float[] primaryWeights;
    protected int[] secondaryCodes;
    protected float[] secondaryWeights;
    protected int[] tertiaryCodes;
    protected float[] tertiaryWeights;
    protected int size;
    /**
     * Set by load and read only by equals.
     */
    private boolean loaded;

    public GroupedRenderer(SkinComponents resources) {
        this.tertiaryCodes = null;
        this.tertiaryWeights = null;
        this.secondaryCodes = null;
        this.secondaryWeights = null;
        this.primaryCodes = null;
        this.primaryWeights = null;
        this.primaryMarker = -1;
        this.secondaryMarker = -2;
        this.tertiaryMarker = -3;
        this.source = resources;
        this.size = 0;
        this.kind = 1;
    }

    public int[] getTertiaryCodes() {
        return this.tertiaryCodes;
    }

    public float[] getTertiaryWeights() {
        return this.tertiaryWeights;
    }

    public int[] getSecondaryCodes() {
        return this.secondaryCodes;
    }

    public float[] getSecondaryWeights() {
        return this.secondaryWeights;
    }

    public int[] getPrimaryCodes() {
        return this.primaryCodes;
    }

    public float[] getPrimaryWeights() {
        return this.primaryWeights;
    }

    /**
     * Needs at least one point, because weights[pridx] is read after the scan. Each group's values
     * start right after its header, and weights are divided by 10000, so a y of 5000 becomes 0.5.
     * Example: points (2,-1), (c1,0), (c2,10000) give primaryCodes {c1,c2} and primaryWeights
     * {0.0,1.0}.
     */
    public void load(Shape params) {
        this.loaded = true;
        List<Shape.Coordinate> points = params.getPoints();
        this.size = points.size();
        int[] codes = new int[this.size];
        int[] weights = new int[this.size];
        int pridx = 0;
        int secidx = 0;
        int tidx = 0;
        for (int i = 0; i < this.size; i++) {
            codes[i] = points.get(i).x;
        }
        // A negative y value (-1, -2, -3) marks the start of a group whose length is held in x.
        for (int i = 0; i < this.size; i++) {
            weights[i] = points.get(i).y;
            if (weights[i] < 0) {
                if (weights[i] == -1 && codes[i] > 0) {
                    this.primaryWeights = new float[codes[i]];
                    this.primaryCodes = new int[codes[i]];
                    // A later -1 header replaces the arrays allocated by an earlier one. pridx
                    // records the header itself and is stepped past it below, while secidx and
                    // tidx already point one past their headers.
                    pridx = i;
                } else if (weights[i] == -2 && codes[i] > 0) {
                    secidx = i + 1;
                    this.secondaryWeights = new float[codes[i]];
                    this.secondaryCodes = new int[codes[i]];
                } else if (weights[i] == -3 && codes[i] > 0) {
                    tidx = i + 1;
                    this.tertiaryWeights = new float[codes[i]];
                    this.tertiaryCodes = new int[codes[i]];
                }
            }
        }
        // pridx is still 0 with a non-negative weight when no primary header was seen, so the
        // primary group spans every point, including any headers of other groups. Otherwise the
        // index steps past the header.
        if (weights[pridx] >= 0) {
            this.primaryWeights = new float[codes.length];
            this.primaryCodes = new int[codes.length];
        } else {
            pridx++;
        }
        if (this.primaryWeights != null) {
            for (int i = 0; i < this.primaryWeights.length; i++) {
                // A header's x must not exceed the number of points after it, or this index runs
                // past the end of the arrays.
                this.primaryWeights[i] = ((float) weights[i + pridx]) / 10000.0f;
                this.primaryCodes[i] = codes[i + pridx];
            }
        }
        if (this.secondaryWeights != null) {
            for (int i = 0; i < this.secondaryWeights.length && secidx > 0; i++) {
                this.secondaryWeights[i] = ((float) weights[i + secidx]) / 10000.0f;
                this.secondaryCodes[i] = codes[i + secidx];
            }
        }
        if (this.tertiaryWeights != null) {
            for (int i = 0; i < tertiaryWeights.length && tidx > 0; i++) {
                tertiaryWeights[i] = ((float) weights[i + tidx]) / 10000.0f;
                tertiaryCodes[i] = codes[i + tidx];
            }
        }
    }

    @Override
    public boolean draw(IQSCanvas ctxt, FloatRect box, Object params) {
        // The interface call always draws the gradient diagonally.
        return draw(ctxt, box, params, true);
    }

    public boolean draw(IQSCanvas ctxt, FloatRect box, Object params, boolean diagonal) {
        // A two-stop gradient whose stops are the same colour is first filled solidly with that
        // colour. The gradient is drawn over it either way.
        if (this.primaryCodes.length == 2 && this.primaryCodes[0] == this.primaryCodes[1]) {
            ctxt.setColor(this.primaryCodes[0]);
            ctxt.fillRect(box);
        }
        ctxt.drawGradientRect(box, primaryCodes, primaryWeights, diagonal);
        return true;
    }

    @Override
    public int getWidth() {
        return 1;
    }

    @Override
    public int getHeight() {
        return -1;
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
        if (!(other instanceof GroupedRenderer)) {
            return false;
        }
        GroupedRenderer o = (GroupedRenderer) other;
        // Arrays are compared by reference, not by content.
        return this.loaded != o.loaded || this.size != o.size || this.kind != o.kind || this.primaryCodes != o.primaryCodes || this.primaryWeights != o.primaryWeights || this.secondaryCodes != o.secondaryCodes || this.secondaryWeights != o.secondaryWeights ? false : true;
    }
}
