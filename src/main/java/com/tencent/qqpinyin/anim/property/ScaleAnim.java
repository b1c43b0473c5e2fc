/*
 * Builds scaleX and scaleY property animations whose start and end factors are each picked from
 * their own optional range.
 */
package com.tencent.qqpinyin.anim.property;

import android.animation.PropertyValuesHolder;
import android.view.View;

import com.tencent.qqpinyin.anim.KeyAnimHolder;

import java.util.ArrayList;
import java.util.List;

public class ScaleAnim extends AnimBase {

    private float[] scaleXFrom;
    private float[] scaleXTo;
    private float[] scaleYFrom;
    private float[] scaleYTo;

    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        List<PropertyValuesHolder> values = new ArrayList<>();

        // Each of the four picks is independent, so with two-element ranges X and Y usually get
        // different factors and the scaling is not uniform; a missing range yields a factor of 0.
        float startX = pickValue(scaleXFrom);
        float startY = pickValue(scaleYFrom);
        float endX = pickValue(scaleXTo);
        float endY = pickValue(scaleYTo);

        PropertyValuesHolder scaleXHolder, scaleYHolder;
        scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", startX, endX);
        scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", startY, endY);
        values.add(scaleYHolder);
        values.add(scaleXHolder);

        return values;
    }
}
