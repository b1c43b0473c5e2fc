package com.evrovan.bu.permission.window;

import android.os.IBinder;

/**
 * The window token of the keyboard while its input view is shown (null otherwise), so that
 * permission dialogs raised without an activity can attach to the keyboard's window.
 */
public class WindowTokenHolder {

    private static final WindowTokenHolder INSTANCE = new WindowTokenHolder();

    private volatile IBinder token;

    private WindowTokenHolder() {
    }

    public static WindowTokenHolder getInstance() {
        return INSTANCE;
    }

    public void setToken(IBinder token) {
        this.token = token;
    }

    public IBinder getWindowToken() {
        return token;
    }
}
