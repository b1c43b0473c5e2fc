package com.tencent.qqpinyin.util;

import android.view.View;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Fits the docked keyboard to a new screen orientation: what a toolboard or panel set on the input
 * view for the old one (its top padding, the navigation bar colour) is given back, and the input
 * view is laid out again at the new size.
 */
public class OrientationHelper {

    public static void apply(SkinComponents host) {
        BoardLayoutUtil.resetPadding(host);
        SystemBarHelper.resetNavigationBarColor(host);
        if (host != null && host.getAnimator() != null) {
            View inputView = host.getAnimator().getInputView();
            if (inputView != null) {
                inputView.requestLayout();
            }
        }
    }
}
