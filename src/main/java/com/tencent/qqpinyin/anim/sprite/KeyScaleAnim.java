/*
 * Computes a scale animation for a bitmap of known base size: load reads an extra width and
 * height, a scale factor and a hold time from a config section into start and end sizes, and
 * createAnimators turns those sizes into scaleX and scaleY keyframes relative to the base size.
 * The change runs over the first holdTime milliseconds of totalDuration, and the end value is held
 * after that. load must run before createAnimators; a section without a scale disables the part,
 * which then adds no holders.
 */
package com.tencent.qqpinyin.anim.sprite;

import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.tencent.qqpinyin.anim.KeyAnimHolder;
import com.tencent.qqpinyin.anim.KeyframeFactory;

import java.util.ArrayList;
import java.util.List;

public class KeyScaleAnim extends SpriteBase {
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private int holdTime;
    private boolean enabled = true;
    private int baseWidth;
    private int baseHeight;
    private int totalDuration;

    public KeyScaleAnim(int baseW, int baseH, int totalDuration) {
        this.baseWidth = baseW;
        this.baseHeight = baseH;
        this.totalDuration = totalDuration;
    }

    @Override
    public void load(SoundConfig.SoundConfigSection config) {
        if (config.scale == null) {
            enabled = false;
            return;
        }

        int left = pickInt(config.extraWidth);
        int top = pickInt(config.extraHeight);
        holdTime = (int) (pickFloat(config.scaleTime) * 1000);

        float scale = pickFloat(config.scale);
        startX = baseWidth + left;
        startY = baseHeight + top;
        if (scale > 1.0f) {
            endX = startX + left * (scale - 1.0f);
            endY = startY + top * (scale - 1.0f);
        } else if (scale < 1.0f) {
            startX = baseWidth;
            startY = baseHeight;
            endX = startX - left * (1.0f - scale);
            endY = startY - top * (1.0f - scale);
        } else {
            endX = startX;
            endY = startY;
        }
    }

    @Override
    public List<PropertyValuesHolder> createAnimators(KeyAnimHolder holder, View view) {
        ArrayList<PropertyValuesHolder> values = new ArrayList<>();
        if (!enabled) {
            return values;
        }

        // 处理缩放幅度
        int w = baseWidth;
        int h = baseHeight;
        float sX = startX;
        float sY = startY;
        // Sizes become factors of the base size, e.g. 120 over a base of 100 gives 1.2, so the
        // base width and height must be nonzero.
        float eX = endX / w;
        float eY = endY / h;
        sX /= w;
        sY /= h;

        // The middle keyframe sits at holdTime/totalDuration, e.g. 200 of 1000 gives 0.2, so the
        // scale reaches its end at 20% and stays there; totalDuration must be positive.
        float[] fractions = new float[] { 0, holdTime / (float) totalDuration, 1 };
        float[] scaleX = new float[] { sX, eX, eX };
        float[] scaleY = new float[] { sY, eY, eY };


        PropertyValuesHolder scaleXHolder, scaleYHolder;
        scaleYHolder = PropertyValuesHolder.ofKeyframe("scaleY",
                KeyframeFactory.createKeyframes(fractions, scaleY, new DecelerateInterpolator()));
        values.add(scaleYHolder);

        scaleXHolder = PropertyValuesHolder.ofKeyframe("scaleX",
                KeyframeFactory.createKeyframes(fractions, scaleX, new DecelerateInterpolator()));
        values.add(scaleXHolder);


        return values;
    }
}
