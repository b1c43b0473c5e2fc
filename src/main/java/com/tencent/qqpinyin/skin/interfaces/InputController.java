/*
 * Contract the skin uses to push text, keys, selections and editor actions into the host editor,
 * and to read screen size, orientation, the window top and the lock, translator and prediction
 * flags. DefaultInputController implements it on top of the input method service. Text can arrive
 * whole, as composing text, as a single code or as a candidate word.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.tencent.qqpinyin.QQPYInputMethodService;

public interface InputController {
    void commitCode(int unicodeChar);

    void commitText(CharSequence text, int newCursorPosition);

    void setFullScreenMode(boolean isFullScreen);

    void handleBackspace();

    boolean isInputViewShown();

    void commitWord(String candidateText, boolean forceNoAnimation);

    void sendKeyAction(int keyEventCode, int metaState, int flags);

    void sendKeyDirect(int keyCode, boolean decorateKey);

    void sendKeyEvent(KeyEvent keyEvent);

    void sendKeyToIme(int keyCode, boolean decorateKey);

    void sendKeyWithShift(int keyCode, boolean decorateKey);

    void sendFunctionKey(int functionCode);

    void showInputView();

    void commitString(String candidateString);

    int getDisplayHeight();

    int getDisplayWidth();

    int getOrientationMode();

    void setInputLocked(boolean lock);

    boolean isInputLocked();

    boolean isTranslatorEnabled();

    void finishComposing();

    void setTranslatorEnabled(boolean translatorEnabled);

    void setPredictionOn(boolean byPassword);

    boolean isPredictionOn();

    void sendSelection(int leftCount, int rightCount);

    void commitSurroundingText();

    /**
     * DefaultInputController always returns false here, whatever the connection did.
     */
    boolean clearMetaStates(int i);

    int getLongSide();

    int getShortSide();

    int getWindowTop();

    InputConnection getInputConnection();

    void hideInputView();

    /**
     * DefaultInputController returns an empty string, never null, when there is no connection or
     * no text.
     */
    String getTextBeforeCursorOrEmpty(int length);

    String getTextAfterCursorOrEmpty(int length);

    QQPYInputMethodService getInputService();
}
