package com.tencent.qqpinyin.skin.core;

/**
 * The current skin's header metrics as SkinPlatformController copies them from the skin's
 * SkinHead when a skin is applied, and reads them back to scale the keyboard. All sizes are in
 * the skin's design pixels.
 */
public final class SkinMetrics {
    public int layers;
    /**
     * Cleared whenever a new skin is applied.
     */
    public Object pendingA;
    public Object pendingB;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int gap;
    public final Dimensions dimensions = new Dimensions();

    /**
     * Keyboard sizes of the skin: the whole width and height, the row metrics and the insets.
     */
    public static final class Dimensions {
        public int width;
        public int height;
        public int keyRowHeight;
        public int keyRowGap;
        public int keyboardInsetA;
        public int keyboardInsetB;
        public int keyboardInsetC;
        public int keyboardInsetD;
        public int keyboardInsetE;
        public int topInset;
        public int bottomInset;
        public int sideInset;
        public int bodyHeight;
    }
}
