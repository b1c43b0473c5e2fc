package com.tencent.qqpinyin.input;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.task.CloudCandController;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.InputEditorUtil;
import com.tencent.qqpinyin.util.Pair2;
import java.util.List;
import java.util.Queue;

/**
 * 输入控制类
 */
public final class InputController implements CtrlListener {
	AbstractPanel currentState;
	private CandidateController candidatePanel;
	private int inputFlags;
	private EditorInfo editorInfo;
	private SettingsManager settings;
	private IconIndicatorView clientSession;
	SkinHost skinContext;
	private Composer composer;
	private int cursorPosition = 0;
	private String lastCommit = "";
	private boolean enabled2 = true;
	private CloudCandController pendingTask = null;
	final int STATUS_COMMIT;
	private boolean candActive;
	Queue<PendingEvent> pendingMessages;
	boolean stateMouseFlag;
	private boolean candidatesEnabled;

	private final class CandidateListener implements LevelSlider.LevelSliderListener {
		private CandidateViewController client;

		public CandidateListener() {
			client = (CandidateViewController) skinContext.getViewManager();
		}

		@Override
		public final void onDragEnd() {
			CandidateViewController.noOp();
			client.getScreenStylePanel().getWidth();
			int progress = client.getScreenStylePanel().getProgress();
			// The stored skin size is one-based: level index 0 is saved as 1.
			settings.setSkinSize(client.getScreenStylePanel().findLevelIndex() + 1);
			applyCandWidth(progress);
		}

		@Override
		public final void onDragging() {
			CandidateViewController.noOp();
		}

		@Override
		public final void onTap() {
			client.hideScreenStyle();
		}

		@Override
		public final void onRestore() {
			// Same as onDragEnd, but the style panel is hidden before the size is saved.
			CandidateViewController.noOp();
			client.hideScreenStyle();
			client.getScreenStylePanel().getWidth();
			int progress = client.getScreenStylePanel().getProgress();
			settings.setSkinSize(client.getScreenStylePanel().findLevelIndex() + 1);
			applyCandWidth(progress);
		}
	}

	final class MessageLoopTask extends MessageTask {
		Handler handler2;
		Object data;
		InputController owner;

		public final void setPayload(Object payload) {
			data = payload;
		}

		@Override
		public final void run() {
			try {
				// Each pass posts one message with what 1 and the latest payload, then blocks on
				// the owner's lock until notified; an interrupt ends the loop.
				while (true) {
					InputController.ensureReady(owner);

					Message msg = handler2.obtainMessage();
					msg.what = 1;
					msg.obj = data;
					postMessage(msg);

					synchronized (owner.lock) {
						owner.lock.wait();
						handler = handler2;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		protected MessageLoopTask() {
			super(null, null);
		}
	}

	final class PackageChecker implements Runnable {
		@Override
		public final void run() {
			// The |= keeps a true result once found, so a later check returning false never clears
			// it.
			hasDuplicatedPackage |= InputController.hasDuplicateZipEntry(skinContext.getRenderContext().getApplicationContext().getPackageResourcePath());
		}
	}

	final class PendingEvent {
		int code;
		Object arg1;
		Object arg2;

		public PendingEvent(int c, Object fst, Object snd) {
			code = c;
			arg1 = fst;
			arg2 = snd;
		}
	}

	private int handleEvent(int event, Object param) {
		// The cursor position is reset on every event, whichever path follows.
		cursorPosition = 0;
		int result;
		// A non-list parameter while candActive is set never reaches dispatchEvent: it only clears
		// the flag, resets the composition and returns 1.
		if (!(param instanceof List<?>) && candActive) {
			candActive = false;
			resetComposition();
			result = 1;
		} else {
			Pair2<Boolean, Boolean> retPair = dispatchEvent(event, param);

			if (retPair.right.booleanValue()) {
				boolean msgIsCursor = (param instanceof StateHolder) && (((StateHolder) param).index == 147 || ((StateHolder) param).index == 187 || ((StateHolder) param).index == 148);
				// StateHolder indices 147, 187 and 148 refresh only with mask 4; every other
				// handled event refreshes with 255, stops the pending cloud search, recomputes
				// input state and resets touch handling.
				if (msgIsCursor) {
					refreshViews(4);
					applyUpdateFlags(4);
				} else {
					if (pendingTask != null) {
						pendingTask.searching = false;
					}
					updateInputState();
					refreshViews(255);
					applyUpdateFlags(255);
					skinContext.getTouchHandler().reset();
				}
			}
			// replay the queued events; a queued 1013 with argument 13 is replayed with 12
			if (currentState != null && clientSession != null && currentState.getState() == 30 && !clientSession.isBusy() && Integer.valueOf(event).intValue() == 3
					&& pendingMessages.size() != 0) {
				PendingEvent msg = null;
				while ((msg = pendingMessages.poll()) != null) {
					if (msg.code == 1013 && ((Integer) msg.arg1).intValue() == 13) {
						handleMessage2(msg.code, Integer.valueOf(12), msg.arg2);
					} else {
						handleMessage2(msg.code, msg.arg1, msg.arg2);
					}
				}
				pendingMessages.clear();
			}
			result = retPair.left.booleanValue() ? 1 : 0;
		}
		return result;
	}

	private void updateInputMode() {
		// The automatic keyboard choice needs the setting, state 14 with flag bit 2 and input type
		// 4; otherwise shift and English states are both cleared.
		if (settings.isAutoKeyboardEnabled() && currentState != null && currentState.getState() == 14 && (currentState.getFlags() & 2) != 0
				&& 4 == InputEditorUtil.getInputType(editorInfo, skinContext)) {
			if ((inputFlags & 1) != 0) {
				if (candidatePanel != null) {
					candidatePanel.setShiftState(false);
				}
				if (candidatePanel != null) {
					candidatePanel.setEnglishState(false);
				}
			}

			if (InputEditorUtil.isVerifyCodeField(editorInfo)) {
				// The mask keeps bits 4 to 7, so flags 0x81 give 128 and skip the switch, while
				// flags 0 always take it.
				if (inputFlags == 0 || (inputFlags & 0xf0) != 128) {
					if (InputEditorUtil.useLetterKeyboard(composer)) {
						updateFlags(32, true);
						if (candidatePanel != null) {
							candidatePanel.setShiftState(true);
						}
					} else {
						updateFlags(16, true);
					}
				}
			} else if (InputEditorUtil.isUrlField(editorInfo)) {
				if (inputFlags == 0 || (inputFlags & 0xf0) != 64) {
					updateFlags(128, true);
					if (candidatePanel != null) {
						candidatePanel.setEnglishState(true);
					}
				}
			} else if (InputEditorUtil.isIdCardField(editorInfo) && (inputFlags == 0 || (inputFlags & 0xf0) != 128)) {
				if (InputEditorUtil.useLetterKeyboardForId(composer)) {
					updateFlags(32, true);
					if (candidatePanel != null) {
						candidatePanel.setShiftState(true);
					}
				} else {
					updateFlags(16, true);
				}
			}
		} else {
			if (candidatePanel != null) {
				candidatePanel.setShiftState(false);
			}
			if (candidatePanel != null) {
				candidatePanel.setEnglishState(false);
			}
		}
	}

	private void selectWord(String clickWord) {
		if (candidatesEnabled) {
			resetOnTextKey(clickWord);
		}
		handleMessage2(1013, Integer.valueOf(skinContext.getResourceManager().find(clickWord).id), Integer.valueOf(0));

		if (settings.isEnglishAssociateEnabled()) {
			showEnglishAssociateToast(true);
		} else {
			showEnglishAssociateToast(false);
		}
	}
}
