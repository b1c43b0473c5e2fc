package com.tencent.qqpinyin.board;

/**
 * Process-wide record of whether the keyboard board is on screen; the skin controller clears it
 * when the input view is hidden.
 */
public class BoardStateManager {
    private static final BoardStateManager INSTANCE = new BoardStateManager();

    private volatile boolean showing;

    private BoardStateManager() {
    }

    public static BoardStateManager getInstance() {
        return INSTANCE;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
