/*
 * One step of a property animation: it merges the property holders of whichever offset, alpha,
 * scale and rotate parts are set, then gives the KeyAnimHolder its bitmap path and an optional
 * start position.
 */
package com.tencent.qqpinyin.anim.property;

import android.animation.PropertyValuesHolder;
import android.view.View;

import com.tencent.qqpinyin.anim.KeyAnimHolder;

import java.util.ArrayList;
import java.util.List;

public class AnimStep extends AnimBase {
    private AlphaAnim alphaAnim;
    private ScaleAnim scaleAnim;
    private RotateAnim rotateAnim;
    private int duration;
    private String bitmapPath;

    private OffsetAnim offsetAnim;

    private float[] xRange;
    private float[] yRange;

    /**
     * A position is applied only when both ranges exist; a single range on its own is ignored.
     */
    public boolean hasPosition() {
        return xRange != null && yRange != null;
    }

    public float getX() {
        return pickValue(xRange);
    }

    public float getY() {
        return pickValue(yRange);
    }

    /**
     * A zero or negative duration falls back to 500 ms.
     */
    public int getDuration() {
        return duration <= 0 ? 500 : duration;
    }

    /**
     * The order of the parts sets the order of the list; absent parts add nothing, so a step with
     * no parts yields an empty list.
     */
    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        List<PropertyValuesHolder> values = new ArrayList<>();

        if (offsetAnim != null) {
            values.addAll(offsetAnim.createAnimators(holder, view));
        }

        if (alphaAnim != null) {
            values.addAll(alphaAnim.createAnimators(holder, view));
        }

        if (scaleAnim != null) {
            values.addAll(scaleAnim.createAnimators(holder, view));
        }

        if (rotateAnim != null) {
            values.addAll(rotateAnim.createAnimators(holder, view));
        }

        holder.setBitmap(bitmapPath);
        if (hasPosition()) {
            // Positions are fractions of the view size, e.g. an x of 0.5 on a 1080-pixel-wide view
            // gives 540.
            holder.setX(getX() * view.getWidth());
            holder.setY(getY() * view.getHeight());
        }

        return values;
    }


}
