/*
 * Animates the holder's offsetX and offsetY from a start point to an end point, each coordinate
 * given as a fraction of the view size and picked from an optional range.
 */
package com.tencent.qqpinyin.anim.property;

import android.animation.PropertyValuesHolder;
import android.view.View;

import com.tencent.qqpinyin.anim.KeyAnimHolder;

import java.util.ArrayList;
import java.util.List;

public class OffsetAnim extends AnimBase {

    private float[] startXRange;
    private float[] startYRange;
    private float[] endXRange;
    private float[] endYRange;

    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        List<PropertyValuesHolder> values = new ArrayList<>();

        // Each fraction is multiplied by the view's current width or height and truncated to whole
        // pixels, e.g. 0.25 of 1080 gives 270; a missing range or an unmeasured view gives 0.
        int start_x = (int) (pickValue(startXRange) * view.getWidth());
        int start_y = (int) (pickValue(startYRange) * view.getHeight());
        int end_x = (int) (pickValue(endXRange) * view.getWidth());
        int end_y = (int) (pickValue(endYRange) * view.getHeight());

        PropertyValuesHolder scaleXHolder, scaleYHolder;
        scaleXHolder = PropertyValuesHolder.ofFloat("offsetX", start_x, end_x);
        scaleYHolder = PropertyValuesHolder.ofFloat("offsetY", start_y, end_y);
        values.add(scaleXHolder);
        values.add(scaleYHolder);

        return values;
    }
}
