/*
 * Maps a percentage onto a two-stage ARGB blend: 0 to 50 goes from start to mid, and above 50 goes
 * from mid to end.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.animation.ArgbEvaluator;

public class ColorGradient {
    private int startColor;
    private int midColor;
    private int endColor;

    public ColorGradient(int start, int mid, int end) {
        startColor = start;
        midColor = mid;
        endColor = end;
    }

    public int getInterpolatedColor(int percentage) {
        ArgbEvaluator evaluator = new ArgbEvaluator();
        int result;
        if (percentage <= 50) {
            Object object = evaluator.evaluate((float)percentage * 1.0F / 50.0F, startColor, midColor);
            result = (Integer)object;
        } else {
            // Rescales the upper half to a 0-1 fraction. For example, 75 gives (75-50)/50 = 0.5,
            // halfway between mid and end.
            Object object = evaluator.evaluate(((float)percentage - 50.0F) * 1.0F / 50.0F, midColor, endColor);
            result = (Integer)object;
        }
        return result;
    }
}
