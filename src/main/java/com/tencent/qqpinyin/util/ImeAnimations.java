package com.tencent.qqpinyin.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The animations of the floating candidate panel: it grows out of, and shrinks back into, the
 * point at centerX on its top edge while fading in or out.
 */
public final class ImeAnimations {

    private static final long DURATION_MS = 200;

    private ImeAnimations() {
    }

    public static Animation getShowAnimation(float centerX) {
        return build(0f, 1f, centerX);
    }

    public static Animation getHideAnimation(float centerX) {
        return build(1f, 0f, centerX);
    }

    private static Animation build(float from, float to, float centerX) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(from, to, from, to,
                Animation.ABSOLUTE, centerX, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(DURATION_MS);
        set.setFillAfter(to == 0f);
        return set;
    }
}
