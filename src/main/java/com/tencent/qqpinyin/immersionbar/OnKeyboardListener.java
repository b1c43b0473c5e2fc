package com.tencent.qqpinyin.immersionbar;

/**
 * Told when the soft keyboard opens or closes over a window set up by {@link ImmersionBar}.
 */
public interface OnKeyboardListener {
    /**
     * @param isPopup        whether the keyboard is now shown
     * @param keyboardHeight its height in pixels, 0 when hidden
     */
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
