/*
 * Declares the platform layer between skin code and the Android input method. It covers committed,
 * inline and candidate text, simulated and raw key events, cursor movement and surrounding text,
 * screen metrics and IME window control. getService and getInputConnection return an
 * InputMethodService and an InputConnection.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * 
 * 输入条件的封装
 * 
 */

public interface IQSPlatform {

	public abstract void commitString(String szCommit);

	public abstract void fillCandString(String szCommit);

	public abstract void inlineString(String szCommit, int nCommand);

	/**
	 * Overloaded: one form takes a code and a flag named bDoubleTime, and the other takes a
	 * primary code, key codes and a command.
	 */
	public abstract void simulateKey(int nCOde, boolean bDoubleTime);

	public abstract void simulateKey(int nPrimaryCOde, int keyCodes, int nCommand);

	public abstract void sendKeyEvent(KeyEvent event);

	public abstract InputConnection getInputConnection();

	public abstract InputMethodService getService();

	public abstract void deleteOneChar();

	public abstract boolean clearMetaKeyStates(int states);

	public abstract int getScreenWidth();

	/**
	 * Plain and Real screen sizes are declared separately, with the status bar height beside them.
	 */
	public abstract int getScreenHeight();
	public abstract int getStatusBarHeight();
	public abstract int getRealScreenWidth();
	public abstract int getRealScreenHeight();
	
	public abstract int getScreenOrientation();

	public abstract void showStatusIcon(int resId);

	public abstract void hideImeWindow();

	public abstract boolean isInputViewShown();

	public abstract void setCandidatesViewShown(boolean shown);

	public abstract void performEditorAction(int editorAction);

	public abstract void performContextMenuAction(int id);

	public abstract String getTextBeforeCursor(int num);

	public abstract String getTextAfterCursor(int num);

	public abstract void deleteSurroundingText(int leftLength, int rightLength);

	public abstract void moveCursorToPosition();

	public abstract void moveCursorToBegin(boolean bNeedDelay);

	public abstract void moveCursorToEnd(boolean bNeedDelay, boolean isComposingText);

}
