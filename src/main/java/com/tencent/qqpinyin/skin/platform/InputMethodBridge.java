/*
 * Adapts QQPYInputMethodService to the Composer interface, passing most calls straight to the
 * service or to its current InputConnection. A static notify flag, set through setComposing,
 * diverts commits and the left, right, enter and delete keys away from the service: the bridge
 * marks itself changed and notifies its observers with a Pair of an event code and a string. The
 * flag is shared by every instance, and each new bridge resets it to false, so setComposing must
 * run after construction. Several getters return display sizes or other values unrelated to their
 * names.
 */
package com.tencent.qqpinyin.skin.platform;

import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.skin.interfaces.Composer;

import java.util.Observable;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class InputMethodBridge extends Observable implements Composer {
    /**
     * Static, so one bridge's setComposing affects every instance and isNotifying.
     */
    private static boolean notifyEnabled;
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    private static boolean composingFlag = false;
    private QQPYInputMethodService service;

    public InputMethodBridge(QQPYInputMethodService service) {
        this.service = service;
        notifyEnabled = false;
    }

    @Override
    public final void commitTextWithFlag(String text, boolean force) {
        // Null or empty text, or a missing service, is dropped without notifying or committing.
        if(this.service != null && text != null && text.length() != 0) {
            // While notifying, text goes to the observers unless forced
            if(notifyEnabled && !force) {
                this.setChanged();
                this.notifyObservers(Pair.create(Integer.valueOf(1), text));
            } else {
                // Only direct commits, forced ones included, are counted by the pingback log,
                // which receives the text length.
                this.service.commitTextToInput(text, 1);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b48", text.length());
            }
        }

    }

    @Override
    public final void commitText(String text) {
        this.commitTextWithFlag(text, false);
    }

    /**
     * Takes the same path as commitText and is never forced, so observers get the text while
     * notifying.
     */
    public final void commitPlain(String text) {
        this.commitTextWithFlag(text, false);
    }

    @Override
    public final int getSelectionStart() {
        // Returns the screen height in pixels from the service's display metrics.
        return this.service.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public final int getCursorPosition() {
        // Returns the screen width in pixels.
        return this.service.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public final void appendText(String text) {
        this.service.setComposingTextToInput(text, 1);
    }

    @Override
    public final void handleKeyEvent(KeyEvent event) {
        if(this.service != null) {
            this.service.sendKeyEventToInput(event);
        }

    }

    /**
     * Any orientation other than portrait (1), including undefined, yields 131072.
     */
    @Override
    public final int getCandidateCount() {
        // Portrait and landscape map to different flag values
        return this.service.getResources().getConfiguration().orientation == 1 ? 65536 : 131072;
    }

    @Override
    public final void setSelection(int keyCode, int flags) {
        // While notifying, arrow, enter and delete keys go to the observers
        switch(keyCode) {
        // These are Android key codes. Left (21) sends event 4, right (22) sends 5, enter (66)
        // sends 3 and delete (67) sends 2, each with an empty string. Other keys, and every key
        // while not notifying, reach sendKeyCode.
        case 21:
            if(notifyEnabled) {
                this.setChanged();
                this.notifyObservers(Pair.create(Integer.valueOf(4), ""));
                return;
            }
            break;
        case 22:
            if(notifyEnabled) {
                this.setChanged();
                this.notifyObservers(Pair.create(Integer.valueOf(5), ""));
                return;
            }
            break;
        case 66:
            if(notifyEnabled) {
                this.setChanged();
                this.notifyObservers(Pair.create(Integer.valueOf(3), ""));
                return;
            }
            break;
        case 67:
            if(notifyEnabled) {
                this.setChanged();
                this.notifyObservers(Pair.create(Integer.valueOf(2), ""));
                return;
            }
        }

        // A NullPointerException from this call, for example when service is null, is printed and
        // swallowed rather than thrown.
        try {
            this.service.sendKeyCode(keyCode, flags);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void setCursorPosition(int code) {
        this.service.performContextAction(code);
    }

    @Override
    public final void setSelectionStart(int action) {
        // While notifying, actions 0 through 7 reach observers as event 3, the same event as the
        // enter key. Otherwise they fall through to performEditorActionInput, as every other
        // action does.
        switch(action) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            if(notifyEnabled) {
                this.setChanged();
                this.notifyObservers(Pair.create(Integer.valueOf(3), ""));
                return;
            }
        default:
            this.service.performEditorActionInput(action);
        }
    }

    @Override
    public final void setFlagAtIndex(int index, boolean flag) {
        this.service.moveSelectionToStart(index, flag);
    }

    @Override
    public final void setFlagAtPosition(int position, boolean flag) {
        this.service.moveSelectionToEnd(position, flag);
    }

    @Override
    public final void reloadInput() {
        this.service.restoreSelection();
    }

    @Override
    public final void clearComposing() {
        this.service.hideKeyboardWindow();
    }

    @Override
    public final void deleteSurrounding() {
        // Deletes one character after the cursor and none before it.
        this.service.getCurrentInputConnection().deleteSurroundingText(0, 1);
    }

    @Override
    public final void setSelectionEnd(int iconId) {
        this.service.showStatusIcon(iconId);
    }

    @Override
    public final void sendEnter() {
        this.service.ensureCandidatesShown();
    }

    @Override
    public final InputMethodService getInputService() {
        return this.service;
    }

    @Override
    public final boolean isCharAt(int states) {
        // Clears the given meta key states on the current connection and always reports false.
        this.service.getCurrentInputConnection().clearMetaKeyStates(states);
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return this.service.isInputViewShown();
    }

    @Override
    public final void setComposingEnd(int count) {
        this.service.deleteSurroundingInput(count, 0);
    }

    @Override
    public final String getTextAt(int length) {
        // Reads up to length characters before the cursor without styling. A missing connection or
        // a null result gives an empty string.
        if(this.service.getCurrentInputConnection() != null) {
            CharSequence textBeforeCursor = this.service.getCurrentInputConnection().getTextBeforeCursor(length, 0);
            return textBeforeCursor == null?"":textBeforeCursor.toString();
        }
        return "";
    }

    @Override
    public final String getTextBefore(int length) {
        // Despite the name, this reads text after the cursor, with the same empty-string
        // fallbacks.
        if(this.service.getCurrentInputConnection() != null) {
            CharSequence textAfterCursor = this.service.getCurrentInputConnection().getTextAfterCursor(length, 0);
            return textAfterCursor == null?"":textAfterCursor.toString();
        }
        return "";
    }

    @Override
    public final void finishComposing() {
        // Records up to 50 characters before the cursor followed by up to 50 after it, at most 100
        // joined with no separator.
        this.service.recordCommittedText(this.getTextAt(50) + this.getTextBefore(50));
    }

    @Override
    public final void setFlagAt(int keyCode, boolean flag) {
        // True becomes flags 2 and false becomes 0. The key then takes the same
        // observer-or-service path as setSelection.
        byte flags;
        if(flag) {
            flags = 2;
        } else {
            flags = 0;
        }

        this.setSelection(keyCode, flags);
    }

    @Override
    public final int getSelectionEnd() {
        Display display = ((WindowManager)this.service.getSystemService("window")).getDefaultDisplay();
        int size;
        // Portrait (1) gives the display width and any other orientation the height.
        // getComposingEnd returns the other side, so a 1080x2340 portrait display gives 1080 here
        // and 2340 there.
        if(this.service.getResources().getConfiguration().orientation == 1) {
            size = display.getWidth();
        } else {
            size = display.getHeight();
        }

        return size;
    }

    @Override
    public final int getComposingEnd() {
        Display display = ((WindowManager)this.service.getSystemService("window")).getDefaultDisplay();
        int size;
        if(this.service.getResources().getConfiguration().orientation == 1) {
            size = display.getHeight();
        } else {
            size = display.getWidth();
        }

        return size;
    }

    @Override
    public final int getComposingStart() {
        Rect rect = new Rect();
        // Returns the top edge of the input window's visible display frame.
        this.service.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    @Override
    public final InputConnection getInputConnection() {
        return this.service.getCurrentInputConnection();
    }

    @Override
    public final void setComposing(boolean enabled) {
        // Turns observer routing on or off for every bridge instance.
        notifyEnabled = enabled;
    }

    @Override
    public final boolean isComposing() {
        return notifyEnabled;
    }

    /**
     * Static accessor, so code holding no bridge can check the notify flag.
     */
    public static boolean isNotifying() {
        return notifyEnabled;
    }

    @Override
    public final void setShowing(boolean showing) {
        // composingFlag is a separate static flag, independent of notifyEnabled; only this setter
        // changes it and only isSelecting reads it.
        composingFlag = showing;
    }

    @Override
    public final boolean isSelecting() {
        return composingFlag;
    }
}
