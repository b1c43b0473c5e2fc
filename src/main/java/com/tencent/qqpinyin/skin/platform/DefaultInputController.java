/*
 * Routes text, keys, deletions and editor actions from the skin to the input method service. When
 * the input is locked, or the translator is on and open, it notifies its Observable observers
 * instead, with a Pair of an int code and a string, and leaves the editor alone. The lock,
 * translator and prediction flags are static, so every instance and the static getters share them.
 * Each redirect calls setChanged before notifyObservers, because java.util.Observable drops the
 * notification otherwise.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.translator.EditTextSpanHelper;
import com.tencent.qqpinyin.translator.TranslateManager;

import java.util.Observable;

public class DefaultInputController extends Observable implements InputController {

    private QQPYInputMethodService inputService;
    /**
     * Static, and the constructor resets it to false, so creating an instance unlocks input for
     * instances that already exist.
     */
    private static boolean inputLocked;
    /**
     * Loaded from SettingsManager in the constructor and kept in step with it by
     * setTranslatorEnabled.
     */
    private static boolean translatorEnabled;
    /**
     * The constructor leaves this alone, so it keeps the last value any instance set and starts
     * false.
     */
    private static boolean predictionOn;

    private static int lastWidth = -1;
    private static int lastHeight = -1;

    public DefaultInputController(QQPYInputMethodService inputService) {
        this.inputService = inputService;
        inputLocked = false;
        translatorEnabled = SettingsManager.getInstance().isTranslatorEnabled();
    }

    /**
     * Commits the text straight to the service when the input is unlocked and the translator is
     * off, closed or disabled, or whenever bLastForce is true. Otherwise observers receive it
     * under code 1. With input locked and bLastForce false, the text goes to observers; with
     * bLastForce true it is committed even while locked. A null service, or null or empty text,
     * does nothing. Only the direct path logs the "b48" pingback, with the text length.
     */
    @Override
    public void commitWord(
            String candidateText,
            boolean bLastForce
    ) {
        if (inputService == null) return;
        if (candidateText == null || candidateText.length() == 0) return;

        if ((!inputLocked && (!translatorEnabled ||
                             !TranslateManager.getInstance().isOpen() ||
                             !TranslateManager.getInstance().isEnabled())) ||
                             bLastForce
        ) {
            inputService.commitTextToInput(candidateText, 1);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b48", candidateText.length());
        }
        else
        {
            this.setChanged();
            this.notifyObservers(Pair.create(1, candidateText));
        }
    }

    @Override
    public void commitString(String candidateString) {
        // Never forces, so commitWord's lock and translator checks decide the route.
        this.commitWord(candidateString, false);
    }

    public void commitPlainString(String s) {
        this.commitString(s);
    }

    @Override
    public int getDisplayHeight() {
        int[] displaySize = ScreenAspectChecker.getScreenSize(this.inputService, false);
        return displaySize[1];
    }

    @Override
    public int getDisplayWidth() {
        int[] displaySize = ScreenAspectChecker.getScreenSize(this.inputService, false);
        return displaySize[0];
    }

    /**
     * Unlike commitWord, this sets composing text instead of committing it. Its redirect test also
     * skips TranslateManager.isEnabled: the text goes to observers under code 1 when the input is
     * locked, or when the translator is on and open.
     */
    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        if (inputLocked || (translatorEnabled && TranslateManager.getInstance().isOpen())) {
            this.setChanged();
            this.notifyObservers(Pair.create(1, text));
            return;
        }

        this.inputService.setComposingTextToInput(text, newCursorPosition);
    }

    /**
     * With the translator on and open, composing spans are cleared in the translator's own edit
     * text, and the host editor is not touched.
     */
    @Override
    public void finishComposing() {
        if (isTranslatorActive() && TranslateManager.getInstance().isOpen()) {
            EditTextSpanHelper.clearComposing(TranslateManager.getInstance().getEditText());
        }
        else if (inputService != null) {
            inputService.getCurrentInputConnection().finishComposingText();
        }
    }

    @Override
    public void sendKeyEvent(KeyEvent keyEvent) {
        if (this.inputService != null) {
            this.inputService.sendKeyEventToInput(keyEvent);
        }
    }

    /**
     * Returns 65536 for portrait and 131072 for every other orientation value, including landscape
     * and undefined.
     */
    @Override
    public int getOrientationMode() {
        if (inputService.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            return 65536;
        } else {
            return 131072;
        }
    }

    /**
     * Codes 66, 67, 21 and 22 are tested against the lock and translator first, and a redirected
     * key never reaches the service. Every other code, and any of these four that is not
     * redirected, goes to sendKeyCodeEvent.
     */
    @Override
    public void sendKeyAction(int keyEventCode, int metaState, int flags) {
        switch (keyEventCode) {
            // Code 66 goes to observers as code 3 when the input is locked, or when the translator
            // is on and open; otherwise break sends it to the service.
            case 66:
                if (!inputLocked &&
                        (!translatorEnabled || !TranslateManager.getInstance().isOpen())
                ) {
                    break;
                }

                this.setChanged();
                this.notifyObservers(Pair.create(3, ""));
                return;

            // A lock always redirects code 67. Under the translator it redirects only while the
            // translator's edit text is non-empty, so with empty translator text the key goes to
            // the host editor.
            case 67:
                if (inputLocked ||
                        (translatorEnabled && TranslateManager.getInstance().isOpen() &&
                        TranslateManager.getInstance().getEditText().length() > 0)
                ) {
                    this.setChanged();
                    this.notifyObservers(Pair.create(2, ""));
                    return;
                }
                break;

            case 21:
                if (inputLocked ||
                        (translatorEnabled && TranslateManager.getInstance().isOpen())
                ) {
                    this.setChanged();
                    this.notifyObservers(Pair.create(4, ""));
                    return;
                }
                break;

            case 22:
                if (inputLocked ||
                        (translatorEnabled && TranslateManager.getInstance().isOpen())) {
                    this.setChanged();
                    this.notifyObservers(Pair.create(5, ""));
                    return;
                }
                break;
        }

        // A NullPointerException from the service call is printed and swallowed, so callers never
        // see it.
        try {
            this.inputService.sendKeyCodeEvent(keyEventCode, metaState, flags);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void commitCode(int unicodeChar) {
        this.inputService.performContextAction(unicodeChar);
    }

    /**
     * Function codes 0 to 7 go to observers as code 3 when the input is locked or the translator
     * is on and open. Any other code, or any code when neither holds, reaches
     * performEditorActionInput. The switch has no default branch, so unmatched codes fall straight
     * through to the service call.
     */
    @Override
    public void sendFunctionKey(int functionCode) {
        switch (functionCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (inputLocked ||
                        (translatorEnabled && TranslateManager.getInstance().isOpen())
                ) {
                    this.setChanged();
                    this.notifyObservers(Pair.create(3, ""));
                    return;
                }
        }

        this.inputService.performEditorActionInput(functionCode);
    }

    /**
     * This method and the three after it pass straight to the service, with no lock or translator
     * check.
     */
    @Override
    public void sendKeyToIme(int i, boolean decorateKey) {
        this.inputService.moveSelectionToStart(i, decorateKey);
    }

    @Override
    public void sendKeyDirect(int i, boolean decorateKey) {
        this.inputService.moveSelectionToEnd(i, decorateKey);
    }

    @Override
    public void showInputView() {
        this.inputService.restoreSelection();
    }

    @Override
    public void hideInputView() {
        this.inputService.hideKeyboardWindow();
    }

    /**
     * Tests only the translator, not inputLocked, unlike code 67 in sendKeyAction. With the
     * translator on and open, observers get code 2; otherwise the service deletes with the counts
     * 0 and 1.
     */
    @Override
    public void handleBackspace() {
        if (translatorEnabled && TranslateManager.getInstance().isOpen()) {
            this.setChanged();
            this.notifyObservers(Pair.create(2, ""));
            return;
        }

        this.inputService.deleteSurroundingInput(0, 1);
    }

    @Override
    public void setFullScreenMode(boolean isFullScreen) {
        inputService.setCandidatesVisible(isFullScreen);
    }

    @Override
    public QQPYInputMethodService getInputService() { return inputService; }

    @Override
    public boolean clearMetaStates(int i) {
        inputService.getCurrentInputConnection().clearMetaKeyStates(i);
        return false;
    }

    @Override
    public boolean isInputViewShown() { return inputService.isInputViewShown(); }

    /**
     * Under an open translator both counts travel as one string joined by a semicolon: left 3 and
     * right 0 become "3;0" under code 7. Otherwise both go to deleteSurroundingInput.
     */
    @Override
    public void sendSelection(int left, int right) {
        if (translatorEnabled && TranslateManager.getInstance().isOpen()) {
            this.setChanged();
            this.notifyObservers(Pair.create(7, Integer.toString(left) + ";" + Integer.toString(right)));
            return;
        }

        this.inputService.deleteSurroundingInput(left, right);
    }

    /**
     * Asks the current connection for up to len characters with flags 0, and turns a missing
     * connection or a null reply into an empty string.
     */
    @Override
    public String getTextBeforeCursorOrEmpty(int len) {
        if (inputService.getCurrentInputConnection() != null) {
            CharSequence text = inputService.getCurrentInputConnection().getTextBeforeCursor(len, 0);
            if (text == null) {
                return "";
            } else {
                return text.toString();
            }
        }
        return "";
    }

    @Override
    public String getTextAfterCursorOrEmpty(int len) {
        if (inputService.getCurrentInputConnection() != null) {
            CharSequence text = inputService.getCurrentInputConnection().getTextAfterCursor(len, 0);
            if (text == null) {
                return "";
            } else {
                return text.toString();
            }
        }
        return "";
    }

    @Override
    public void commitSurroundingText() {
        int count = 50;
        String textBeforeCursor = getTextBeforeCursorOrEmpty(count);
        String textAfterCursor = getTextAfterCursorOrEmpty(count);
        inputService.recordCommittedText(textBeforeCursor + textAfterCursor);
    }

    /**
     * Goes through sendKeyAction, so the lock and translator redirects still apply. metaState is 2
     * when decorateKey is true and 0 otherwise, and flags is 3.
     */
    @Override
    public void sendKeyWithShift(int keyCode, boolean decorateKey) {
        sendKeyAction(keyCode, (decorateKey) ? 2 : 0, 3);
    }

    /**
     * Uses the getScreenSize variant called with true, unlike getDisplayWidth and
     * getDisplayHeight. Taking the min and max makes the result independent of orientation: 2340
     * by 1080 gives 1080 here and 2340 from getLongSide.
     */
    @Override
    public int getShortSide() {
        int[] displaySize = ScreenAspectChecker.getScreenSize(inputService, true);
        return Math.min(displaySize[0], displaySize[1]);
    }

    @Override
    public int getLongSide() {
        int[] displaySize = ScreenAspectChecker.getScreenSize(inputService, true);
        return Math.max(displaySize[0], displaySize[1]);
    }

    /**
     * Reads the top edge of the visible display frame of the service window's decor view into a
     * fresh Rect on each call.
     */
    @Override
    public int getWindowTop() {
        Rect visRect = new Rect();
        inputService.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(visRect);
        int top = visRect.top;
        return top;
    }

    @Override
    public InputConnection getInputConnection() {
        return inputService.getCurrentInputConnection();
    }

    @Override
    public void setInputLocked(boolean needLock) {
        inputLocked = needLock;
    }

    @Override
    public boolean isInputLocked() {
        return inputLocked;
    }

    /**
     * Persists the flag first, then updates the shared static copy, then shows the translator
     * layout with VISIBLE or removes it with GONE.
     */
    @Override
    public void setTranslatorEnabled(boolean inTranslator) {
        SettingsManager.getInstance().setTranslatorEnabled(inTranslator);
        translatorEnabled = inTranslator;
        TranslateManager.getInstance().getLayout().setVisibility(inTranslator ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isTranslatorEnabled() {
        return translatorEnabled;
    }

    /**
     * Static access to the shared flags, for code that has no instance.
     */
    public static boolean isTranslatorActive() {
        return translatorEnabled;
    }

    public static boolean getInputLockState() { return inputLocked; }

    @Override
    public void setPredictionOn(boolean restting) {
        predictionOn = restting;
    }

    @Override
    public boolean isPredictionOn() {
        return predictionOn;
    }
}
