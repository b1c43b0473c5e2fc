package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.view.View;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Questions about the keyboard's action bar asked from outside it.
 */
public class ActionBarHelper {

    /** True while the action bar shows one of its panels. */
    public static boolean isShowing(SkinComponents host) {
        if (host == null || host.getAnimator() == null) {
            return false;
        }
        View view = host.getAnimator().getActionBarView();
        return view instanceof KeyboardActionbarViewGroup
                && ((KeyboardActionbarViewGroup) view).isPanelShowing();
    }
}
