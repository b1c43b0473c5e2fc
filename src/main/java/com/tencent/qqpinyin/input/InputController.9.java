package com.tencent.qqpinyin.input;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.HandwriteTouchView;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.report.sogou.EventReporter;
import com.tencent.qqpinyin.report.sogou.StatisticsCollector;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.share.EmojiShareManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.ButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.composition.CharUtils;
import com.tencent.qqpinyin.util.TimeLogger;
import java.util.Queue;
import java.util.Stack;

/**
 * Routes skin control events into the IME session, the candidate panel and the statistics
 * reporters, keeping the panel state (currentState, stateStack) and caps flags in step with each
 * key.
 */
public final class InputController implements CtrlListener {

	private Queue<Integer> pendingKeys;

	private ImeSession imSession;

	private IMProxy imProxy;

	private Composer composer;
	private CandidateController candidatePanel;
	private CandidateManager candidateManager;

	private com.tencent.qqpinyin.skin.interfaces.InputContext skinCallback;
	private com.tencent.qqpinyin.skin.interfaces.CandidateCache skinConfig;

	private String lastCommit = "";
	private com.tencent.qqpinyin.task.CloudCandController pendingTask = null;

	boolean singleWordMode;
	boolean capsChanged;
	private boolean busy = false;
	private int retryCount = 0;
	private boolean composing = true;
	private boolean candActive;
	boolean suspended;
	private boolean candidatesEnabled;
	private boolean pendingReset;

	SkinHost skinContext;
	private com.tencent.qqpinyin.skin.interfaces.SkinLayout candidateView;

	final int initialMode;
	final int defaultMode;
	boolean candidatesShown;

	private boolean imeEnabled = true;

	private IMAdaptSogou imAdapter;
	private SettingsManager settings;

	private EditorInfo editorInfo;
	private int inputFlags;
	private boolean acceptingInput = true;

	private ProgressDialog progressDialog = null;

	private boolean associationEnabled = true;

	private boolean[] keyFlags = new boolean[16];

	AbstractPanel currentState;

	private Stack<AbstractPanel> stateStack = new Stack<>();

	private byte[] lock;

	private boolean trackKeyInput;
	private boolean switchPending = false;
	private boolean languageSwitched = false;
	private boolean dupPackage = false;


	/**
	 * Persists the screen-style slider choice and applies it to the candidate width, both when a
	 * drag ends and when the panel is restored.
	 */
	private final class CandidateListener implements com.tencent.qqpinyin.client.LevelSliderListener {
		private CandidateViewController client = (CandidateViewController) skinContext
				.getViewManager();

		public CandidateListener() {
		}

		@Override
		public final void onDragEnd() {
			CandidateViewController.cancelAutoHide();

			client.getScreenStylePanel().getWidth();

			int size = client.getScreenStylePanel().getSelectedSize();

			// The level is stored 1-based, so selected level 0 is saved as skin size 1.
			settings.setSkinSize(client.getScreenStylePanel().getSelectedLevel() + 1);

			applyCandWidth(size);
		}

		@Override
		public final void onDragging() {
			CandidateViewController.cancelAutoHide();
		}

		@Override
		public final void onTap() {
			client.hideScreenStyle();
		}

		@Override
		public final void onRestore() {
			CandidateViewController.cancelAutoHide();

			client.hideScreenStyle();

			client.getScreenStylePanel().getWidth();
			int size = client.getScreenStylePanel().getSelectedSize();

			settings.setSkinSize(client.getScreenStylePanel().getSelectedLevel() + 1);

			applyCandWidth(size);
		}
	}

	/**
	 * Loops until interrupted: each pass runs onMessageLoop, posts a what=1 message carrying the
	 * current payload, then blocks on owner.lock until notified.
	 */
	final class MessageLoopTask extends com.tencent.qqpinyin.task.MessageTask {
		InputController owner;
		Handler handler2;
		Object payload;

		public final void setPayload(Object value) {
			payload = value;
		}

		@Override
		public final void run() {
			try {
				while (true) {
					onMessageLoop(owner);

					Message msg = handler2.obtainMessage();

					msg.what = 1;
					msg.obj = payload;

					postMessage(msg);

					// wait() must hold the monitor of the same object, or it throws
					// IllegalMonitorStateException; owner.lock must be non-null before the first
					// pass.
					synchronized (owner.lock) {
						owner.lock.wait();
						// The handler is swapped only after a notify, so the next pass posts
						// through handler2.
						handler = handler2;
					}
				}
			} catch (InterruptedException e1) {
				// Interruption is the only way out of the loop.
				e1.printStackTrace();
				return;
			}
		}

		protected MessageLoopTask() {
			super(null, null);
		}
	}

	final class PackageCheckTask implements Runnable {
		@Override
		public final void run() {
			// The result is OR-ed in, so once a duplicate is found the flag stays true for later
			// runs.
			dupPackage |= InputController.hasDuplicateEntries(skinContext.getRenderContext().getContext()
					.getPackageResourcePath());
		}
	}

	/**
	 * Holds an event code with its two arguments so the event can be handled later.
	 */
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


	/**
	 * Resolves the key name from the control's attribute 1, runs the key-specific side effects,
	 * then dispatches by the key table's match kind. Several paths return or break early, so the
	 * order of the steps below decides which reports and resets still run.
	 */
	private void handleKey(IQSCtrl ctrl) {
		int code = ctrl.getAttribute(1);
		String keyName = skinContext.getResourceManager().getStringTable()
				.getString(code);

		if (trackKeyInput || candidatesEnabled)
			resetOnTextKey(keyName);

		if ("\\key_backspace".equals(keyName)) {
			SettingsManager.getInstance()
					.setBackspaceUsed(true);
			// Backspace with an active selection only clears that selection
			if (skinContext.getEditState().isSelecting()) {
				resetComposition();
				candidatePanel.clearSelection();
				return;
			}
		}

		if ("\\key_enter".equals(keyName)) {
			composer.handleEnter();
		}

		if ("\\key_quickface".equals(keyName)) {
			// In panel type 34 quickface shows the handwriting touch view instead of running the
			// function key.
			if (currentState.getType() == 34) {
				HandwriteTouchView touchView = skinContext
						.getViewManager().getHandwriteTouchView();

				if (touchView != null) {
					touchView.show(skinContext);
				}
			} else if (!skinContext.getInputState().isBusy() && candActive) {
				resetComposition();
				handleFunctionKey(keyName);
			}
		} else if ("\\key_smile_search".equals(keyName)
				|| "\\key_smile_search_shuangpin".equals(keyName)
				|| "\\key_smile_search_stroke".equals(keyName)
				|| "\\key_smile_search_wubi".equals(keyName)) {
			resetComposition();
			handleFunctionKey(keyName);
		}

		EventReporter.getInstance().onEvent("b47");

		// A run of backspaces on a non-empty composition records one sentence before the first
		// backspace; the next other key records the buffer again and clears the flag.
		if (imSession != null) {
			String compBuffer = imSession.getContext().GetComp().mCompBuffer;
			if ("\\key_backspace".equals(keyName)
					&& !StatisticsCollector.flushed
					&& !TextUtils.isEmpty(compBuffer)
					&& !TextUtils.isEmpty(keyName)) {
				StatisticsCollector.getInstance()
						.addSentence(compBuffer + "#");

				StatisticsCollector.flushed = true;
			}

			if (!"\\key_backspace".equals(keyName)
					&& StatisticsCollector.flushed) {
				StatisticsCollector.getInstance()
						.addSentence(compBuffer + "#");

				StatisticsCollector.flushed = false;
			}

			if (TextUtils.isEmpty(compBuffer)
					&& !"\\key_backspace".equals(keyName)
					&& candidatePanel != null
					&& candidatePanel.getAssociationCount() > 0) {
				StatisticsCollector.getInstance()
						.recordPick("asso_retype");
			}

			// A "0" with nothing composed in panel types 2 or 14 is committed as literal text and
			// never reaches the key table.
			if ("0".equals(keyName) && TextUtils.isEmpty(compBuffer)
					&& (currentState.getType() == 2
							|| currentState.getType() == 14)) {
				composer.commitText("0");

				resetComposition();

				applyUpdateFlags(1);

				return;
			}
		}

		if (keyName.equals("\\key_fullscreen")) {
			// On API 14 and above in landscape the fullscreen and halfscreen keys are ignored
			// entirely. Otherwise the mode flags are re-sent with bit 0x10 set.
			if (Build.VERSION.SDK_INT < 14 || !skinContext
					.getScreenState().isLandscape()) {
				skinContext.getViewManager().setFullScreen(true);
				handleEvent(1011, Integer.valueOf(34),
						Integer.valueOf(skinContext
								.getRenderContext().getModeFlags() | 0x10));

				EventReporter.getInstance().onEvent("b77");
			} else {
				return;
			}
		} else if (keyName.equals("\\key_halfscreen")) {
			if (Build.VERSION.SDK_INT < 14 || !skinContext
					.getScreenState().isLandscape()) {
				skinContext.getViewManager().setFullScreen(false);
				skinContext.getViewManager().hidePanel();
				handleEvent(1011, Integer.valueOf(30),
						Integer.valueOf(skinContext
								.getRenderContext().getModeFlags() | 0x10));

				EventReporter.getInstance().onEvent("b77");
			} else {
				return;
			}
		}

		handleKeyPress(keyName);

		TimeLogger.getInstance().recordKey(keyName);

		// A control with no key name falls back to its action id; only "s_a_switchEn" maps to a
		// name, which then goes through the method-key branch.
		if (TextUtils.isEmpty(keyName)) {
			int action = ctrl.getActionId();

			if ("s_a_switchEn".equals(skinContext
					.getResourceManager().getStringTable().getString(action))) {
				keyName = "\\method_qwerty_english";
			} else {
				keyName = "";
			}
		}

		if (imSession != null
				&& ((currentState.getFlags() & 1) != 0 || currentState.getType() == 34)) {
			if (keyName.equals("\\key_quicksymbol")) {
				IMOption option = imSession.getOption();

				// 0x200000 equals 2097152. The option is written back only when the bit actually
				// changes.
				if ((option.mFlag & 0x200000L) == 2097152L) {
					option.mFlag &= ~0x200000L;
					imSession.setOption(option);
				}
			} else if (keyName.equals("\\key_quickface")) {
				if (currentState.getType() == 34) {
					candidatesShown = false;
					lastCommit = "";
				}

				IMOption option = imSession.getOption();
				// Quickface sets the same bit that quicksymbol clears, and also clears bit 4 of
				// mFlagEx.
				if ((option.mFlag & 0x200000L) != 2097152L) {
					option.mFlag |= 0x200000L;
					option.mFlagEx &= ~4L;
					imSession.setOption(option);
				}
			}
		}

		KeyTable.Match match = skinContext.getKeyTable().match(keyName);
		switch (match.kind) {
		case 1: {
			// A mapped action of 0 skips the session and goes straight to the 1013 fallback.
			int action = mapKeyCode(match.value);
			boolean handled;
			if (imSession != null && action != 0) {
				StateHolder holder = new StateHolder();
				holder.value = 2;
				holder.index = action;

				// Action 164 is sent as 165; it and 166 carry the selected candidate index.
				if (action == 164) {
					holder.index = 165;
					holder.lockA = candidatePanel.getSelectedIndex();
					holder.lockB = 2;
				} else if (action == 166) {
					holder.lockA = candidatePanel.getSelectedIndex();
					holder.lockB = 2;
				} else if (action == 145) {
					holder.lockA = 2;
					holder.lockB = 0;
				} else if (action == 4107) {
					holder.lockA = 1;
					holder.lockB = 0;
				} else {
					holder.lockA = 0;
					holder.lockB = 0;
				}

				// For value 32 the first candidate decides the emoji, share and contact-import
				// handling before the key goes to the session.
				if (match.value == 32) {
					if (candidatePanel.candidates.size() > 0) {
						IMCandItem cand = candidatePanel.candidates.get(0);
						// Phrase bit 0x10 stashes the first candidate's extend buffer in the
						// static pending fields.
						if ((cand.mPhraseInfo & 0x10L) != 0L) {
							CandidateController.pendingExtendBuffer = candidatePanel.candidates
									.get(0).mExtendBuffer;
							CandidateController.extendBufferPending = true;
						}
						if (candidatePanel.getCandPanel().getCtrlCount() > 0 && settings.isPinCandEnabled()) {
							IQSCtrl ctrl2 = candidatePanel.getCandPanel()
									.getCtrl(0);
							if (ctrl2 instanceof QSDualButtonCtrl) {
								QSDualButtonCtrl dbc = (QSDualButtonCtrl) ctrl2;

								int keyCode = dbc.getCaptionId();
								String word = skinContext
										.getResourceManager().getStringTable()
										.getString(dbc.getCaptionId());

								// A pinned contact-import candidate raises event 6005 with its
								// content string and the control; the break keeps the key from
								// reaching the session.
								if (keyCode >= 110000
										&& word.equals(skinContext.getAppContext()
												.getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
									handleEvent(
											6005,
											skinContext
													.getResourceManager()
													.getStringTable()
													.getString(dbc
															.getContentId()), dbc);

									StatisticsCollector.getInstance()
											.recordPick("b49");
									break;
								}
							}
						}

						String keyword = cand.mCandBuffer;

						ImeSession imeSession = skinContext
								.getSessionManager().getSession();
						// Emoji handling applies only while the selection caret is at 0; any null
						// link in the chain counts as not at 0.
						boolean firstCand = imeSession.getContext() != null
								&& imeSession.getContext().GetComp() != null
								&& imeSession.getContext().GetComp().mSelCaret == 0L;

						if (firstCand
								&& (EmojiCache.hasKeyMapping(keyword) || candidatePanel.isEmojiPreview() || candidatePanel
										.isEmojiSelected())) {
							// A second press on a previewed or selected emoji commits it: history,
							// report (b300 for multi-frame, else b109), composition cleared, then
							// events 1019 and 1018. The break stops the session from also handling
							// the key.
							if (candidatePanel.isEmojiPreview() || candidatePanel.isEmojiSelected()) {
								candidatePanel.setEmojiCandidate(false, null);
								candidatePanel.showEmojiTab(true);

								String emojiCode = candidatePanel.getEmojiCode();
								skinContext.getEmojiHistory().add(emojiCode);

								boolean isMultiframe = EmojiCache
										.isMultiFrameByCode(emojiCode);

								String emojiUmeng = "b109";
								if (isMultiframe) {
									emojiUmeng = "b300";
								}

								EventReporter.getInstance().onEvent(emojiUmeng);

								EmojiManager.reportOpen();

								if (imSession != null) {
									imSession.clearComposition();
									updateInputState();
								}
								candidatePanel.refresh();

								handleEvent(1019,
										Integer.valueOf(255),
										Integer.valueOf(0));
								handleEvent(1018,
										Integer.valueOf(255),
										Integer.valueOf(0));
								break;
							}
							candidatePanel.setEmojiCandidate(true, keyword);
							candidatePanel.showEmojiTab(false);
						} else if (candidatePanel.isEmojiSelected()
								|| candidatePanel.isEmojiPreview()) {
							candidatePanel.setEmojiCandidate(false, null);
							candidatePanel.showEmojiTab(false);
						}

						// refWrd is the caption of the second candidate control, and is set only
						// when sharing is enabled.
						String refWrd = null;
						if (settings.isShareCandEnabled()
								&& candidatePanel.getCandPanel()
										.getCtrlCount() > 1) {
							IQSCtrl ctrl2 = candidatePanel.getCandPanel()
									.getCtrl(1);
							if (ctrl2 instanceof QSDualButtonCtrl) {
								QSDualButtonCtrl dbc = (QSDualButtonCtrl) ctrl2;

								refWrd = skinContext
										.getResourceManager().getStringTable()
										.getString(dbc.getCaptionId());
							}
						}

						if (EmojiShareManager.getInstance().hasEmoji(
								keyword)
								&& refWrd != null
								&& !refWrd.equals(keyword)) {
							candidatePanel.setShareCandidate(true, keyword);

						} else if (EmojiShareManager.getInstance()
								.hasEmoji(keyword)
								&& refWrd == null
								&& settings.isShareCandEnabled()
								&& candidatePanel.getCandPanel().getCtrlCount() > 0) {
							candidatePanel.setShareCandidate(true, keyword);
						} else if (candidatePanel.hasShareCandidate()
								&& settings.isPinCandEnabled()) {

							// Text and package are read before the share state is cleared, since
							// clearing may drop them.
							String keyword2 = candidatePanel.getShareText();
							String packageName = candidatePanel
									.getSharePackage();

							candidatePanel.setShareCandidate(false, keyword2);

							EmojiShareManager.getInstance()
									.shareEmojiTo(keyword2, packageName);

							candidatePanel.setShareCandidate(false, null);

							resetComposition();
							break;
						} else if (candidatePanel.hasShareCandidate()) {
							candidatePanel.setShareCandidate(false, null);
						}
					}

					// This repeats the contact-import check so it also runs when the candidate
					// list is empty.
					if (candidatePanel.getCandPanel().getCtrlCount() > 0 && settings.isPinCandEnabled()) {
						IQSCtrl ctrl2 = candidatePanel.getCandPanel()
								.getCtrl(0);
						if (ctrl2 instanceof QSDualButtonCtrl) {
							QSDualButtonCtrl dbc = (QSDualButtonCtrl) ctrl2;

							int keyCode = dbc.getCaptionId();
							String word = skinContext
									.getResourceManager().getStringTable()
									.getString(dbc.getCaptionId());

							if (keyCode >= 110000
									&& word.equals(skinContext.getAppContext()
											.getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
								handleEvent(
										6005,
										skinContext
												.getResourceManager()
												.getStringTable()
												.getString(dbc
														.getContentId()), dbc);
								break;
							}
						}
					}
				}

				// For value 8, an emoji preview is left only once the caret has moved off 0, and a
				// share candidate is dropped when inputFlags bit 2 or bit 4 is set.
				if (match.value == 8) {
					ImeSession session2 = skinContext.getSessionManager().getSession();

					boolean atStart = session2.getContext() != null
							&& session2.getContext().GetComp() != null
							&& session2.getContext().GetComp().mSelCaret == 0L;
					if (!atStart
							&& (candidatePanel.isEmojiSelected() || candidatePanel
									.isEmojiPreview())) {
						candidatePanel.setEmojiCandidate(false, null);
						candidatePanel.showEmojiTab(false);
					}

					if ((inputFlags & 4) != 0
							&& candidatePanel.hasShareCandidate()) {
						candidatePanel.setShareCandidate(false, null);
					}

					if ((inputFlags & 2) != 0
							&& candidatePanel.hasShareCandidate()) {
						candidatePanel.setShareCandidate(false, null);
					}
				}

				// Stays -1 when any link in the chain is null. It is read before event 1014 so the
				// reports below use the state from before the key.
				short stateId = -1;
				if (skinContext.getSessionManager() != null
						&& skinContext.getSessionManager()
								.getSession() != null
						&& skinContext.getSessionManager()
								.getSession().getContext() != null
						&& skinContext.getSessionManager()
								.getSession().getContext()
								.GetInfoContext() != null) {
					stateId = skinContext.getSessionManager().getSession()
							.getContext().GetInfoContext().mStateId;
				}

				// A return of 1 means the session consumed the key.
				if (handleEvent(1014, Integer.valueOf(2), holder) == 1) {
					if (match.value == 32) {
						EventReporter.getInstance().onEvent("b49");
					}

					if (match.value == 13) {
						cancelRepeat();
						EventReporter.getInstance().onEvent("b50");
					}

					if (match.value == 32 || match.value == 13) {
						if (currentState.getType() == 2
								&& (currentState.getFlags() & 2) != 0) {
							EventReporter.getInstance().onEvent("b38");
							EventReporter.getInstance().onEvent("b36");

							// State 5 suppresses the second pair of reports.
							if (stateId != 5) {
								EventReporter.getInstance().onEvent("b39");
								EventReporter.getInstance().onEvent("b40");
							}
						} else if (currentState.getType() == 2
								&& (currentState.getFlags() & 1) != 0) {
							EventReporter.getInstance().onEvent("b44");
							EventReporter.getInstance().onEvent("b42");

							if (stateId != 5) {
								EventReporter.getInstance().onEvent("b45");
								EventReporter.getInstance().onEvent("b46");
							}
						}
					}

					if (match.value == 8) {
						if (TextUtils.isEmpty(((ButtonCtrl) ctrl).getLabel())) {
							StatisticsCollector.getInstance()
									.recordPick("asso_backspace");
						} else {
							StatisticsCollector.getInstance()
									.recordPick("asso_close");
						}

						if (currentState.getType() == 2
								&& (currentState.getFlags() & 2) != 0) {
							EventReporter.getInstance().onEvent("b32");
						} else if (currentState.getType() == 2
								&& (currentState.getFlags() & 1) != 0) {
							EventReporter.getInstance().onEvent("b30");
						}
					}

					if (match.value == 12) {
						if (currentState.getType() == 2
								&& (currentState.getFlags() & 2) != 0) {
							EventReporter.getInstance().onEvent("b34");
						} else if (currentState.getType() == 2
								&& (currentState.getFlags() & 1) != 0) {
							EventReporter.getInstance().onEvent("b33");
						}
					}
					// A backspace in session state 1 with association enabled stops key repeat and
					// breaks here, which also skips the b31/b29 reports after the if/else.
					if (match.value == 8
							&& imSession != null
							&& imSession.getContext()
									.GetInfoContext().mStateId == 1
							&& associationEnabled) {
						cancelRepeat();
						if (match.value == 8) {
							if (currentState.getType() == 2
									&& (currentState.getFlags() & 2) != 0) {
								EventReporter.getInstance().onEvent("b31");
							} else if (currentState.getType() == 2
									&& (currentState.getFlags() & 1) != 0) {
								EventReporter.getInstance().onEvent("b29");
							}
						}
						if (match.value == 8
								&& candidatePanel != null
								&& (candidatePanel.isEmojiSelected() || candidatePanel
										.isEmojiPreview())) {

							candidatePanel.setEmojiCandidate(false, null);
							candidatePanel.showEmojiTab(false);
							resetComposition();
						}
						break;
					}
					handled = true;
				} else {
					handled = false;
				}

				// An unconsumed backspace still counts as handled when the phrase flag is set,
				// after the composition is reset.
				if (match.value == 8 && !handled && hasPhraseFlag()) {
					resetComposition();
					handled = true;
				}

				if (currentState.getType() == 30
						&& match.value == 8
						&& imSession != null
						&& imSession.getContext()
								.GetInfoContext().mStateId == 1
						&& associationEnabled) {
					cancelRepeat();
				}
			} else {
				handled = false;
			}

			// Keys the session did not take are offered to event 1013 with the raw match value.
			if (!handled
					&& handleEvent(1013, Integer.valueOf(match.value),
							Integer.valueOf(0)) == 1
					&& match.value == 12
					&& currentState.getType() == 2
					&& (currentState.getFlags() & 1) != 0) {
				EventReporter.getInstance().onEvent("b33");
			}

			if (match.value == 8) {
				if (currentState.getType() == 2
						&& (currentState.getFlags() & 2) != 0) {
					EventReporter.getInstance().onEvent("b31");
					break;
				}
				if (currentState.getType() == 2
						&& (currentState.getFlags() & 1) != 0) {
					EventReporter.getInstance().onEvent("b29");
				}
			}
			break;
		}
		case 2: {
			if (match.value == 6) {
				StatisticsCollector.getInstance().recordMode("符");
			}
			// Switch keys reset the panel and composition only when inputFlags bit 2 is set.
			if (imSession != null
					&& keyName.startsWith("\\switch_")
					&& (inputFlags & 2) != 0) {
				if ((currentState.getFlags() & 1) != 0
						&& keyName.startsWith("\\switch_previous_chinese")) {
					int previousMethod = SettingsManager.getInstance()
							.getPreviousMethod();
					// The high byte holds the method index and bit 0 its flag; 0x0201 gives idx 2
					// and previous 1.
					int idx = (previousMethod & 0xFF00) >> 8;
					int previous = previousMethod & 0xFF & 1;
					if (idx == 2 && previous != 0) {
						// With info flag bit 4 set, the switch goes to the session as key 145.
						// Otherwise the adapter switches language, and an active super-mode
						// composition is re-sent with -221 and its suggestions refreshed.
						if ((imSession.getContext()
								.GetInfoContext().mFlag & 4L) != 0L) {
							dispatchAction(match.value);
							updateInputState();
							imSession.processKey(
									2, 145, 2, 0, -1);
						} else {
							languageSwitched = true;

							dispatchAction(match.value);

							updateInputState();

							imAdapter.switchLanguage();
							if (imAdapter.mSuperKeyboardOn
									&& IMProxy
											.isSuperMode(imAdapter.mSavedSuperIMEType)
									&& imAdapter
											.haveComposingNative()) {
								imProxy.handleInput(
										-221, 0,
										0);

								imAdapter
										.updateSuggestions();
							}

						}

						applyDefaultFlags(255);
						applyUpdateFlags(255);
						imAdapter.setSogouIME(1, 2);
						break;
					}
				}
				if (candidatePanel != null) {
					// In panel types 5 and 2 with no highlighted candidate, the switch key is
					// dropped and dispatchAction never runs.
					if ((currentState.getType() == 5 || currentState
							.getType() == 2)
							&& candidatePanel.getHighlightIndex() == -1) {
						break;
					}

					// composing is held false only while the panel and composition are reset.
					composing = false;
					// A native composition survives value 6 unless the panel type is 5 or 4.
					if (currentState.getType() != 30
							&& currentState.getType() != 34
							&& (!imAdapter
									.haveComposingNative()
									|| match.value != 6
									|| currentState.getType() == 5 || currentState
									.getType() == 4)) {
						candidatePanel.reset();
					}

					if (!imAdapter
							.haveComposingNative()
							|| match.value != 6
							|| currentState.getType() == 5
							|| currentState.getType() == 4) {
						resetComposition();
					}

					composing = true;
				}
			}

			if (currentState.getType() == 34
					&& skinContext.getViewManager().isPanelShown()) {
				skinContext.getViewManager().hidePanel();
			}

			if (match.value == 6) {
				EventReporter.getInstance().onEvent("b13");
			}
			dispatchAction(match.value);

			break;
		}
		case 3: {
			if (keyName.equals("\\method_qwerty_english")) {
				EventReporter.getInstance().onEvent("b12");

				if (currentState.getType() == 2) {
					StatisticsCollector.getInstance().recordMode("英");
				} else {
					StatisticsCollector.getInstance().recordMode("中");
				}
				if (currentState.getType() == 2) {
					// In panel type 2 the session's temp mode and state may consume the key as 158
					// and/or 156, and the branch breaks before any mode change is sent.
					short tempMode = imSession.getContext()
							.GetInfoContext().mTempMode;
					if (imSession.getContext()
							.GetInfoContext().mStateId == 2
							|| tempMode == 3) {
						if (pendingTask != null) {
							pendingTask.cancel();
						}
						if (tempMode == 3) {
							imSession.processKey(2, 158, 0, 0, -1);
						}

						if ((imSession.getContext().GetInfoContext().mFlag & 4L) != 0L) {
							// From a previous mode of type 14, the mode is restored with flag bit
							// 1 or bit 2 instead of sending 156.
							if (skinContext.getModeManager().getPreviousMode().type == 14
									&& (skinContext.getModeManager()
											.getPreviousMode().flags & 1) != 0) {
								handleEvent(1011,
										Integer.valueOf(14), Integer
												.valueOf(skinContext
														.getRenderContext()
														.getModeFlags() | 1));

								imSession.processKey(2, 145, 2, 0, -1);
								updateInputState();
								applyDefaultFlags(255);
								applyUpdateFlags(255);
								break;
							}
							if (skinContext.getModeManager().getPreviousMode().type == 14
									&& (skinContext.getModeManager()
											.getPreviousMode().flags & 2) != 0) {
								candidatePanel.reset();
								resetComposition();
								composing = true;
								handleEvent(1011,
										Integer.valueOf(14), Integer
												.valueOf(skinContext
														.getRenderContext()
														.getModeFlags() | 2));

								updateInputState();
								applyDefaultFlags(255);
								applyUpdateFlags(255);

								break;
							}
						}

						imSession.processKey(2, 156, 0, 0,
								-1);
						if (candidatePanel != null) {
							candidatePanel.setNeedsUpdate(true);
						}
						if (imSession.getContext()
								.GetInfoContext().mTempMode == 2
								&& settings
										.isExpandKeyboardEnabled()) {
							IQSCtrl wordc1 = currentState
									.findCtrl("s_expend_word_keyboard");
							IQSCtrl phrncl = currentState
									.findCtrl("s_expend_phrase_keyboard");
							if (wordc1 != null) {
								wordc1.setChecked(false);
								singleWordMode = false;
								wordc1.refresh();
							}

							if (phrncl != null) {
								phrncl.setEnabled(false);
								phrncl.setChecked(true);
								phrncl.refresh();
							}

						}

						applyDefaultFlags(255);
						applyUpdateFlags(255);
						break;
					} else if (tempMode == 2) {
						imSession.processKey(2, 158, 0, 0, -1);

						if (candidatePanel != null) {
							candidatePanel.setNeedsUpdate(true);
						}

						if (settings.isExpandKeyboardEnabled()) {
							IQSCtrl wordc1 = currentState
									.findCtrl("s_expend_word_keyboard");
							IQSCtrl phrncl = currentState
									.findCtrl("s_expend_phrase_keyboard");
							if (wordc1 != null) {
								wordc1.setChecked(false);
								singleWordMode = false;
								wordc1.refresh();
							}

							if (phrncl != null) {
								phrncl.setEnabled(true);
								phrncl.setChecked(true);
								phrncl.refresh();
							}
						}
						applyDefaultFlags(255);
						applyUpdateFlags(255);
						break;
					}
				}

				// The low 16 bits of match.value are replaced with the stored pair value;
				// 0x00030001 with pair 0x0005 becomes 0x00030005.
				BytePair pair2 = BytePair.ofType(settings, 2);
				match.value &= 0xFFFF0000;
				match.value |= pair2.getValue();
			}

			if (keyName.equals("\\method_digit_digit")) {
				EventReporter.getInstance().onEvent("b14");
				StatisticsCollector.getInstance().recordMode("数");

				// By && precedence this reads (type 2, or type 14 with flag bit 1), and
				// additionally a session.
				if ((currentState.getType() == 2 || currentState.getType() == 14
						&& (currentState.getFlags() & 1) != 0)
						&& imSession != null) {
					short tempMode = imSession.getContext()
							.GetInfoContext().mTempMode;
					short stateid2 = imSession.getContext()
							.GetInfoContext().mStateId;

					if (tempMode == 3) {
						imSession.processKey(2, 158, 0, 0, -1);
						updateExpendWords(true);
						applyDefaultFlags(255);
						applyUpdateFlags(255);
						break;
					} else if (stateid2 == 2 || tempMode == 2) {
						if (pendingTask != null) {
							pendingTask.cancel();
						}
						if (tempMode == 2) {
							imSession.processKey(2, 158, 0, 0, -1);
						}

						// Key 157 is sent only after temp mode 2 has been left through 158.
						imSession.processKey(2, 157, 0, 0, -1);

						if (imSession.getContext()
								.GetInfoContext().mTempMode != 1) {
							updateExpendWords(false);
						} else {
							refreshStateFlags();
						}
						updateInputState();
						applyDefaultFlags(255);
						applyUpdateFlags(255);
						break;
					}

				}
			}

			if (candidatePanel != null
					&& (inputFlags & 2) != 0) {
				if ((currentState.getType() == 5 || currentState
						.getType() == 2)
						&& candidatePanel.getHighlightIndex() == -1) {
					break;
				}
				composing = false;
				if (currentState.getType() != 30
						&& currentState.getType() != 34) {
					candidatePanel.reset();
				}
				resetComposition();

				composing = true;
			}

			if (currentState.getType() == 34
					&& skinContext.getViewManager().isPanelShown()) {
				skinContext.getViewManager().hidePanel();
			}

			// The new mode keeps the composer's current mode flags OR-ed onto match.value.
			handleEvent(
					1011,
					match.extra,
					Integer.valueOf(match.value
							| composer.getModeFlags()));
			break;
		}
		case 4: {
			// While input is locked, character keys are dropped entirely.
			if (skinContext.getViewManager() != null
					&& skinContext.getViewManager().isInputLocked()) {
				break;
			}

			// An empty key name gives 0 and skips the session path.
			int keyChar = filterKeyChar(keyName.length() > 0 ? (int) keyName.charAt(0) : 0);

			int fixedMode = skinContext.getModeManager().getCurrentMode()
					.getType();

			boolean consumed;
			if (keyName.length() == 1 && keyChar != 0) {

				StateHolder holder = new StateHolder();
				// By && precedence this reads type 1002, or type 14 with flag bit 1 clear and
				// English prediction off; such keys are committed directly without the session.
				if (currentState.getType() == 1002
						|| currentState.getType() == 14 && (currentState
								.getFlags() & 1) == 0
						&& !settings.isEnglishPredictionEnabled()) {
					if ((inputFlags & 0x10) != 0) {
						// Bit 0x10 uppercases only while a lower key is held. Bit 0x20 always
						// uppercases, and clears temp caps unless a temp-caps key is held. Bit
						// 0x80 uppercases unless a caps-lock key is held.
						if (skinContext
								.getKeyStates()
								.isPressed(skinContext.getResourceManager()
										.getStringTable().getId("s_lower"))
								|| skinContext
										.getKeyStates()
										.isPressed(skinContext
												.getResourceManager().getStringTable()
												.getId("s_lower_9"))) {
							keyName = keyName.toUpperCase();

							capsChanged = true;
						}
					} else if ((inputFlags & 0x20) != 0) {
						if (!skinContext
								.getKeyStates()
								.isPressed(skinContext
										.getResourceManager().getStringTable()
										.getId("s_capsTemp"))
								&& !skinContext
										.getKeyStates()
										.isPressed(skinContext
												.getResourceManager().getStringTable()
												.getId("s_capsTemp_9"))) {
							keyName = keyName.toUpperCase();

							clearTempCaps();
						} else {
							keyName = keyName.toUpperCase();

							capsChanged = true;
						}
					} else if ((inputFlags & 0x80) != 0) {
						if (!skinContext
								.getKeyStates()
								.isPressed(skinContext
										.getResourceManager().getStringTable()
										.getId("s_capsLock"))
								&& !skinContext
										.getKeyStates()
										.isPressed(skinContext
												.getResourceManager().getStringTable()
												.getId("s_capsLock_9"))) {
							keyName = keyName.toUpperCase();
						} else {
							capsChanged = true;
						}
					}
					if (pendingReset && !settings.isEnglishPredictionEnabled()) {

						resetComposition();
					}

					composer.commitText(keyName);

					refreshCandidates();

					lastCommit = keyName;
					break;
				} else if (currentState.getType() == 14) {
					char lower = keyName.toLowerCase().charAt(0);

					// In a number-class editor (inputType & 0x0f) only digit keys pass in panel
					// type 14.
					if (editorInfo != null
							&& currentState.getType() == 14
							&& (editorInfo.inputType & 0x0000000f) == EditorInfo.TYPE_CLASS_NUMBER
							&& (lower < '0' || lower > '9')) {
						break;
					}
					holder.value = 2;
					holder.index = keyChar;
					holder.lockA = 0;
					holder.lockB = 0;
					if (lower >= 'a' && lower <= 'z'
							|| lower >= '0' && lower <= '9') {
						if ((inputFlags & 0x10) != 0) {
							if (skinContext
									.getKeyStates()
									.isPressed(skinContext
											.getResourceManager().getStringTable()
											.getId("s_lower"))
									|| skinContext
											.getKeyStates()
											.isPressed(skinContext
													.getResourceManager()
													.getStringTable()
													.getId("s_lower_9"))) {
								capsChanged = true;
							}
						} else if ((inputFlags & 0x20) != 0) {
							if (skinContext
									.getKeyStates()
									.isPressed(skinContext
											.getResourceManager().getStringTable()
											.getId("s_capsTemp"))
									|| skinContext
											.getKeyStates()
											.isPressed(skinContext
													.getResourceManager()
													.getStringTable()
													.getId("s_capsTemp_9"))) {
								capsChanged = true;
							}
							// With temp caps on, an existing composition is first sent key 179
							// with argument 3.
							if (candidatePanel.hasComposition()) {
								ImeSession session3 = skinContext
										.getSessionManager().getSession();

								if (session3 != null) {
									session3.processKey(
											2,
											179, 3,
											0,
											-1);
								}
							}
						} else if ((inputFlags & 0x80) != 0) {
							if (!skinContext
									.getKeyStates()
									.isPressed(skinContext
											.getResourceManager().getStringTable()
											.getId("s_capsLock"))
									&& !skinContext
											.getKeyStates()
											.isPressed(skinContext
													.getResourceManager()
													.getStringTable()
													.getId("s_capsLock_9"))) {
								if (candidatePanel != null
										&& candidatePanel.isCapsAllowed()) {
									if (candidatePanel.isCapsAllowed()) {
										// lockA 142 asks the session for the caps form of the
										// character.
										holder.lockA = 142;
									}
								} else {
									holder.lockA = 142;
								}
							} else {
								capsChanged = true;
							}
						}
					}
				} else {
					holder.value = 2;
					holder.index = keyChar;
					holder.lockA = 0;
					holder.lockB = 0;
					if ((inputFlags & 0x10) != 0) {
						if (skinContext
								.getKeyStates()
								.isPressed(skinContext
										.getResourceManager().getStringTable()
										.getId("s_lower"))
								|| skinContext
										.getKeyStates()
										.isPressed(skinContext
												.getResourceManager().getStringTable()
												.getId("s_lower_9"))) {
							capsChanged = true;
						}
					} else if ((inputFlags & 0x20) != 0) {
						if (skinContext
								.getKeyStates()
								.isPressed(skinContext
										.getResourceManager().getStringTable()
										.getId("s_capsTemp"))
								|| skinContext
										.getKeyStates()
										.isPressed(skinContext
												.getResourceManager().getStringTable()
												.getId("s_capsTemp_9"))) {
							capsChanged = true;
						}
						if (candidatePanel.hasComposition()) {
							ImeSession session3 = skinContext.getSessionManager()
									.getSession();
							if (session3 != null) {
								session3.processKey(2, 179,
										3, 0, -1);
							}
						}
					} else if ((inputFlags & 0x80) != 0) {
						if (!skinContext
								.getKeyStates()
								.isPressed(skinContext
										.getResourceManager().getStringTable()
										.getId("s_capsLock"))
								&& !skinContext
										.getKeyStates()
										.isPressed(skinContext
												.getResourceManager()
												.getStringTable()
												.getId("s_capsLock_9"))) {
							if (candidatePanel != null
									&& candidatePanel.isCapsAllowed()) {
								if (candidatePanel.isCapsAllowed()) {
									holder.lockA = 142;
								}
							} else {
								holder.lockA = 142;
							}
						} else {
							capsChanged = true;
						}
					}
				}

				// Mode 12 never offers the character to the session.
				if (fixedMode == 12) {
					consumed = false;
				} else if (handleEvent(1014, Integer.valueOf(2), holder) == 1) {
					consumed = true;
				} else {
					consumed = false;
				}
			} else {
				consumed = false;
			}

			if (!consumed) {
				// This is the negation of the direct-commit test above: those panel types skip to
				// the plain commit at the end.
				if (currentState.getType() != 1002
						&& (currentState.getType() != 14
								|| (currentState.getFlags() & 1) != 0
								|| settings.isEnglishPredictionEnabled())) {
					if (currentState.getType() == 14
							&& (TextUtils.equals(keyName, ",") || TextUtils
									.equals(keyName, "."))) {
						// In panel type 14 comma and period go through commitInput.
						commitInput(keyName, true, false);
						break;
					}

					// The ellipsis is committed at once and resets the composition.
					if (TextUtils.equals(keyName, "…")) {

						composer.commitText(keyName);

						lastCommit = keyName;

						resetComposition();

						applyDefaultFlags(1);
						break;
					}

					if ((inputFlags & 0x20) != 0) {
						keyName = keyName.toUpperCase();

						clearTempCaps();
					} else if ((inputFlags & 0x80) != 0) {
						keyName = keyName.toUpperCase();
					}

					StateHolder holder = new StateHolder();

					holder.value = 2;

					if (keyName != null && keyName.length() > 0) {
						// Index 70 carries the raw character in lockA; an empty name sends index
						// 0.
						holder.index = 70;

						holder.lockA = (int) keyName.charAt(0);
					} else {
						holder.index = 0;
						holder.lockA = 0;
					}

					holder.lockB = 0;

					ImeSession session4 = skinContext.getSessionManager()
							.getSession();
					// In mode 2 with a non-empty composition the commit is reported before
					// dispatch, since the session may clear the composition.
					if (fixedMode == 2 && session4 != null) {
						IMContext context = session4.getContext();
						if (context != null && context.GetComp() != null
								&& context.GetComp().mLen > 0L) {
							int modeFlags = skinContext.getModeManager()
									.getCurrentMode().getFlags();
							if ((modeFlags & 1) != 0) {
								EventReporter.getInstance().onEvent("b44");
								EventReporter.getInstance().onEvent("b42");

								EventReporter.getInstance().onEvent("b45");
								EventReporter.getInstance().onEvent("b46");

							} else if ((modeFlags & 2) != 0) {
								EventReporter.getInstance().onEvent("b38");
								EventReporter.getInstance().onEvent("b36");

								EventReporter.getInstance().onEvent("b39");
								EventReporter.getInstance().onEvent("b40");
								EventReporter.getInstance().onEvent("b56");

							}
						}
					}

					// If the session rejects the character, it is committed as plain text.
					if (handleEvent(1014, Integer.valueOf(2), holder) != 1) {

						composer.commitText(keyName);

						StatisticsCollector.getInstance().recordPick(keyName);
						lastCommit = keyName;

						if (holder.index == 70) {
							// "@" in modes 14 or 12 opens the symbol mode when config string 50
							// has more than one character. Other characters end successive input
							// with a NUL-terminated tag: "num" for digits, else the character
							// itself.
							if (fixedMode != 14 && fixedMode != 12
									|| !keyName.equals("@")) {
								if (CharUtils.isDigit(keyName.charAt(0))) {
									imAdapter.endSuccessiveInput(new char[] { 'n', 'u', 'm', '\0' });
								} else {
									cancelTimer();
									imAdapter.endSuccessiveInput(new char[] { keyName.toCharArray()[0], '\0' });
								}
							} else {
								String exchange = skinContext
										.getRenderContext().getConfigString(50);

								if (exchange != null
										&& exchange.length() > 1) {
									switchToSymbolMode();
								}
							}
						}

						refreshCandidates();

					}
					break;
				}

				// Direct-commit panels also send event 6002; an "@" that opens symbol mode keeps
				// the composition.
				composer.commitText(keyName);
				handleEvent(6002, keyName, "add");
				String exchange = skinContext.getRenderContext().getConfigString(50);
				if (keyName.equals("@") && exchange != null && exchange.length() > 1) {
					switchToSymbolMode();
					break;
				}
				resetComposition();
			}
			break;
		}
		default:
			break;
		}
	}

}
