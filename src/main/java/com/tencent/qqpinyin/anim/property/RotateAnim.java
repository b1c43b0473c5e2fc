/*
 * Builds one "rotate" property animation whose start and end angles are each picked from an
 * optional range.
 */
package com.tencent.qqpinyin.anim.property;

import android.animation.PropertyValuesHolder;
import android.view.View;

import com.tencent.qqpinyin.anim.KeyAnimHolder;

import java.util.ArrayList;
import java.util.List;

public class RotateAnim extends AnimBase {
    private float[] angleFrom;
    private float[] angleTo;

    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        List<PropertyValuesHolder> values = new ArrayList<>();
        // A missing range picks 0 for that end, so setting only angleTo rotates from 0 to that
        // angle.
        PropertyValuesHolder rotateHolder = PropertyValuesHolder.ofFloat("rotate", pickValue(angleFrom), pickValue(angleTo));
        values.add(rotateHolder);
        return values;
    }
}
