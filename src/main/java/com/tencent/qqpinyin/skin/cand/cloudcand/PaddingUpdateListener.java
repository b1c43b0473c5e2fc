/*
 * Applies a fixed padding to the panel's selection list on every animation frame: padX on the
 * left, padY on top and bottom and half of padX on the right, for example 14, 10, 7 and 10.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.animation.ValueAnimator;

final class PaddingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int padY;
    final int padX;
    final CandExpPanel panel;

    PaddingUpdateListener(CandExpPanel pannel_, int padX_, int padY_) {
        this.panel = pannel_;
        this.padX = padX_;
        this.padY = padY_;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator arg0) {
        panel.selectionList.setPadding(padX, padY, padX / 2, padY);
    }
}
