/*
 * Picks float values from configured ranges, either fixed or random, for the animation parts that
 * extend it.
 */
package com.tencent.qqpinyin.anim.property;

public abstract class AnimBase {

    public AnimBase() {
    }

    /**
     * Null gives 0, one element gives itself, and otherwise only the first two count, so {0.5,
     * 1.0} yields a value in [0.5, 1.0); an empty array fails on index 0.
     */
    protected float pickValue(float[] range) {
        if (range == null) {
            return 0;
        } else if (range.length == 1) {
            return range[0];
        } else {
            return randomBetween(range[0], range[1]);
        }
    }

    public static float randomBetween(float start, float end) {
        return (float) (Math.random() * (end - start) + start);
    }
}
