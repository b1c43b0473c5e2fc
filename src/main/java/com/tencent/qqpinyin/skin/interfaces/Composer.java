/*
 * Contract between the keyboard and the edited text. It exposes the Android InputConnection and
 * InputMethodService, commits or appends text, and tracks the composing range, the cursor and the
 * selection as int positions. It also forwards KeyEvents and sends Enter.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

public interface Composer {
    void reloadInput();
    void setShowing(boolean show);
    void finishComposing();

    void setCursorPosition(int pos);

    int getComposingEnd();

    void setSelectionStart(int start);

    String getTextAt(int pos);

    String getTextBefore(int length);

    void commitText(String text);

    /**
     * Three flag setters share the same index-and-boolean shape (at index, at, at position); which
     * flag each one changes rests with the implementation.
     */
    void setFlagAtIndex(int index, boolean value);

    void setComposing(boolean composing);

    void setComposingEnd(int end);

    void deleteSurrounding();

    void handleKeyEvent(KeyEvent event);

    int getSelectionStart();

    void commitTextWithFlag(String text, boolean flag);

    void setFlagAt(int index, boolean value);

    InputConnection getInputConnection();

    int getCursorPosition();

    void sendEnter();

    boolean isComposing();

    void setFlagAtPosition(int index, boolean value);

    /**
     * Sets both selection ends in one call, alongside the separate start and end setters.
     */
    void setSelection(int start, int end);

    boolean isSelecting();

    boolean isEmpty();

    void appendText(String text);

    void setSelectionEnd(int end);

    void clearComposing();

    InputMethodService getInputService();

    int getCandidateCount();

    boolean isCharAt(int code);

    int getComposingStart();

    int getSelectionEnd();
}
