/*
 * Handles control messages for a skin host. attach stores the controller and host, clears pending
 * state and always returns true; it must run before handleCtrlMessage, which calls the host's view
 * manager. Only message 3002 does work, walking an array of ScaleEntry objects. For each dirty
 * entry it sets the entry's element as candidate, and for each other entry it hides the keyboard.
 */
package com.tencent.qqpinyin.skin.platform;

import com.tencent.qqpinyin.compose.ScaleManager;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.PendingState;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class PlatformEventDispatcher implements CtrlListener {
    private SkinPlatformController environment;
    private PendingState pendingState;
    private SkinHost listener;

    final boolean attach(SkinPlatformController environment, SkinHost listener) {
        this.environment = environment;
        this.listener = listener;
        pendingState = null;
        return true;
    }

    @Override
    public final int handleCtrlMessage(int what, Object arg, Object inputMode) {
        int i = 0;
        boolean _handled = false;
        switch (what) {
            case 3002:
                // Each entry either sets its element as candidate or hides the keyboard
                ScaleManager.ScaleEntry[] element = (ScaleManager.ScaleEntry[])arg;
                // The count arrives in inputMode as an Integer and must not exceed the array
                // length, or indexing throws.
                int length = ((Integer)inputMode).intValue();
                while (i < length) {
                    if (element[i].dirty)
                        listener.getViewManager().setCandidate(element[i].element);
                    else
                        listener.getViewManager().hideKeyboard();
                    i++;
                }
                _handled = true;
                break;
        }
        // Returns 0 for every message, whether it was 3002 or not.
        return 0;
    }
}
