/*
 * Adapts the keyboard engine's platform interface to the input method service. Text commits,
 * composing text, cursor moves, key events and deletions are passed to the service or to its
 * current InputConnection. Screen queries read the service's resources and window. Committed text
 * also feeds two side channels: IMProxy context operations and a DataLogger count of committed
 * characters. The full-screen size is measured once into static fields shared by every instance,
 * and each query then picks the side that matches the current orientation.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.skin.qstypedef.QSMacroDef;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSPlatform implements IQSPlatform {

	/**
	 * Every operation goes through this service, so it must be set before any method other than
	 * getService is used.
	 */
	private QQPYInputMethodService mService;
	/**
	 * -1 means not yet measured. The fields are static, so one measurement serves every instance;
	 * after a successful reflective read they hold the portrait size.
	 */
	private static int mRealScreenWidth = -1;
	private static int mRealScreenHeight = -1;

	/**
	 * The service is kept for the object's lifetime; only commitString and sendKeyEvent test it
	 * for null.
	 */
	public QSPlatform(QQPYInputMethodService service) {
		mService = service;
	}

	/**
	 * Fills the static size fields. Below API 13 it copies the resource display metrics, which
	 * follow the orientation at that moment, and stores them without the swap below. From API 13
	 * it reads Display.getRealMetrics by reflection. If the lookup or the call throws, the trace
	 * is printed and the fields stay -1, so the next getter call measures again.
	 */
	private void initScreenMetrics() {

		if (android.os.Build.VERSION.SDK_INT < 13) {
			mRealScreenWidth = getScreenWidth();
			mRealScreenHeight = getScreenHeight();
		} else {
			WindowManager w = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();

			try {
				// getRealMetrics is called through reflection
				Class<?> c = Class.forName("android.view.Display");
				Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(d, metrics);

				mRealScreenWidth = metrics.widthPixels;
				mRealScreenHeight = metrics.heightPixels;

				// store the portrait size: width is the shorter side
				if (mRealScreenWidth > mRealScreenHeight) {
					int tmp = mRealScreenWidth;
					mRealScreenWidth = mRealScreenHeight;
					mRealScreenHeight = tmp;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false whatever the connection's own call reports.
	 */
	public boolean clearMetaKeyStates(int states) {
		mService.getCurrentInputConnection().clearMetaKeyStates(states);
		return false;
	}

	/**
	 * Returns early on a missing service and on null or empty text. Text with no character in
	 * U+4E00–U+9FA5 first records context operation 5 with IMProxy. The text is then committed,
	 * and its char length is logged under KEY_ALL_COMMIT_WORDS_SUM.
	 */
	public void commitString(String str) {
		if (mService == null || str == null || str.length() == 0) return;

		if(!containChinese(str))
			IMProxy.GetInstance().IMAddContextOperation(5, null);
		mService.commitTextToInput(str, 1);

		DataLogger.getInstance().log(DataLogger.KEY_ALL_COMMIT_WORDS_SUM, str.length());

	}
	
    /**
     * True when any char falls in U+4E00–U+9FA5: "abc" gives false, "a中" gives true. Chinese
     * punctuation and ideographs outside that block do not count. The pattern is compiled again on
     * every call.
     */
    public boolean containChinese(String str) {
    	Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
    	Matcher m = p.matcher(str);
    	return m.find();
    }

	public void fillCandString(String str) {
	}

	public void inlineString(String str, int cursorBeforeEnd) {
		mService.setComposingTextToInput(str, cursorBeforeEnd);
	}

	public void moveCursorToBegin(boolean moveCursor) {
		mService.moveCursorToBegin(moveCursor);
	}

	public void moveCursorToEnd(boolean moveCursor, boolean isPinyinList) {
		mService.moveCursorToEnd(moveCursor, isPinyinList);
	}

	public void moveCursorToPosition() {
		mService.restoreSelection();
	}

	public void hideImeWindow() {
		mService.hideKeyboardWindow();
	}

	public void sendKeyEvent(KeyEvent key) {
		if (mService != null) mService.sendKeyEventToInput(key);
	}

	public void setCandidatesViewShown(boolean shown) {
		mService.setCandidatesVisible(shown);
	}

	public boolean isInputViewShown() {
		return mService.isInputViewShown();
	}

	public void showStatusIcon(int resid) {
		mService.showStatusIcon(resid);
	}

	public int getScreenHeight() {
		DisplayMetrics displayMetrics = mService.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}

	public int getScreenWidth() {
		DisplayMetrics displayMetrics = mService.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	/**
	 * Gives the stored width in portrait and the stored height otherwise, so the result is the
	 * current horizontal extent. With 1080/2340 stored, landscape gives 2340. Only the width is
	 * tested for the -1 sentinel, and a failed measurement leaves -1 to be returned.
	 */
	public int getRealScreenWidth() {
		if (mRealScreenWidth != -1) {
			Configuration config = mService.getResources().getConfiguration();
			return config.orientation == Configuration.ORIENTATION_PORTRAIT ? mRealScreenWidth : mRealScreenHeight;
		} else {
			initScreenMetrics();
			Configuration config = mService.getResources().getConfiguration();
			return config.orientation == Configuration.ORIENTATION_PORTRAIT ? mRealScreenWidth : mRealScreenHeight;
		}
	}

	/**
	 * Mirror of getRealScreenWidth: stored height in portrait, stored width otherwise, measuring
	 * first while the width is still -1.
	 */
	public int getRealScreenHeight() {
		if (mRealScreenWidth != -1) {
			Configuration config = mService.getResources().getConfiguration();
			return config.orientation == Configuration.ORIENTATION_PORTRAIT ? mRealScreenHeight : mRealScreenWidth;
		} else {
			initScreenMetrics();
			Configuration config = mService.getResources().getConfiguration();
			return config.orientation == Configuration.ORIENTATION_PORTRAIT ? mRealScreenHeight : mRealScreenWidth;
		}
	}

	/**
	 * Only ORIENTATION_PORTRAIT maps to QS_KIND_PORTRAIT; landscape and any other configuration
	 * value give QS_KIND_LANDSCAPE.
	 */
	public int getScreenOrientation() {
		int orientat = 0;
		Configuration config = mService.getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT) orientat = QSMacroDef.QS_KIND_PORTRAIT;
		else orientat = QSMacroDef.QS_KIND_LANDSCAPE;
		return orientat;
	}

	/**
	 * The arguments (0, 1) remove one char after the cursor and none before it.
	 */
	public void deleteOneChar() {
		mService.getCurrentInputConnection().deleteSurroundingText(0, 1);
	}

	/**
	 * Reads the top edge of the visible display frame of the input window's decor view, in pixels
	 * from the top of the screen.
	 */
	public int getStatusBarHeight() {
		Rect frame = new Rect();
		mService.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * Asks for up to characters chars with flag 0, so no styled spans. Gives "" when there is no
	 * connection or the connection returns null.
	 */
	public String getTextBeforeCursor(int characters) {
		String result = "";
		if (mService.getCurrentInputConnection() != null) {
			CharSequence charSeq = mService.getCurrentInputConnection().getTextBeforeCursor(characters, 0);
			if(charSeq != null) result = charSeq.toString();
		}
		return result;
	}
	
	/**
	 * Same contract as getTextBeforeCursor, for the text after the cursor.
	 */
	public String getTextAfterCursor(int characters) {
		String text = "";
		if (mService.getCurrentInputConnection() != null) {
			CharSequence charSeq = mService.getCurrentInputConnection().getTextAfterCursor(characters, 0);
			if(charSeq != null) text = charSeq.toString();
		}
		return text;
	}	

	/**
	 * A NullPointerException from the service call is printed and swallowed, so the key is dropped
	 * without notice to the caller.
	 */
	public void simulateKey(int keyCode, int keyEventMetaState, int keyEventEdgeFlags) {
		try {
			mService.sendKeyCodeEvent(keyCode, keyEventMetaState, keyEventEdgeFlags);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records context operation 2 before committing. commitString then adds operation 5 when the
	 * symbol has no CJK character, so "," records both.
	 */
	public void symbolCommit(String str) {
		IMProxy.GetInstance().IMAddContextOperation(2, null, null);
		commitString(str);
	}

	public InputMethodService getService() {
		return mService;
	}

	public InputConnection getInputConnection() {
		return mService.getCurrentInputConnection();
	}
	
	/**
	 * Passes 2 as the meta-state argument when isDown and 0 otherwise, and always 3 as the edge
	 * flags.
	 */
	public void simulateKey(int keyCode, boolean isDown) {
		simulateKey(keyCode, isDown ? 2 : 0, 3);
	}
	
	public void deleteSurroundingText(int before, int after)
	{
		mService.deleteSurroundingInput(before, after);
	}

	@Override
	public void performContextMenuAction(int index) {
		mService.performContextAction(index);
		
	}

	@Override
	public void performEditorAction(int index) {
		mService.performEditorActionInput(index);		
	}
}
