package com.tencent.qqpinyin.input;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.KeyboardPicker;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.share.EmojiShareManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.CandItemCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.platform.SkinPlatformController;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandController;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.SoundPanel;
import com.tencent.qqpinyin.voice.VoiceInputController;
import java.util.Queue;

/**
 * Routes hardware keys to the candidate panels, the engine session and the composer. The low four
 * bits of inputFlags hold one state bit: 1, 2 or 4.
 */
public final class InputController implements CtrlListener {
	private InputSink inputState;

	SkinHost skinContext;

	public SkinPlatformController platform;

	private Composer composer;
	private ImeSession imSession;
	private IMAdaptSogou imAdapter;
	private SettingsManager settings;

	private Thread workerThread;
	private CandidateCache skinConfig;
	private CandidateController candidatePanel;
	private SkinLayout candidateView;

	private int inputFlags;

	private VoiceListener candidateManager;

	AbstractPanel currentState;

	private int inputMode;
	private int inputMode2;
	private int cursorPosition = 0;
	private String lastCommit = "";
	private boolean enabled2 = true;
	final int initialMode;
	boolean candidatesShown;
	boolean suspended;
	final int defaultMode;
	boolean singleWordMode;
	private CloudCandController pendingTask = null;
	private CandidateController secondaryCand;

	private boolean busy = false;

	private int retryCount = 0;
	private boolean pendingFlag = false;
	private boolean dupPackage = false;

	private Queue<Integer> pendingKeys;

	/** Applies the keyboard chosen in the picker of the candidate view. */
	private final class KeyboardPickerCallback implements KeyboardPicker.Listener {
		/**
		 * This is read when the callback is built, so skinContext must already hold a
		 * CandidateViewController.
		 */
		private CandidateViewController controller = (CandidateViewController) InputController.this.skinContext.getCandidateView();

		public KeyboardPickerCallback() {}

		@Override
		public final void onSelected() {
			CandidateViewController.hidePopup();
			controller.getPicker().getWidth();
			int mode = controller.getPicker().getSelectedMode();
			// The zero-based picker index is stored plus one, so the first entry is saved as 1.
			InputController.this.settings.setPickerIndex(controller.getPicker().getSelectedIndex() + 1);
			InputController.this.selectKeyboard(mode);
		}

		@Override
		public final void onCanceled() {
			CandidateViewController.hidePopup();
		}

		@Override
		public final void onClosed() {
			controller.closePicker();
		}

		@Override
		public final void onSelectedAndClosed() {
			// The picker is closed before its selection is read, so the selection is taken after
			// closePicker().
			CandidateViewController.hidePopup();
			controller.closePicker();
			controller.getPicker().getWidth();
			int mode = controller.getPicker().getSelectedMode();
			InputController.this.settings.setPickerIndex(controller.getPicker().getSelectedIndex() + 1);
			InputController.this.selectKeyboard(mode);
		}
	}

	/** Posts a message and then waits on the lock until it is notified again. */
	final class WorkerTask extends BaseTask {
		Handler handler;
		Object data;
		InputController owner;

		public final void setData(Object data) {
			this.data = data;
		}

		@Override
		public final void run() {
			// Each pass posts a what=1 message carrying data, then blocks until owner.lock is
			// notified. targetHandler is set only after that wake-up, and an interrupt is the only
			// exit.
			try {
				while (true) {
					owner.runWorkerStep();
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = data;
					sendMessage(message);
					synchronized (owner.lock) {
						owner.lock.wait();
						targetHandler = handler;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		protected WorkerTask() {
			super(null, null);
		}
	}

	final class PackageCheckTask implements Runnable {
		@Override
		public final void run() {
			// The |= makes the flag sticky, so a later check never clears a found duplicate.
			InputController.this.dupPackage |= InputController.hasDuplicateZipEntry(
					InputController.this.skinContext.getImeService().getContext().getPackageResourcePath());
		}
	}

	final class PendingMessage {
		int what;
		Object arg1;
		Object arg2;

		public PendingMessage(int what, Object arg1, Object arg2) {
			this.what = what;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}

	private void updateInputState() {
		if (imSession == null) {
			return;
		}
		IMContext session = imSession.getContext();
		// inputMode keeps the low four bits from before this call. Those bits are then replaced by
		// exactly one of 1, 2 or 4. For example, 0x31 with temp mode 2 becomes 0x32, and inputMode
		// reads 1.
		inputMode = inputFlags & 15;
		int flags = inputFlags & -16;
		int stateId = session.GetInfoContext().mStateId;
		int displayMode = session.GetInfoContext().mTempMode;
		int imeState = stateId;
		// Temp modes 2 and 3 take precedence over the state id. Only state 1 drops queued keys.
		if (displayMode == 2 || displayMode == 3 || imeState == 2) {
			flags |= 2;
		} else if (imeState == 1) {
			flags |= 1;
			if (this.pendingKeys != null && this.pendingKeys.size() > 0) {
				this.pendingKeys.clear();
			}
			this.singleWordMode = false;
		} else {
			flags |= 4;
			this.singleWordMode = false;
		}
		if (flags != this.inputFlags) {
			this.inputFlags = flags;
		}
		// In mode 4, a composition without flag 16 sends 1013 with 225 and 100.
		if (this.candidatePanel != null && this.candidatePanel.getMode() == 4
				&& (session.GetComp().mFlag & 16) == 0) {
			handleMessage2(1013, Integer.valueOf(225), Integer.valueOf(100));
		}
		if (this.currentState != null) {
			this.currentState.sendMessage(0, 501, this.inputFlags, Integer.valueOf(0));
		}
		if (this.candidatePanel != null) {
			this.candidatePanel.sendMessage(0, 501, candTypeFor(imeState), Integer.valueOf(0));
		}
		if (this.secondaryCand != null) {
			this.secondaryCand.sendMessage(0, 501, candTypeFor(imeState), Integer.valueOf(0));
		}
	}

	private void refreshStateFlags() {
		if (this.imSession == null) {
			return;
		}
		IMContext session = this.imSession.getContext();
		// The low four bits are cleared, and bit 1 is set back only for state 1. Other states
		// leave them zero.
		this.inputMode = this.inputFlags & 15;
		int flags = this.inputFlags & -16;
		if (session.GetInfoContext().mStateId == 1) {
			flags |= 1;
		}
		if (flags != this.inputFlags) {
			this.inputFlags = flags;
		}
		if (this.currentState != null) {
			this.currentState.sendMessage(0, 501, this.inputFlags, Integer.valueOf(0));
		}
	}

	/**
	 * Only panel types 2, 3, 4, 5 and 31 convert, and only the characters ! , . and ?. For
	 * example, ',' becomes U+FF0C and '.' becomes U+3002. Any exception, such as a null
	 * currentState, returns the character unchanged.
	 */
	private char toFullWidth(char ch) {
		try {
			if (this.currentState.getPanelType() == 2 || this.currentState.getPanelType() == 3 ||
			    this.currentState.getPanelType() == 4 || this.currentState.getPanelType() == 31 ||
			    this.currentState.getPanelType() == 5) {
				switch (ch) {
				case '!':
					ch = (char) 65281;
					break;
				case ',':
					ch = (char) 65292;
					break;
				case '.':
					ch = (char) 12290;
					break;
				case '?':
					ch = (char) 65311;
					break;
				}
			}
		} catch (Exception e) {
		}
		return ch;
	}

	/**
	 * Returns whether the key was consumed; false leaves it to the host.
	 */
	private boolean handleKeyEvent(int keyCode, KeyEvent keyEvent, boolean keyDown) {
		boolean consumed = true;
		// KEYCODE_MENU opens the candidate-view menu but still returns false, so the key is not
		// consumed.
		if (keyCode == 82) {
			if (this.skinContext.getBalloonView().isShowing()) {
				this.skinContext.getBalloonView().dismiss();
			}
			this.skinContext.getCandidateView().showMenu();
			return false;
		}
		// Volume keys adjust the sound panel while it is shown.
		if ((BoardManager.isShowing()) && BoardManager.getCurrentBoard() != null && BoardManager.getCurrentBoard().getBoardType() == 12) {
			// Only board type 12 is cast to SoundPanel. Keys 24 and 25 are volume up and down;
			// other keys fall through.
			SoundPanel sp = (SoundPanel) BoardManager.getCurrentBoard();
			if (keyCode == 24) {
				sp.adjustVolume(true);
				return true;
			} else if (keyCode == 25) {
				sp.adjustVolume(false);
				return true;
			}
		}
		if (keyCode == 4) {
			if (skinContext.getBalloonView().isShowing()) {
				skinContext.getBalloonView().dismiss();
			}
			BoardManager.dismissPopups();
			if (BoardManager.isShowing()) {
				BoardManager.hide();
			} else if (VoiceInputController.getInstance(skinContext).isInitialized()
					&& VoiceInputController.getInstance(skinContext).isShowing()) {
				VoiceInputController.getInstance(skinContext).hide();
			} else if ((this.inputFlags & 2) == 0) {
				// With state bit 2 clear, or the input view hidden, Back resets the count,
				// releases and passes through.
				this.cursorPosition = 0;
				release();
				consumed = false;
			} else if (!composer.getInputService().isInputViewShown()) {
				this.cursorPosition = 0;
				release();
				consumed = false;
			} else {
				// Only key-downs are counted. The first Back down and its up are consumed. The
				// second down passes through, and the up after it resets the count, releases and
				// also passes through.
				if (keyDown) {
					cursorPosition++;
				}
				if (this.cursorPosition >= 2) {
					if (!keyDown) {
						this.cursorPosition = 0;
						release();
					}
					consumed = false;
				}
			}
		} else if (keyCode == 57 || keyCode == 58 || keyCode == 59 || keyCode == 60) {
			return false;
		} else if (keyCode == 23
				&& this.candidatePanel.getMode() == 4) {
			consumed = false;
		} else if (((keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) && this.skinContext
				.getCandidateView().isMenuShown())
				|| this.skinContext.getCandidateView().isMenuShown()) {
			consumed = false;
		} else {
			boolean handled = false;
			if (keyCode == 59
					|| (keyCode == 62 && keyEvent.isShiftPressed())) {
				// Shift+Space switches to the next keyboard.
				int nextMode = this.inputState
						.getNextKeyboard(this.inputMode2);
				// A next keyboard of 0 falls back to the configured default.
				if (nextMode == 0) {
					nextMode = this.settings.getDefaultKeyboard();
				}
				composer.setMetaState(keyEvent.getMetaState());
				switchKeyboard(nextMode, false);
				updateKeyboardIcon(nextMode);
				handled = true;
			} else if (keyCode == 62 && keyEvent.isAltPressed()) {
				composer.setMetaState(keyEvent.getMetaState());
				if (this.currentState != null) {
					resetComposition();
					if (!this.composer.getInputService()
							.isInputViewShown()) {
						this.composer.getInputService().showWindow(true);
					}
					this.currentState.getPanelType();
					handled = dispatchAction(6) > 0;
				}
			}
			if (!handled) {
				int imeState = 1;
				if (this.imSession != null) {
					imeState = this.imSession.getContext().GetInfoContext().mStateId;
				}
				int unicodeChar = keyEvent.getUnicodeChar();
				int shiftMode = ((QQPYInputMethodService) this.composer.getInputService()).getHardKeyMode();
				int keyChar = unicodeChar;
				// Hard-key modes 1 and 2 read the character with META_ALT_ON. In state 1, a
				// character that differs is committed at once through toFullWidth.
				if (shiftMode == 1 || shiftMode == 2) {
					keyChar = keyEvent.getUnicodeChar(2);
					if (imeState == 1 && keyChar != unicodeChar) {
						this.composer.commitText(String.valueOf(toFullWidth((char) keyChar)));
						this.lastCommit = String.valueOf(toFullWidth((char) keyChar));
						return true;
					}
				}
				// Keys other than digit 1, Space and Del close an emoji or share bubble first.
				// Digit 1, Space and Del act on the bubble below.
				if (keyChar != '1' && keyCode != 62 && keyCode != 67) {
					if (this.candidatePanel.isEmojiShown() || this.candidatePanel.isEmojiPending()) {
						this.candidatePanel.showEmoji(false, null);
						this.candidatePanel.setEmojiCommitted(false);
						resetComposition();
					}
					if (this.candidatePanel != null
							&& this.candidatePanel.isShareShown()) {
						this.candidatePanel.showShare(false, null);
						resetComposition();
					}
				}
				// In state 1, digits are committed as text unless digit 1 confirms a shown emoji
				// or share bubble. Otherwise digits 1–9 pick a candidate, and 0 or a digit beyond
				// getCandCount() selects nothing.
				if (keyChar >= '0' && keyChar <= '9') {
					if (imeState == 1) {
						if (keyChar == '1' && this.candidatePanel.isEmojiShown()) {
							String emoji = this.candidatePanel.getEmoji();
							String eventId = EmojiCache.isCustomEmoji(emoji) ? "b300" : "b109";
							ReportManager.getInstance().report(eventId);
							EmojiManager.reportOpenEvent(false);
							this.skinContext.getExpressionManager().commitEmoji(emoji);
						} else if (keyChar == '1' && this.candidatePanel.isShareShown()) {
							String candidate = this.candidatePanel.getShareText();
							String bubbleId = this.candidatePanel.getShareId();
							this.candidatePanel.showShare(false, candidate);
							EmojiShareManager.getInstance().share(candidate, bubbleId);
							this.candidatePanel.showShare(false, null);
							resetComposition();
						} else {
							this.composer.commitText(String.valueOf(toFullWidth((char) keyChar)));
						}
					} else if (keyChar > '0' && keyChar <= '9' && keyChar - '0' <= this.candidatePanel.getCandCount()) {
						// Digit n maps to list item n - 1, so '3' picks item 2.
						int candIndex = ((CandItemCtrl) this.candidatePanel.getCandList()
								.getItem(Integer.valueOf(keyChar - '0').intValue() - 1)).getIndex();
						String candText = this.skinContext.getEngine().getCandidates().getText(candIndex);
						if (EmojiCache.isEmoji(candText)) {
							this.candidatePanel.showEmoji(true, candText);
							this.candidatePanel.setEmojiCommitted(false);
						} else {
							// Direct emoji are committed at once, the session is reset and the key
							// is consumed. Other candidates go on to the selection message.
							if (EmojiCache.isDirectEmoji(candText)) {
								if (imeState == 2) {
									ReportManager.getInstance().report("b108");
								} else {
									String eventId = EmojiCache.isCustomEmoji(candText) ? "b300" : "b109";
									ReportManager.getInstance().report(eventId);
								}
								this.candidatePanel.showEmoji(false, null);
								this.candidatePanel.setEmojiCommitted(true);
								this.candidatePanel.setCommittedEmoji(candText);
								EmojiManager.reportOpenEvent(false);
								this.skinContext.getExpressionManager().commitEmoji(candText);
								if (this.imSession != null) {
									this.imSession.reset();
									updateInputState();
								}
								this.candidatePanel.resetEmojiState();
								handleMessage2(1019, Integer.valueOf(255), Integer.valueOf(0));
								handleMessage2(1018, Integer.valueOf(255), Integer.valueOf(0));
								return true;
							}
							if (EmojiShareManager.getInstance().isShareable(candText)) {
								this.candidatePanel.showShare(true, candText);
							}
						}
						StateHolder selData = new StateHolder();
						int startIndex = this.candidatePanel.getStartIndex();
						// Start indexes of 80000 or more count as 0. While a cloud task is active,
						// digit 1 is swallowed without selecting anything.
						if (startIndex >= 80000) {
							if (keyChar == '1' && this.pendingTask != null && this.pendingTask.active) {
								return true;
							}
							startIndex = 0;
						}
						// Position of the chosen text among the first ten candidate items.
						int position = 1;
						if (this.candidatePanel.candItems.size() > 0) {
							for (int i = 0; i <= 9
									&& (this.candidatePanel.candItems.size() <= i
											|| !candText.equals(this.candidatePanel.candItems.get(i).mCandBuffer)); i++) {
								position++;
							}
						}
						selData.value = 2;
						selData.index = 165;
						position++;
						// lockA is the zero-based slot of the chosen text among the first ten
						// items, plus startIndex. A match at item 2 gives position 3, then 4, so
						// lockA = startIndex + 2. No match in ten items gives startIndex + 10, and
						// an empty list gives startIndex.
						selData.lockA = position + startIndex - 2;
						selData.lockB = 2;
						handleMessage2(1014, Integer.valueOf(1), selData);
					}
				} else {
					int funcKey = filterKeyChar(keyChar);
					if (funcKey == 0) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DEL:
							funcKey = 136;
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
							funcKey = 130;
							break;
						case KeyEvent.KEYCODE_SPACE:
							funcKey = 137;
							break;
						case KeyEvent.KEYCODE_ENTER:
							funcKey = 135;
							break;
						}
					}
					if (this.candidatePanel != null
							&& this.candidatePanel.getMode() != 4) {
						boolean navigated = false;
						if (this.imSession != null
								&& this.imSession.getContext().GetInfoContext().mStateId != 1
								&& this.candidatePanel != null
								&& (this.candidatePanel.getMode() == 0 || this.candidatePanel
										.getMode() == 4)) {
							switch (keyCode) {
							case 19:
								this.candidatePanel.handleMessage2(5006, Integer.valueOf(0), Integer.valueOf(0));
								navigated = true;
								break;
							case 20:
								this.candidatePanel.handleMessage2(5005, Integer.valueOf(0), Integer.valueOf(0));
								navigated = true;
								break;
							case 21:
								stopCloudTask();
								if (this.candidatePanel.getMode() != 4) {
									this.candidatePanel.handleMessage2(5004, Integer.valueOf(0), Integer.valueOf(0));
									navigated = true;
									break;
								}
								navigated = false;
								break;
							case 22:
								stopCloudTask();
								if (this.candidatePanel.getMode() != 4) {
									this.candidatePanel.handleMessage2(5003, Integer.valueOf(0), Integer.valueOf(0));
									navigated = true;
									break;
								}
								navigated = false;
								break;
							case KeyEvent.KEYCODE_DPAD_CENTER:
								this.candidatePanel.handleMessage2(5007, Integer.valueOf(0), Integer.valueOf(0));
								navigated = true;
								break;
							}
						}
						if (navigated) {
							return true;
						}
					}
					// Shift with A–Z is swallowed unless inputMode2 is 10.
					if (!(this.inputMode2 == 10 || !keyEvent.isShiftPressed() || keyEvent.getUnicodeChar() < 'A' || keyEvent
							.getUnicodeChar() > 'Z')) {
						return true;
					}
					if (this.candidatePanel != null
							&& this.candidatePanel.getMode() == 4) {
						// In mode 4 with state bit 1 set, keys other than a–z and Del are
						// swallowed. Space sends 1013 instead of a selection.
						if ((keyEvent.getUnicodeChar() < 'a' || keyEvent.getUnicodeChar() > 'z')
								&& keyCode != 67
								&& (this.inputFlags & 1) != 0) {
							return true;
						}
						if (keyCode == 62) {
							handleMessage2(1013, Integer.valueOf(225), Integer.valueOf(0));
							return true;
						}
					}
					if (funcKey == 137 && this.candidatePanel != null
							&& this.candidatePanel.isShareShown()) {
						if (this.settings.isSpaceCommit()) {
							String candidate = this.candidatePanel.getShareText();
							String bubbleId = this.candidatePanel.getShareId();
							this.candidatePanel.showShare(false, candidate);
							EmojiShareManager.getInstance().share(candidate, bubbleId);
							this.candidatePanel.showShare(false, null);
							resetComposition();
							return true;
						} else if (this.candidatePanel != null
								&& this.candidatePanel.isShareShown()) {
							this.candidatePanel.showShare(false, null);
							resetComposition();
						}
					}
					if (funcKey == 137 && (this.candidatePanel.isEmojiShown() || this.candidatePanel.isEmojiPending())) {
						if (this.settings.isSpaceCommit()) {
							ReportManager.getInstance().report("b109");
							this.candidatePanel.showEmoji(false, null);
							this.candidatePanel.setEmojiCommitted(true);
							EmojiManager.reportOpenEvent(false);
							this.skinContext.getExpressionManager().commitEmoji(this.candidatePanel.getEmoji());
							if (this.imSession != null) {
								this.imSession.reset();
								updateInputState();
							}
							this.candidatePanel.resetEmojiState();
							handleMessage2(1019, Integer.valueOf(255), Integer.valueOf(0));
							handleMessage2(1018, Integer.valueOf(255), Integer.valueOf(0));
							return true;
						} else {
							if (this.candidatePanel.isEmojiShown() || this.candidatePanel.isEmojiPending()) {
								this.candidatePanel.showEmoji(false, null);
								this.candidatePanel.setEmojiCommitted(false);
							}
							resetComposition();
						}
					}
					// In state 5, Enter is always forwarded as a key event, while Space is
					// forwarded only when space-commit is off. With it on, Space falls through to
					// the selection path.
					if ((funcKey == 137 || funcKey == 135) && imeState == 5) {
						KeyEvent wkeyevent = null;
						if (funcKey == 135) {
							wkeyevent = new KeyEvent(0, KeyEvent.KEYCODE_ENTER);
						} else if (!this.settings.isSpaceCommit()) {
							wkeyevent = new KeyEvent(0, 62);
						}
						if (wkeyevent != null) {
							handleMessage2(1014, Integer.valueOf(100), Integer.valueOf(0));
							this.composer.sendKeyEvent(wkeyevent);
							return true;
						}
					}
					if (funcKey == 136
							&& this.candidatePanel != null && (this.candidatePanel.isEmojiShown() || this.candidatePanel.isEmojiPending())) {
						if (this.candidatePanel.isEmojiShown() || this.candidatePanel.isEmojiPending()) {
							this.candidatePanel.showEmoji(false, null);
							this.candidatePanel.setEmojiCommitted(false);
						}
						resetComposition();
					} else if (funcKey == 136 && this.candidatePanel != null && this.candidatePanel.isShareShown()) {
						this.candidatePanel.showShare(false, null);
						resetComposition();
					} else {
						StateHolder selData = new StateHolder();
						// For function codes 1–9, selData stays as constructed.
						if (funcKey <= 0 || funcKey > 9) {
							selData.value = 1;
							selData.index = funcKey;
							selData.lockA = 0;
							selData.lockB = 0;
						}
						boolean cloudBusy = false;
						// Space, comma and period confirm the selected candidate, with index 166
						// in keyboard 14 and 165 otherwise. While a cloud task is active, nothing
						// is sent here and the fallback below runs.
						if ((funcKey == 137 || keyChar == ',' || keyChar == '.') && this.candidatePanel != null) {
							if (this.pendingTask != null
									&& this.pendingTask.active) {
								cloudBusy = true;
							} else {
								selData.value = 2;
								selData.index = this.inputMode2 == 14 ? 166 : 165;
								selData.lockA = this.candidatePanel.getSelectedIndex();
								selData.lockB = 2;
							}
						}
						boolean sent = false;
						if (!cloudBusy) {
							// Space with a leading emoji or shareable candidate shows its bubble
							// before the selection is sent, so a later key can commit or dismiss
							// it.
							if (keyCode == 62
									&& this.candidatePanel.candItems.size() > 0) {
								String strEmojiTemp = this.candidatePanel.candItems.get(0).mCandBuffer.toString();
								if (EmojiCache.isEmoji(strEmojiTemp)) {
									this.candidatePanel.showEmoji(true, strEmojiTemp);
									this.candidatePanel.setEmojiCommitted(false);
								} else if (EmojiShareManager.getInstance().isShareable(strEmojiTemp)) {
									this.candidatePanel.showShare(true, strEmojiTemp);
								}
							}
							if (handleMessage2(1014, Integer.valueOf(1), selData) == 1) {
								sent = true;
							}
						}
						if (!sent) {
							StateHolder listen_state = new StateHolder();
							// Keyboard 5 outside state 1 forwards the function code. All other
							// keys go as character 0x46 with the full-width conversion applied.
							if (this.inputMode2 == 5 && funcKey != 0
									&& funcKey != 138
									&& imeState != 1) {
								listen_state.value = 1;
								listen_state.index = funcKey;
								listen_state.lockA = 0;
								listen_state.lockB = 0;
							} else {
								listen_state.value = 1;
								listen_state.index = 0x46;
								listen_state.lockA = toFullWidth((char) keyChar);
								listen_state.lockB = 0;
							}
							if (handleMessage2(1014, Integer.valueOf(1), listen_state) == 1) {
								sent = true;
							}
						}
						if (!sent) {
							KeyEvent keyevent = null;
							if (funcKey == 136) {
								keyevent = new KeyEvent(0, KeyEvent.KEYCODE_DEL);
							} else if (funcKey == 137) {
								keyevent = new KeyEvent(0, KeyEvent.KEYCODE_SPACE);
							} else if (funcKey == 135) {
								keyevent = new KeyEvent(0, KeyEvent.KEYCODE_ENTER);
							}
							// Unhandled characters that are neither digits nor ASCII letters are
							// committed directly. For example, '?' in a panel of type 2 commits
							// U+FF1F.
							if (keyEvent.getUnicodeChar() != 0
									&& (keyEvent.getUnicodeChar() < '0' || keyEvent.getUnicodeChar() > '9')
									&& (keyEvent.getUnicodeChar() < 'a' || keyEvent.getUnicodeChar() > 'z')
									&& (keyEvent.getUnicodeChar() < 'A' || keyEvent.getUnicodeChar() > 'Z')) {
								this.composer.commitText("" + toFullWidth((char) keyEvent.getUnicodeChar()));
							} else {
								// In keyboard 5, digits return false, and Del, Enter and Space are
								// resent as key events.
								if (this.inputMode2 == 5) {
									if (keyEvent.getUnicodeChar() >= '0'
											&& keyEvent.getUnicodeChar() <= '9') {
										return false;
									}
									if (keyCode == 67
											|| keyCode == KeyEvent.KEYCODE_ENTER
											|| keyCode == KeyEvent.KEYCODE_SPACE) {
										this.composer.sendKeyEvent(keyevent);
									}
								}
								// The key stays unconsumed unless keyboard 5 produced a function
								// code other than 130 or 138.
								if (this.inputMode2 != 5
										|| funcKey == 0
										|| funcKey == 130
										|| funcKey == 138) {
									consumed = false;
								}
							}
						} else {
							// After a sent selection in mode 4, any key but Del also sends 1013.
							if (this.candidatePanel != null
									&& this.candidatePanel.getMode() == 4
									&& keyCode != 67) {
								handleMessage2(1013, Integer.valueOf(225), Integer.valueOf(0));
							}
							if (keyEvent.isAltPressed()) {
								this.composer.setMetaState(keyEvent.getMetaState());
							}
						}
					}
				}
			}
		}
		return consumed;
	}
}
