package com.tencent.qqpinyin.input;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.data.ImeSyncController;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionManager2;
import com.tencent.qqpinyin.report.sogou.InputStatReporter;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.report.sogou.SogouStatLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel;
import com.tencent.qqpinyin.skin.ctrl.CandCellCtrl;
import com.tencent.qqpinyin.skin.ctrl.CandItemCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.TextUtil;
import java.util.List;
import java.util.Queue;

public final class InputController implements CtrlListener {
    private boolean activeFlag;
	SkinHost skinContext;
	private IMAdaptSogou imAdapter;
	private IMProxy imProxy;
	private boolean composing = false;
	private boolean enabled2 = true;
	private boolean candActive = false;
	private String lastCommit = "";
	private int retryCount = 0;
	private boolean active = true;
	private ImeSession imSession;
	private int lastCommitSize = 0;
	private SettingsManager settings;
	private Composer composer;
	private Queue<Integer> pendingKeys;
	private SkinLayout candidateView;
	private CandidateController candidatePanel, secondaryCand, candViewSub;
	private int keyRepeatCount = 0;
	AbstractPanel currentState;
	private boolean candidatesEnabled;
	boolean suspended;

	final int updateFrequency;
	private boolean delayScheduled;
	Runnable delayedUpdate;

	private final class CandidateListener implements
			LevelSlider.LevelSliderListener {
		private CandidateViewController client = (CandidateViewController) InputController.this.skinContext
				.getViewManager();

		public CandidateListener() {
		}

		@Override
		public final void onDragEnd() {
			CandidateViewController.noOp();
			client.getScreenStylePanel().getWidth();
			int j = client.getScreenStylePanel().getSelectedValue();
			// The panel index is 0-based and the stored skin size is 1-based.
			settings.setSkinSize(
					client.getScreenStylePanel().getSelectedIndex() + 1);
			applyCandWidth(j);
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
			// Same as onDragEnd, except that the style panel is hidden first.
			CandidateViewController.noOp();
			client.hideScreenStyle();
			client.getScreenStylePanel().getWidth();
			int j = client.getScreenStylePanel().getSelectedValue();
			settings.setSkinSize(
					client.getScreenStylePanel().getSelectedIndex() + 1);
			applyCandWidth(j);
		}
	}

	final class MessageLoopTask extends MessageTask {
		Handler handler;
		Object payload;
		InputController controller;

		public final void setPayload(Object newPayload) {
			payload = newPayload;
		}

		@Override
		public final void run() {
			// Posts one message per wake-up and then waits on the controller lock for the next
			// notify. Only an interrupt ends the loop.
			try {
				do {
					InputController.takeNextEvent(controller);
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = payload;
					postMessage(message);
					synchronized (controller.lock) {
						controller.lock.wait();
						// The handler is recorded only after the wait returns, so it is set once
						// the posted message has been answered.
						activeHandler = handler;
					}
				} while (true);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
		}

		protected MessageLoopTask() {
			super(null, null);
		}
	}

	final class PendingEvent {
		int code;
		Object arg1;
		Object arg2;

		public PendingEvent(int code, Object arg1, Object arg2) {
			this.code = code;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}

	private void refreshCandidates() {
        // The composition and candidates are reset only while a touch is in progress.
        if (skinContext.getTouchHandler().isTouching()){
			resetComposition();
			candidatePanel.reset();
		}
	}

	private void handleFunctionKey(String str) {
		boolean opBoard = false;
		boolean z = false;
		boolean p = "\\key_quickface".equals(str);
		int shortcut = SettingsManager.getInstance().getSmile9Shortcut();
		// Quickface shortcut mode 2 types "0" instead of opening a board. Mode 1 opens expression
		// board 1.
		if (p && shortcut == 2) {
			composer.commitText("0");
		} else {
			if (p && shortcut == 1) {
				SettingsManager.getInstance().setCurrentExpressBoardId(1);
				z = true;
				SettingsManager.getInstance().hasPendingWrites(16);
			}
			int intExtra = SettingsManager.getInstance().getQwerty26NewShortcut();
			if ("\\key_smile_search".equals(str) && intExtra == 1) {
				SettingsManager.getInstance().setCurrentExpressBoardId(1);
				z = true;
				SettingsManager.getInstance().hasPendingWrites(16);
			}
			if (z) {
				InputController.reportKeyAction(shortcut, intExtra, str);
				skinContext.getViewManager().setFlagText(opBoard, "");
				ToolbarViewNew toolbarView = skinContext.getViewManager().getToolbarView();
				if (toolbarView != null) {
					// Posted to the toolbar's queue so the panel switch happens after the current
					// key handling finishes.
					toolbarView.post(new Runnable() {
						@Override
						public final void run() {
							toolbarView.getController().switchPanel(13, false, false);
						}
					});
				}

			} else {
				// With the overlay already shown, the flag text is cleared only in landscape.
				// Otherwise it is set, unless the editor is QQ Pinyin's own.
				opBoard = skinContext.getViewManager().isLandscape();
				z = skinContext.getRenderContext().isOverlayShown();
				if (z) {
					if (opBoard) {
						skinContext.getViewManager().setFlagText(!z, "");
					}
				} else if (!ExpressionManager2.isQqPinyinEditor()) {
					SettingsManager.getInstance().setLastExpressionKey(str);
					InputController.reportKeyAction(shortcut, intExtra, str);
					skinContext.getViewManager().setFlagText(!z, "");
				}
				if (FloatingKeyboardController.isFloatingEnabled()) {
					skinContext.getCandidateDisplay().refreshLayout();
				}
			}
		}
	}

	/**
	 * Quickface and smile-search keys are reported only when their shortcut mode is 0. The
	 * shuangpin, wubi and stroke variants always report.
	 */
	private static void reportKeyAction(int quickfaceMode, int smileMode, String key) {
		if ("\\key_quickface".equals(key)) {
			switch (quickfaceMode) {
			case 0:
				ReportManager.getInstance().record("b386");
				SettingsManager.getInstance().setExpressionUsed(true);
				SettingsManager.getInstance().hasPendingWrites(16);
				break;
			}
		} else if ("\\key_smile_search".equals(key)) {
			switch (smileMode) {
			case 0:
				ReportManager.getInstance().record("b388");
				SettingsManager.getInstance().setExpressionUsed(true);
				SettingsManager.getInstance().hasPendingWrites(16);
				break;
			}
		} else if ("\\key_smile_search_shuangpin".equals(key)) {
			ReportManager.getInstance().record("b457");
			SettingsManager.getInstance().setExpressionUsed(true);
			SettingsManager.getInstance().hasPendingWrites(16);

		} else if ("\\key_smile_search_wubi".equals(key)) {
			ReportManager.getInstance().record("b458");
			SettingsManager.getInstance().setExpressionUsed(true);
			SettingsManager.getInstance().hasPendingWrites(16);

		} else if ("\\key_smile_search_stroke".equals(key)) {
			SettingsManager.getInstance().setExpressionUsed(true);
			ReportManager.getInstance().record("b509");
			SettingsManager.getInstance().hasPendingWrites(16);
		}
	}

	public final boolean isActive() {
		return activeFlag;
	}

	public final void deactivate() {
		activeFlag = false;
	}

	private void updateExpendWords(boolean refresh) {
		if (currentState != null) {
			// Expand controls apply only in state 2 with mode bit 1 set, and only while expansion
			// is not hidden in settings.
			if ((currentState.getModeMask() & 1) != 0 && currentState.getStateId() == 2
					&& !settings.isExpandHidden()) {
				IQSCtrl singleWord = currentState.findCtrl("s_expend_word");
				IQSCtrl phraseWord = currentState
						.findCtrl("s_expend_phrase");
				// A non-refresh call only hides whichever expand controls are visible.
				if (!refresh) {
					if (singleWord != null && singleWord.isVisible()) {
						singleWord.setVisible(refresh);
						singleWord.invalidate();
					}
					if (phraseWord != null && phraseWord.isVisible()) {
						phraseWord.setVisible(refresh);
						phraseWord.invalidate();
					}
				} else {
					ImeSession engine = skinContext.getInputEngine()
							.getEngine();
					// refresh is true in this branch, so both controls stay or become visible
					// before the engine switches to single-word mode.
					if (singleWord != null && singleWord.isVisible()) {
						singleWord.setVisible(refresh);
						singleWord.invalidate();
						if (phraseWord != null) {
							phraseWord.setVisible(refresh);
							phraseWord.invalidate();
						}
						engine.processKey(2, 169, 1, 0, -1);
					} else if ((engine.getContext()
							.GetInfoContext().mCandMode & 2) != 0
							&& (engine.getContext()
									.GetInfoContext().mCandMode & 1) != 0) {
						if (phraseWord != null) {
							phraseWord.setVisible(true);
							phraseWord.setSelected(true);
							singleWordMode = false;
							phraseWord.invalidate();
						}
						if (singleWord != null) {
							singleWord.setVisible(true);
							singleWord.setSelected(false);
							singleWordMode = false;
							singleWord.invalidate();
						}
					} else {
						if (phraseWord != null) {
							phraseWord.setSelected(true);
							singleWordMode = false;
							phraseWord.setVisible(false);
							phraseWord.invalidate();
						}
						if (singleWord != null) {
							singleWord.setVisible(true);
							singleWord.setSelected(false);
							singleWordMode = false;
							singleWord.invalidate();
						}
					}
				}

			}
		}
	}

	boolean singleWordMode;

	private void handleKeyPress(String str) {
		if (str != null) {
			// A non-null key name must be non-empty, since its first character is read. Any key
			// that is not an ASCII letter or digit updates the input mode.
			char lower = str.toLowerCase().charAt(0);
            if ((lower < 'a' || lower > 'z') && (lower < '0' || lower > '9')) {
				updateInputMode();
			}

		}
		// Backspace and space leave an expanded, extended or popup candidate panel as it is. Every
		// other key collapses it.
		if (candidatePanel != null && !"\\key_backspace".equals(str)
				&& !"\\key_space".equals(str)) {
			if (candidatePanel.isExpanded() || candidatePanel.isExtended()) {
				candidatePanel.setExpanded(false, null);

				candidatePanel.setExtended(false);
			}
			if (candidatePanel != null && candidatePanel.isPopupShown()) {
				candidatePanel.setPopupShown(false, null);
				resetComposition();
			}
		}
		if (currentState != null && str.equals("\\key_navigation_left")) {
			if (((currentState.getModeMask() & 1) != 0 && currentState.getStateId() == 2)
					|| currentState.getStateId() == 5) {
				skinContext.getRenderContext().setState(21, false);
				if (candidatePanel.getType() == 0) {
					candidatePanel.resetPage();
					skinContext.getViewManager().setCandidate(candidatePanel);
				}

				if (currentState.getStateId() == 2) {
					ReportManager.getInstance().record("b93");
				} else if (currentState.getStateId() == 5) {
					ReportManager.getInstance().record("b94");
				}
			}
		}

		IQSCtrl wordExp = currentState
				.findCtrl("s_expend_word_keyboard");
		IQSCtrl phraseExp = currentState
				.findCtrl("s_expend_phrase_keyboard");
		ImeSession engine = skinContext.getInputEngine().getEngine();
		// Phrase and single-word keys send the same 1019 and 1018 messages and differ only in the
		// mode argument passed to processKey.
		if (str.equals("\\key_phraseword")) {
			engine.processKey(2, 169, 2, 0, -1);
			if (wordExp != null) {
				wordExp.setSelected(false);
				singleWordMode = false;
			}
			if (phraseExp != null) {
				phraseExp.setVisible(true);
				phraseExp.setSelected(true);
			}
			handleMessage2(1019, Integer.valueOf(255), Integer.valueOf(0));
			handleMessage2(1018, Integer.valueOf(255), Integer.valueOf(0));
		} else if (str.equals("\\key_singleword")) {
			engine.processKey(2, 169, 1, 0, -1);
			if (wordExp != null) {
				wordExp.setSelected(true);
				singleWordMode = true;
			}
			if (phraseExp != null) {
				phraseExp.setSelected(false);
			}
			handleMessage2(1019, Integer.valueOf(255), Integer.valueOf(0));
			handleMessage2(1018, Integer.valueOf(255), Integer.valueOf(0));
			// Only the single-word switch also brings back the toolbar and stops the cloud task.
			skinContext.getViewManager().showToolbar();
			stopCloudTask();
		}
		// Backspace in engine state 5 marks the adapter so the next step is treated as a backward
		// association.
		if (imSession != null && str.equals("\\key_backspace")) {
			if (imSession.getContext()
					.GetInfoContext().mStateId == 5) {
				imAdapter.mIsBackAssn = true;
			}
		}
	}

	private void refreshViews(int flags) {
		if ((flags & 1) > 0 && candidatePanel != null) {
			if (skinContext.getViewManager().isDefaultTextSize()) {
				candidatePanel.getView().setTextSize(CandidateViewController.DEFAULT_CAND_TEXT_SIZE);
			} else {
				candidatePanel.getView().setTextSize(SettingsManager.getInstance().getCandTextSize());
			}
			candidatePanel.refresh();
		}
		if ((flags & 2) > 0 && secondaryCand != null) {
			secondaryCand.refresh();
		}
		// Composition is refreshed when bit 4 is requested, and always in state 30. A view without
		// a handler is skipped.
		if (imSession != null && ((flags & 4) > 0 || imSession.getState() == 30)
				&& candidateView.getHandler() != null) {
			IMContext context = imSession.getContext();
			int stateId = currentState.getStateId();
			if (context.GetComp().mLen > 0L) {
				int modeMask = currentState.getModeMask();
				if (!(stateId == 14 && (modeMask & 2) != 0) && stateId != 30
						&& stateId != 34 && !candidatesEnabled) {
					String compBuffer = context.GetComp().mCompBuffer;
					if (stateId == 5) {
						// State 5 shows '？' as '＊', and '乛' as 'ㄥ' where the font cannot draw it
						compBuffer = compBuffer.replace('\uff1f', '\uff0a');
						if (!QSCanvas.isPaintableString("\u4e5b")) {
							compBuffer = compBuffer.replace('\u4e5b', '\u3125');
						}
					}
					candidateView.getHandler().setComposition(compBuffer,
							context.GetComp().mSelCaret, context.GetComp().mCaretPos);
				} else if ((stateId == 30 || stateId == 34 || candidatesEnabled) && composing) {
					showToneComposition();
				}
			} else {
				// An empty composition clears the shown text, and the floating keyboard is told as
				// well.
				candidateView.getHandler().setComposition("", 0L, 0L);
				if (FloatingKeyboardController.isFloatingEnabled()) {
					skinContext.getCandidateDisplay().onCompositionCleared();
				}
			}
		}
	}

	private void showToneComposition() {
		if (SettingsManager.getInstance().isToneEnabled()) {
			IQSCtrl ctrl = candidatePanel.getView().getFocusedCtrl();
			int index;
			if (ctrl instanceof CandItemCtrl) {
				index = ((CandItemCtrl) ctrl).getIndex();
			} else if (ctrl instanceof CandCellCtrl) {
				index = ((CandCellCtrl) ctrl).getCandIndex();
			} else {
				// Focus on something that is not a candidate falls back to index 0. That index is
				// below the 60000 threshold, so no tone text is shown.
				index = 0;
			}
			String word = skinContext.getCandidateData().getWordList().getWord(index);
			if (index >= 60000 && word != null && word.length() >= 0) {
				String toned = imProxy.IMDictConvertToneStringBuffer(word);
				if (toned != null) {
					candidateView.getHandler().setComposition(toned, 0L, toned.length());
				} else {
					candidateView.getHandler().setComposition("", 0L, 0L);
				}
				applyUpdateFlags(4);
			}
		}
	}

	private void applyUpdateFlags(int i) {
		if (imSession != null) {
			IMContext imcontext = imSession.getContext();
			if ((i & 1) > 0 && candidatePanel != null) {
				if (candidatePanel.getType() == 0) {
					skinContext.getViewManager().setCandidate(candidatePanel);
				} else if (candidatePanel.getType() == 4) {
					if ((imcontext.GetCand1().mFlag & 16) != 0) {
						skinContext.getViewManager().removeCandidate(
								candidatePanel);
					} else {
						skinContext.getViewManager().onAttach();
					}
				}
			}
			// The secondary candidate view is left untouched while the session is in state 30.
			if ((i & 2) > 0 && imSession.getState() != 30) {
				if (secondaryCand != null) {
					if (secondaryCand.getType() == 1) {
						skinContext.getViewManager().setMarginLeft(1);
						if ((imcontext.GetCand2().mFlag & 16) != 0) {
							if (active) {
								skinContext.getViewManager().selectCandidate(
										secondaryCand);
							} else if (!delayScheduled) {
								// The flag is set before posting, so repeated calls while inactive
								// queue only one delayed update.
								delayScheduled = true;
								skinContext.getViewManager()
										.getScrollGridView()
										.postDelayed(delayedUpdate, 200L);
							}
						} else if (candViewSub != null) {
							IQSCtrl topLine = currentState
									.findCtrl("keyboard_top_line");
							IQSCtrl bottomLine = currentState
									.findCtrl("keyboard_bottom_line");
							View gridview = skinContext.getViewManager()
									.getScrollGridView();
							if (gridview != null) {
								// Cancels any pending delayed update so it cannot override the
								// candidate pair set below.
								gridview.removeCallbacks(delayedUpdate);
							}
							skinContext.getViewManager().setCandidatePair(
									candViewSub, topLine, bottomLine);
						}
					} else if (secondaryCand.getType() == 5) {
						skinContext.getViewManager().setMarginLeft(0x10000);

						skinContext.getViewManager().setCandidateRange(
								candidatePanel, true, secondaryCand, true,
								false);
					} else if (secondaryCand.getType() == 3) {
						if ((imcontext.GetCand2().mFlag & 16) != 0) {
							skinContext.getViewManager().updateCandidate(
									secondaryCand);
						} else {
							skinContext.getViewManager().onAttach();
						}
					}
				}
			}
			if ((i & 4) > 0) {
				if (imSession.getState() == 3
						|| imSession.getState() == 31) {
					// With no keys, an empty composition or a locked panel, the toolbar returns
					// and the cloud task stops. Otherwise cloud candidates are refreshed.
					if (imcontext.GetComp().mKeyLen == 0
							|| imcontext.GetComp().mLen == 0
							|| candidatePanel.isLocked()) {
						skinContext.getViewManager().showToolbar();
						stopCloudTask();
						candidatePanel.setActive(false);
					} else {
						refreshCloudCand();
					}
				}
				if (candidateView.getHandler() != null) {
					if ((imcontext.GetComp().mFlag & 16) != 0) {
						if (candidateView.getHandler().isDirty()) {
							short shortHan = skinContext.getInputEngine()
									.getEngine().getContext()
									.GetInfoContext().mTempMode;
							long longHan = skinContext.getInputEngine()
									.getEngine().getContext()
									.GetInfoContext().mFlag;
							// Redraw is skipped for temp modes 1 and 4 unless the info flag is
							// exactly 4.
							if (!(shortHan == 4 || shortHan == 1)
									|| longHan == 4) {
								candidateView.getHandler().redraw();
							}
						}
						skinContext.getViewManager().setControl(candidateView.getHandler());
					} else {
						skinContext.getViewManager().hideKeyboard();
						skinContext.getViewManager().onHide();
					}
				}
			}
			if ((i & 16) > 0) {
				// The normal commit path is skipped only in states 14 or 26 while candidates are
				// off. In those states the history-diff branches below handle the commit instead.
				if (!((currentState.getStateId() == 14
						|| currentState.getStateId() == 26 ? true : false)
						&& !candidatesEnabled)) {
					if (imcontext.GetCommit().getCommitBuffer().length() > 0) {
						// Counts every non-empty commit. The history-diff path increments it too.
						ImeSyncController.state++;
						String commitBuf = imcontext.GetCommit()
								.getCommitBuffer();
						if (candidatePanel == null
								|| !candidatePanel.isExpanded()) {
							int i2 = currentState.getStateId();
							int j2 = currentState.getModeMask();
							if (i2 == 2) {
								if ((j2 & 2) != 0) {
									ReportManager.getInstance().record("b35");
									ReportManager.getInstance().recordCount("b28",
											commitBuf.length());
								} else if ((j2 & 1) != 0) {
									ReportManager.getInstance().record("b41");
									ReportManager.getInstance().recordCount("b27",
											commitBuf.length());
								}
							}
							ReportManager.getInstance().onCommitStart();
							// In states 30 or 34, or with candidates enabled, text typed while
							// composing is appended to the composer rather than committed. The
							// same test at 630 skips the daily word and skin statistics for it.
							if ((i2 == 30 || i2 == 34 || candidatesEnabled)
									&& composing) {
								if (!composer.isComposing()) {
									composer.appendText(commitBuf);
								}
							} else {
                                // When the committed text maps to cached emojis, the quick-emoji
                                // offer is shown in place of committing the text.
                                List<WordEntry> emojiList = EmojiCache.getEmojisByKey(skinContext.getTextManager().toEmojiKey(commitBuf));
                                if (ListUtils.isNotEmpty(emojiList)) {
                                    EmojiManager.reportOpenEvent(false);
                                    skinContext.getExpressionManager().setQuickEmojis(emojiList);
                                    handleMessage2(6002, commitBuf, "add");
                                } else {
                                    composer.commitText(commitBuf);
                                }
							}
							imAdapter.resetSuperKeyboardState();
							// The extended panel is kept only when the setting asks for it and it
							// holds a single row.
							if (candidatePanel.isExtended()
									&& SettingsManager.getInstance()
											.isKeepExtended()
									&& candidatePanel.getRowCount() == 1) {
								candidatePanel.setExtended(true);
								candidatePanel.relayout();
							}
							if (i2 == 2
									|| i2 == 31
									|| (imAdapter.getlPinyinLockState() && i2 == 4)) {
								ReportManager.getInstance().record("b201");
								CandExpPanel cloudCandi = skinContext
										.getCloudCandidates();
								if (cloudCandi != null
										&& cloudCandi.hasCandidates()) {
									if (cloudCandi.isCandidateShown()) {
										if (cloudCandi.isCloudResult()) {
											ReportManager.getInstance().record("b204");
										} else {
											ReportManager.getInstance().record("b208");
										}
									}
									if (cloudCandi.isCandidateSelected()) {
										if (cloudCandi.isCloudResult()) {
											ReportManager.getInstance().record("b205");
										} else {
											ReportManager.getInstance().record("b209");
											ReportManager.getInstance().record("b210");
										}
									}
									String s2 = "b203";
									if (!cloudCandi.isCloudResult()) {
										s2 = "b207";
									}
									ReportManager.getInstance().record(s2);
									cloudCandi.setLastWord((String) null);
								}
							}
							if (!((i2 == 30 || i2 == 34 || candidatesEnabled)
									&& composing)) {
								InputStatReporter
										.getInstance()
										.addTodayWords(
												Integer.valueOf(commitBuf
														.length()));
								SogouStatLogger.getInstance().setSlot(
										SogouStatLogger.SLOT_SKIN_ID,
										commitBuf);
								SogouStatLogger.getInstance()
										.writeSummary();
							}
						}
						lastCommitSize = commitBuf.length();
						// In states 30 and 34 one commit is appended to the previous one. Clearing
						// enabled2 makes the next commit replace lastCommit again.
						if ((currentState.getStateId() == 30 || currentState
								.getStateId() == 34)
								&& enabled2
								&& TextUtil.isNotEmpty(lastCommit)) {
							lastCommit += commitBuf;
							enabled2 = false;
						} else {
							lastCommit = commitBuf;
						}
						// Info flag bit 4 makes the text manager record the committed text.
						if ((imcontext.GetInfoContext().mFlag & 4) != 0) {
							skinContext.getTextManager().onCommitted(0, commitBuf);
						}
						keyRepeatCount = 0;
					}
					// This runs even when the commit buffer is empty, although onCommitStart only
					// runs for non-empty commits with the panel not expanded.
					ReportManager.getInstance().onCommitEnd();
				} else if (imcontext.GetComp().mHistoryLen > imcontext
						.GetCommit().getCommitBuffer().length()) {
					// History is longer than the commit here. The surplus is handed to the
					// composer. Example: history length 5 and commit length 3 give keyRepeatCount
					// = 2.
					keyRepeatCount = (int) (imcontext.GetComp().mHistoryLen - imcontext
							.GetCommit().getCommitBuffer().length());
					composer.setComposingEnd((int) (imcontext.GetComp().mHistoryLen - imcontext
							.GetCommit().getCommitBuffer().length()));
					retryCount = (int) (imcontext.GetCommit()
							.getCommitBuffer().length() - imcontext.GetComp().mHistoryLen);
					if (retryCount > 0) {
						pendingKeys.add(retryCount);
					}
				} else {
					// Find how much of the committed history matches and commit only the rest
					String s4 = null;
					int k = -1;
					if (!imcontext.GetCommit().getCommitBuffer()
							.startsWith(imcontext.GetComp().mHistoryBuffer)) {
						for (int i1 = 1; i1 < imcontext.GetComp().mHistoryLen; i1++) {
							if (imcontext.GetCommit()
									.getCommitBuffer()
									.startsWith(
											imcontext.GetComp().mHistoryBuffer
													.substring(
															0,
															(int) (imcontext
																	.GetComp().mHistoryLen - i1)))) {
								s4 = imcontext.GetCommit().getCommitBuffer()
										.substring(
												(int) (imcontext.GetComp().mHistoryLen - i1));
								k = i1;
								break;
							}
						}

					} else {
						// The commit starts with the whole history, so nothing typed is taken back
						// and only the tail is new. This branch runs only when mHistoryLen is no
						// more than the commit length, so the substring is in range.
						k = 0;
						s4 = imcontext.GetCommit().getCommitBuffer()
								.substring((int) imcontext.GetComp().mHistoryLen);
					}
					// k counts trailing history characters that did not match. The composer gives
					// them back before s4 is committed.
					if (k > 0) {
						composer.setComposingEnd(k);
						keyRepeatCount = k;
						retryCount = 0 - k;
					} else if (k == 0) {
						retryCount = 0;
						keyRepeatCount = 0;
					} else {
						keyRepeatCount = (int) imcontext.GetComp().mHistoryLen;
						composer.setComposingEnd((int) imcontext.GetComp().mHistoryLen);
						retryCount = 0 - (int) imcontext.GetComp().mHistoryLen;
						s4 = imcontext.GetCommit().getCommitBuffer();
					}
					if (s4 != null && s4.length() > 0) {
						ImeSyncController.state++;
						lastCommit = imSession.getContext().GetCommit()
								.getCommitBuffer();
						// retryCount is overwritten with the committed length whenever s4 is
						// non-empty, replacing the value set just above.
						retryCount = s4.length();
						if (retryCount > 0) {
							pendingKeys.add(retryCount);
						}
						if (candidatePanel == null
								|| !candidatePanel.isExpanded()) {
							composer.commitText(s4);
						}
						if ((imcontext.GetInfoContext().mFlag & 4) != 0) {
							skinContext.getTextManager().onCommitted(0, s4);
						}
					}
				}
			}
			short shorthan = imSession.getContext()
					.GetInfoContext().mTempMode;
			// Only temp modes 3, 2 and 1 send event 504, with arguments 1, 2 and 4 respectively.
			// Other modes send nothing.
			if (candidatePanel != null
					&& candidatePanel.getType() == 0) {
				if (shorthan == 3) {
					currentState.sendEvent(0, 504, 1, Integer.valueOf(0));
				} else if (shorthan == 2) {
					currentState.sendEvent(0, 504, 2, Integer.valueOf(0));
				} else if (shorthan == 1) {
					currentState.sendEvent(0, 504, 4, Integer.valueOf(0));
				}
			}
		}
	}
}
