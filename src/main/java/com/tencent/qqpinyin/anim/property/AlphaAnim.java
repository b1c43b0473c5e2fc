/*
 * Builds one alpha property animation whose start and end opacity are each picked from an optional
 * configured range.
 */
package com.tencent.qqpinyin.anim.property;

import android.animation.PropertyValuesHolder;
import android.view.View;

import com.tencent.qqpinyin.anim.KeyAnimHolder;

import java.util.ArrayList;
import java.util.List;

public class AlphaAnim extends AnimBase {
    private float[] startRange;
    private float[] endRange;


    /**
     * Returns a one-element list so the caller can merge it with the holders of other parts; the
     * holder and view arguments are not read here.
     */
    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        float s = pickValue(startRange);
        float e = pickValue(endRange);
        PropertyValuesHolder animator = PropertyValuesHolder.ofFloat("alpha", s, e);

        List<PropertyValuesHolder> list = new ArrayList<>();
        list.add(animator);
        return list;
    }
}
