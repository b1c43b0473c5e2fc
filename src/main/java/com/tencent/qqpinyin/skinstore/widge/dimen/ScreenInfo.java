package com.tencent.qqpinyin.skinstore.widge.dimen;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen size that layouts are scaled to, against the 1080x1920 design. Sizes are kept in
 * portrait terms (width the shorter side) and read from the system display until a screen is
 * applied with a context. A fold device applies the folded screen or the default (unfolded) one
 * when its state changes.
 */
public class ScreenInfo {

    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    private static final ScreenInfo INSTANCE = new ScreenInfo();

    private final Screen defaultScreen = new Screen(false);
    private final Screen foldScreen = new Screen(true);
    private Screen current;
    private int screenWidth;
    private int screenHeight;

    public static ScreenInfo getInstance() {
        return INSTANCE;
    }

    /**
     * One way of laying out: the default screen, or the folded screen of a fold device. Applying
     * it reads the display of the given context.
     */
    public class Screen {
        private final boolean folded;

        Screen(boolean folded) {
            this.folded = folded;
        }

        public boolean isFolded() {
            return folded;
        }

        public void apply(Context context) {
            Resources res = context != null ? context.getResources() : Resources.getSystem();
            measure(res.getDisplayMetrics());
            current = this;
        }
    }

    private synchronized void measure(DisplayMetrics dm) {
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }

    private void ensureMeasured() {
        if (screenWidth <= 0 || screenHeight <= 0) {
            measure(Resources.getSystem().getDisplayMetrics());
        }
    }

    public int getScreenWidth() {
        ensureMeasured();
        return screenWidth;
    }

    public int getScreenHeight() {
        ensureMeasured();
        return screenHeight;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public int getDesignWidth() {
        return DESIGN_WIDTH;
    }

    public int getDesignHeight() {
        return DESIGN_HEIGHT;
    }

    public Screen getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * The screen applied last, or the default one before any was applied.
     */
    public Screen getStyle() {
        return current != null ? current : defaultScreen;
    }

    public void applyFoldScreen(Context context) {
        foldScreen.apply(context);
    }

    public void adaptFolded(Context context) {
        foldScreen.apply(context);
    }

    /**
     * Re-reads the display of the context for the default screen, after a rotation or an unfold.
     */
    public void updatePortrait(Context context) {
        defaultScreen.apply(context);
    }

    public void adapt(Context context) {
        defaultScreen.apply(context);
    }

    /**
     * Forgets the measured size and the applied screen; the size is read again on next use.
     */
    public synchronized ScreenInfo reset() {
        screenWidth = 0;
        screenHeight = 0;
        current = null;
        return this;
    }
}
