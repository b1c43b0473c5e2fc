package com.tencent.qqpinyin.util;

import android.view.View;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Moves the keyboard's input view down while a toolboard covers its top, by the top padding the
 * skin asks for, and back when the toolboard goes.
 */
public class BoardLayoutUtil {

    public static void applyPaddingTop(SkinComponents host, int paddingTop) {
        View view = inputView(host);
        if (view != null && view.getPaddingTop() != paddingTop) {
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void resetPadding(SkinComponents host) {
        applyPaddingTop(host, 0);
    }

    private static View inputView(SkinComponents host) {
        if (host == null || host.getAnimator() == null) {
            return null;
        }
        return host.getAnimator().getInputView();
    }
}
