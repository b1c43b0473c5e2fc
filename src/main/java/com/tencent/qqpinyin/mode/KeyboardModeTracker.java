package com.tencent.qqpinyin.mode;

/**
 * Remembers whether the keyboard on screen is the number keyboard. The candidate controller
 * updates it each time a keyboard is set.
 */
public final class KeyboardModeTracker {
    private static final KeyboardModeTracker INSTANCE = new KeyboardModeTracker();

    private volatile boolean numberMode = false;

    private KeyboardModeTracker() {
    }

    public static KeyboardModeTracker getInstance() {
        return INSTANCE;
    }

    public void setNumberMode(boolean numberMode) {
        this.numberMode = numberMode;
    }

    public boolean isNumberMode() {
        return numberMode;
    }
}
