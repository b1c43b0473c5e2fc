package com.tencent.qqpinyin.input;

import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.KeyGestureTracker;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.client.balloon.BalloonPopup2;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.event.ValueEvent;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.report.sogou.EmojiReporter;
import com.tencent.qqpinyin.report.sogou.KeyReporter;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.ButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.PopupCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.BalloonManager;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.ViewManager;
import com.tencent.qqpinyin.skin.platform.PlatformInputEngine;
import com.tencent.qqpinyin.skin.transform.sound.SoundSkinManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.task.InputTask;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.tips.TipManagerFactory;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.CacheUtil;
import com.tencent.qqpinyin.util.InputEditorUtil;
import com.tencent.qqpinyin.util.TextUtil;
import com.tencent.qqpinyin.voice.VoiceInputController;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import org.greenrobot.eventbus.EventBus;

public final class InputController implements CtrlListener
{
    private static final String KEY_PREVIOUS_CHINESE = "\\switch_previous_chinese";
    private static final String KEY_ENGLISH = "\\method_qwerty_english";
    private static final String KEY_QUICKFACE = "\\key_quickface";
    private static final String KEY_CLEAR = "\\key_clear";

    private InputContext skinCallback;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter;
    AbstractPanel currentState;
    private CandidateController candidatePanel;
    private CandidateController extraCandidatePanel;
    private ImeSession imSession;
    private int inputFlags;
    private EditorInfo editorInfo;
    private SettingsManager settings;
    private IconIndicatorView clientSession;
    SkinHost skinHost;
    private Composer composer;
    private String lastCommit = "";
    private boolean enabled2 = true;
    private InputTask pendingTask = null;
    private boolean busy = false;
    private boolean keyConsumed = false;
    private Stack<AbstractPanel> panelStack = new Stack<>();
    private PopupCtrl popupCtrl = null;
    private PopupCtrl extraPopupCtrl = null;
    IQSCtrl currentCtrl = null;
    boolean candidateShown = false;
    private boolean longPressActive = false;
    private boolean showAllowed = true;
    private boolean dupPackage = false;
    final int initialMode;
    private boolean composing;
    boolean handwriteReady;
    private CountDownTimer longPressTimer;
    private boolean candActive;
    Queue<PendingEvent> pendingMessages;
    private IQSCtrl lastPressedCtrl;
    boolean suspended;
    private boolean editorChanged;
    boolean capsChanged;
    private boolean editorSwitched;
    private boolean candidatesEnabled;
    private boolean enabled;

    @Override
    public final int handleMessage2(int msg, Object arg0, Object arg1)
    {
        int result = 1;
        if (dupPackage)
        {
            return result;
        }

        // While the expression panel is busy, events are queued and replayed later.
        if (currentState != null && clientSession != null
                && currentState.getId() == 30
                && clientSession.isAnimating())
        {
            pendingMessages.add(new PendingEvent(msg, arg0, arg1));
            return result;
        }

        switch (msg)
        {
        case 32:
            ToolboardManager.hideAll();
            skinHost.getExpressionManager().clear();
            if (popupCtrl != null) {
              popupCtrl.release();
              popupCtrl = null;
            }
            if (extraPopupCtrl != null) {
              extraPopupCtrl.release();
              extraPopupCtrl = null;
            }
            CacheUtil.clear();
            if (extraCandidatePanel != null) {
              extraCandidatePanel.release();
              extraCandidatePanel = null;
            }
            SkinPanelState.reset();
            if ((SettingsManager.getInstance().getTrackerInterval() > 0
                    || SettingsManager.getInstance().getTrackerLimit() > 0)
                    && !FloatingKeyboardController.isFloatingEnabled()) {
              skinHost.getSessionTracker().stop();
            }
            if (FloatingKeyboardController.isFloatingEnabled()) {
              skinHost.getCandidateDisplay().hide();
            }
            break;
        case 1000:
        {
            int keyCode = ((IQSCtrl) arg0).getKeyId(1);
            String keyBinding = skinHost.getCtrlManager().getKeyMap().getName(keyCode);

            if (KEY_QUICKFACE.equals(keyBinding)) {
              skinHost.getViewManager().onQuickFaceKey();
            }
            short tempMode;
            if (imSession == null) {
              tempMode = 1;
            } else {
              tempMode = imSession.getEngine().GetInfoContext().mTempMode;
            }
            if ((tempMode != 2) && (
              (KEY_PREVIOUS_CHINESE.equals(keyBinding)) ||
              (KEY_ENGLISH
              .equals(keyBinding))))
            {
              this.currentCtrl = ((IQSCtrl)arg0);

              // Long press on the language switch key opens the switch menu.
              if (this.longPressTimer == null)
              {
                this.longPressTimer = new CountDownTimer(
                  ViewConfiguration.getLongPressTimeout(),
                  ViewConfiguration.getLongPressTimeout()) {
                  @Override
                  public void onTick(long millisUntilFinished) {
                  }

                  @Override
                  public void onFinish()
                  {
                    InputController.this.candidateShown = true;
                  }
                };
              }
              this.longPressActive = true;
              this.longPressTimer.start();

              if (this.composing) {
                this.composing = false;
                if (this.candidatesEnabled) {
                  setTempHwMode(false);
                }
                applyUpdateFlags(255);
                resetComposition();
              }
            }

            cancelRepeat();
            keyConsumed = false;
            IQSCtrl qsctrl = (IQSCtrl)arg0;
            this.lastPressedCtrl = qsctrl;
            if (skinHost.getSlotManager() != null) {
              skinHost.getSlotManager().reset();
            }
            BalloonManager bCtrl = skinHost.getBalloonManager();
            boolean balloonShifted;
            if ((this.inputFlags & 0x10) != 0) {
              balloonShifted =
                !skinHost.getSlotManager().isSet(
                skinHost.getCtrlManager().getKeyMap().getId(
                "s_lower"));
            }
            else if ((this.inputFlags & 0x20) != 0) {
              balloonShifted = false;
            }
            else {
              balloonShifted = (this.inputFlags & 0x80) == 0
                || skinHost.getSlotManager().isSet(
                  skinHost.getCtrlManager().getKeyMap().getId("s_capsLock"));
            }
            bCtrl.prepare(this.currentState.getId(), this.currentState.getMode(),
              qsctrl, balloonShifted);
            if ((this.currentState.getMode() & 0x2) != 0)
              bCtrl.show((IntPoint)arg1, qsctrl,
                SettingsManager.getInstance().isBalloonEnabled());
            else if (this.currentState.getId() != 34) {
              bCtrl.show((IntPoint)arg1, qsctrl, false);
            }
            onCtrlEvent(msg, qsctrl);
            playKeySound((IQSCtrl)arg0);
            VoiceInputController.getInstance(skinHost).onKeyDown(
              qsctrl, (IntPoint)arg1);
            KeyGestureTracker.getInstance(skinHost).onDown(
              qsctrl, (IntPoint)arg1);

            if ((this.imSession != null) &&
              (this.imSession.getEngine().GetComp() != null)) {
              String composingText = this.imSession.getEngine().GetComp()
                .mCompBuffer;
              if ((KEY_QUICKFACE.equals(keyBinding)) &&
                ((this.currentState.getId() == 34) ||
                (TextUtils.isEmpty(composingText)) ||
                ((TextUtils.isEmpty(composingText)) &&
                (this.candidatePanel != null) &&
                (this.candidatePanel.getCandidateCount() > 0)))) {
                this.candActive = true;
              }
            }

            if ((qsctrl instanceof QSDualButtonCtrl)
              && "s_e_split".equals(((QSDualButtonCtrl)qsctrl).getName())) {
              KeyReporter.getInstance().report("");
            }
        }
            break;
        case 1001:
        {
            onKeyRelease();

            if ((this.candidateShown) &&
              (this.skinHost.getBalloonView().isShowing())) {
              this.skinHost.getBalloonView().dismiss();
              break;
            }

            int i = ((IQSCtrl)arg0).getKeyId(1);
            String keyBinding = this.skinHost.getCtrlManager().getKeyMap()
              .getName(i);
            if (keyBinding != null) {
              char prefix = '\000';
              if (keyBinding.length() > 0)
                prefix = keyBinding.charAt(0);

              if (((IMAdaptSogou.mCurIMEType == 2) ||
                (IMAdaptSogou.mCurIMEType == 7)) &&
                (prefix >= 'a') && (prefix <= 'z') &&
                (IMAdaptSogou.mCurIMEMode == 131074) &&
                (this.imAdapter.mQwertyCorrectOn)) {
                this.imAdapter.correctKeyResponse(arg0,
                  arg1,
                  this.currentState.getKeyLayout());
              }
            }

            if ((keyBinding != null) &&
              (!this.candidateShown) &&
              ((KEY_PREVIOUS_CHINESE.equals(keyBinding)) ||
              (KEY_ENGLISH.equals(keyBinding)))) {
              KeyReporter.getInstance().report("");
              if (SkinPanelState.active) {
                KeyReporter.getInstance()
                  .report("");
              }
            }

            this.skinHost.getBalloonManager().hide((IQSCtrl)arg0);
            if ((arg0 instanceof IQSCtrl)) {
              onCtrlEvent(msg, (IQSCtrl)arg0);
            }

            VoiceInputController.getInstance(this.skinHost).onKeyUp();
            KeyGestureTracker.getInstance(this.skinHost).onUp(
              (IntPoint)arg1);
        }
            break;
        case 1002:
        {
            BalloonManager bCtrl = this.skinHost.getBalloonManager();
            if (!this.candidateShown) {
              if (!this.keyConsumed) {
                handleKey((IQSCtrl)arg0);
                break;
              }
              if ((this.keyConsumed) && (!bCtrl.isShowing()))
                handleKey((IQSCtrl)arg0);
            }
        }
            break;
        case 1003:
            if (!this.keyConsumed) {
              inputKeyValue(this.skinHost.getCtrlManager()
                .getKeyMap().getName(((IQSCtrl)arg0).getKeyId(16)));
            }
            break;
        case 1004:
            if (!this.keyConsumed) {
              inputKeyValue(this.skinHost.getCtrlManager()
                .getKeyMap().getName(((IQSCtrl)arg0).getKeyId(256)));
            }
            break;
        case 1005:
        {
            if (!this.keyConsumed) {
              String flickValue = this.skinHost.getCtrlManager()
                .getKeyMap().getName(((IQSCtrl)arg0).getKeyId(4096));
              if ((SettingsManager.getInstance().isFlickInputEnabled()) ||
                (TextUtil.isPunctuation(this.skinHost.getCtrlManager().getKeyMap().getName(
                ((IQSCtrl)arg0).getKeyId(4096)))) ||
                ((this.currentState.getMode() & 0x2) == 0))
              {
                inputKeyValue(flickValue);
              }

              if (isCommaKey((IQSCtrl)arg0)) {
                selectWord(flickValue);
              }
            }
        }
            break;
        case 1006:
            if ((!this.keyConsumed) &&
              ((SettingsManager.getInstance().isFlickInputEnabled()) ||
              ((this.currentState.getMode() & 0x2) == 0))) {
              inputKeyValue(this.skinHost.getCtrlManager()
                .getKeyMap().getName(((IQSCtrl)arg0).getKeyId(65536)));
            }
            break;
        case 1011:
        {
            if (this.candidateShown) {
              this.candidateShown = false;
            }

            boolean noPanel;
            if ((FloatingKeyboardController.isFloatingEnabled()) &&
              (this.currentState != null)) {
              this.skinHost.getCandidateDisplay();
              int panelId = this.currentState.getId();
              this.currentState.getMode();
              int mode = (Integer)arg0;
              ((Integer)arg1).intValue();
              FloatingKeyboardController.onModeChanged(panelId, mode);
              noPanel = false;
            } else {
              noPanel = this.currentState == null;
            }

            if ((this.skinHost != null) && (this.currentState != null)) {
              ExpressionManager expressionManager = this.skinHost.getExpressionManager();
              int panelId = this.currentState.getId();
              this.currentState.getMode();
              int mode = (Integer)arg0;
              ((Integer)arg1).intValue();
              expressionManager.onModeChanged(panelId, mode);
            }

            if (switchInputMode(((Integer)arg0).intValue(),
              ((Integer)arg1).intValue()))
            {
              if (Build.VERSION.SDK_INT >= 14) {
                this.skinHost.getAccessibility().onModeChanged(
                  (Integer)arg0,
                  (Integer)arg1);
              }
              InputEditorUtil.applyEnterKey(this.editorInfo,
                this.skinHost, this.inputFlags, true);

              InputEditorUtil
                .applyInputType(this.editorInfo, this.skinHost);

              updateInputMode();
            }
            else {
              result = 0;
            }
            this.inputFlags &= ~0xf;
            this.inputFlags |= 1;

            if (FloatingKeyboardController.isFloatingEnabled())
            {
              if ((!FloatingKeyboardController.isPinned()) &&
                (!noPanel))
              {
                this.skinHost.getCandidateDisplay().reset();
              }
              this.skinHost.getCandidateDisplay().refresh();
            }

            this.skinHost.getViewManager().updateKeyboard(false);
            int keyboardType = toKeyboardType(((Integer)arg0).intValue());
            if ((keyboardType == 14) &&
              ((((Integer)arg1).intValue() & 0x2) != 0)) {
              this.skinHost.getViewManager().getToolbar()
                .collapse();

              TipManagerFactory.getInstance(null).onEditorStart(this.skinHost, this.editorInfo);
            }

            if (this.composer != null && this.composer.isSearching()) {
              handleMessage2(7001, Integer.valueOf(0), Integer.valueOf(0));
            }
            EventBus.getDefault().post(new ValueEvent(keyboardType));
        }
            break;
        case 1012:
        {
            resetLockedInput();

            boolean emojiShown = false;
            if ("".equals(arg1))
            {
              List<WordEntry> list = EmojiCache
                .getEmojisByKey(this.skinHost.getTextManager().lookupEmojiKey((String)arg0));
              if (ListUtils.isNotEmpty(list)) {
                EmojiManager.setSearchMode(false);
                this.skinHost.getExpressionManager().showEmojis(list);
                emojiShown = true;
              }
            }
            else if ("".equals(arg1)) {
              IMCandItem candItem = this.candidatePanel.candidates.get(0);
              String lastEmoji;
              if (candItem != null) {
                lastEmoji = candItem.mCandBuffer;
              } else {
                lastEmoji = "";
              }
              resetComposition();
              List<WordEntry> lastEmojiList;
              if (!TextUtils.isEmpty(lastEmoji)) {
                String s = this.skinHost.getTextManager().lookupEmojiKey(lastEmoji);

                if (TextUtils.isEmpty(s)) {
                  this.composer.requestEmoji(lastEmoji);
                  lastEmojiList = null;
                } else {
                  lastEmojiList = EmojiCache.getEmojisByKey(s);
                }
              } else {
                lastEmojiList = null;
              }

              List<WordEntry> list = EmojiCache
                .getEmojisByKey(this.skinHost.getTextManager()
                .lookupEmojiKey((String)arg0));
              if (ListUtils.isNotEmpty(list))
              {
                if (ListUtils.isNotEmpty(lastEmojiList)) {
                  list.addAll(0, lastEmojiList);
                }
                EmojiManager.setSearchMode(false);
                this.skinHost.getExpressionManager().showEmojis(list);
                emojiShown = true;
              }
            }

            if (!emojiShown)
              this.composer.requestEmoji((String)arg0);
            EmojiReporter.getInstance().report((String)arg0);
        }
            break;
        case 1013:
            try {
              if (!handleKeyEvent(((Integer)arg0).intValue(), arg1))
                result = 0;
            }
            catch (Exception e) {
              e.printStackTrace();
              result = 0;
            }
            break;
        case 1014:
            result = handleEvent(((Integer)arg0).intValue(), arg1);
            break;
        case 1015:
        {
            StateHolder state = (StateHolder)arg0;
            try {
              if (handleHardKeyEvent(state.index,
                (KeyEvent)state.lockA,
                ((Boolean)arg1).booleanValue()))
                result = 1;
              else
                result = 0;
            } catch (NullPointerException e) {
            }
            if ((Build.VERSION.SDK_INT >= 14) &&
              (this.skinHost.getAccessibility().getCandidateNode() != null)) {
              this.skinHost.getAccessibility().getCandidateNode()
                .update(this.candidatePanel);
            }
        }
            break;
        case 1016:
        {
            onKeyRelease();

            if (!this.candidateShown) {
              int keyCode = ((IQSCtrl)arg0).getKeyId(16);
              String binding = this.skinHost.getCtrlManager().getKeyMap()
                .getName(keyCode);

              if ((this.currentState.getId() != 34) &&
                (!KeyGestureTracker.getInstance(this.skinHost).isTracking())) {
                this.skinHost.getBalloonManager().move((IntPoint)arg1);
              }

              VoiceInputController.getInstance(this.skinHost).onMove(
                (IntPoint)arg1);

              if ((arg0 instanceof IQSCtrl))
              {
                onCtrlEvent(msg, (IQSCtrl)arg0);
              }
              if ((this.currentState.getId() != 30) &&
                (this.currentState.getId() != 34))
              {
                try
                {
                  KeyGestureTracker.getInstance(this.skinHost).onMove(
                    (IQSCtrl)arg0,
                    (IntPoint)arg1);
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }

              if ((this.lastPressedCtrl != null) &&
                (KEY_CLEAR.equals(binding))) {
                if ((this.candidatePanel != null) &&
                  ((this.candidatePanel.isMoreShown()) ||
                  (this.candidatePanel.isGridShown()))) {
                  if ((this.candidatePanel.isGridShown()) ||
                    (this.candidatePanel.isMoreShown())) {
                    this.candidatePanel.setMoreShown(false, null);
                    this.candidatePanel
                      .setGridShown(false);
                  }
                  resetComposition();
                }
                if ((this.candidatePanel != null) &&
                  (this.candidatePanel.isPanelShown())) {
                  this.candidatePanel.setPanelShown(false, null);
                  resetComposition();
                }
              }
              break;
            }
            this.skinHost.getBalloonView().showAt(new Point(((IntPoint)arg1).x,
              ((IntPoint)arg1).y), 0);
        }
            break;
        case 1017:
            switchPanel(((Integer)arg0).intValue(), ((Boolean)arg1).booleanValue());
            this.skinHost.getViewManager().updateKeyboard(true);
            break;
        case 1018:
            applyUpdateFlags(((Integer)arg0).intValue());
            break;
        case 1019:
            refreshViews(((Integer)arg0).intValue());
            break;
        case 1021:
            result = handleCommand(((Integer)arg0).intValue(), arg1);
            break;
        case 1022:
            commitString((String)arg0, false, true);
            break;
        case 1048:
            resetComposition();
            if (this.candidatePanel != null) {
              this.candidatePanel.setQuery((String)arg0);
            }
            applyUpdateFlags(1);
            this.skinHost.getViewManager().updateState(16777216);
            break;
        case 1049:
            processPendingRequest();
            break;
        case 5020:
        {
            String text = (String)arg0;
            if (this.currentState.getId() == 14) {
              if (this.candidatesEnabled) {
                finishTempInput("");
              } else if (this.enabled && !this.settings.isQuickSymbolEnabled()) {
                resetComposition();
                if (this.candidatePanel != null) {
                  this.candidatePanel.refresh();
                }
              }
              commitString(text, false, false);
              if (this.skinHost.getResourceManager().lookup(text).type == 4) {
                byte[] bytes = text.getBytes();
                if (bytes[0] >= 48 && bytes[0] <= 57) {
                  this.imAdapter.endSuccessiveInput(new char[]{});
                } else {
                  this.imAdapter.endSuccessiveInput((text + '\0').toCharArray());
                }
                boolean quickSymbol = SettingsManager.getInstance().isQuickSymbolEnabled();
                String before = this.skinHost.getInputEngine().getTextBeforeCursor(50);
                if (before != null && before.length() > 1) {
                  if ((this.currentState.getMode() & 1) != 0 && text.equals("@")) {
                    switchToSymbolMode();
                    break;
                  }
                  if ((this.currentState.getMode() & 2) != 0 && text.equals("@") && !quickSymbol) {
                    switchToSymbolMode();
                  }
                }
              }
              break;
            }
            if (this.candidatePanel != null && (this.inputFlags & 2) != 0) {
              if ((this.currentState.getId() == 5 || this.currentState.getId() == 2)
                  && this.candidatePanel.getSelectedIndex() == -1) {
                break;
              }
              this.candidatePanel.commitSelected();
            }
            resetLockedInput();
            resetComposition();
            if (text.equals("@")) {
              String before = this.skinHost.getInputEngine().getTextBeforeCursor(50);
              if (before != null && before.length() > 0) {
                switchToSymbolMode();
              }
            } else {
              byte[] bytes = text.getBytes();
              if (bytes[0] >= 48 && bytes[0] <= 57) {
                this.imAdapter.endSuccessiveInput(new char[]{});
              } else {
                this.imAdapter.endSuccessiveInput((text + '\0').toCharArray());
              }
            }
            KeyTable.Match match = this.skinHost.getResourceManager().lookup(text);
            switch (match.type) {
              case 1:
                handleMessage2(1013, Integer.valueOf(match.value), Integer.valueOf(0));
                break;
              case 2:
              {
                int value = match.value;
                Object extra = match.extra;
                dispatchAction(value);
                break;
              }
              case 3:
                handleMessage2(1011, match.extra, Integer.valueOf(match.value | this.composer.getModeFlags()));
                break;
              case 4:
              {
                ((PlatformInputEngine)this.skinHost.getInputEngine()).commitText(text);
                this.lastCommit = text;
                if (this.candActive) {
                  this.candActive = false;
                }
                String composingText = this.imSession.getEngine().GetComp().mCompBuffer;
                if ("0".equals(this.lastCommit) && TextUtils.isEmpty(composingText)
                    && (this.currentState.getId() == 2 || this.currentState.getId() == 14)) {
                  applyUpdateFlags(1);
                }
                break;
              }
              default:
                break;
            }
            if (this.skinHost.getSlotManager().isSet(this.skinHost.getCtrlManager().getKeyMap().getId("s_lower"))
                || this.skinHost.getSlotManager().isSet(this.skinHost.getCtrlManager().getKeyMap().getId("s_lower_9"))) {
              this.capsChanged = true;
            }
            if ((this.inputFlags & 0x20) != 0) {
              if (!this.skinHost.getSlotManager().isSet(this.skinHost.getCtrlManager().getKeyMap().getId("s_capsTemp"))
                  && !this.skinHost.getSlotManager().isSet(this.skinHost.getCtrlManager().getKeyMap().getId("s_capsTemp_9"))) {
                updateFlags(16, false);
              } else {
                this.capsChanged = true;
              }
            }
            if (!this.skinHost.getSlotManager().isSet(this.skinHost.getCtrlManager().getKeyMap().getId("s_capsLock"))
                && !this.skinHost.getSlotManager().isSet(this.skinHost.getCtrlManager().getKeyMap().getId("s_capsLock_9"))) {
              break;
            }
            this.capsChanged = true;
        }
            break;
        case 5021:
            this.keyConsumed = true;
            break;
        case 5022:
            if (this.skinHost.getBalloonManager().isShowing()) {
              this.keyConsumed = false;
            }
            break;
        case 5030:
            this.keyConsumed = true;
            if (arg0 instanceof ButtonCtrl) {
              if (isCommaKey((IQSCtrl)arg0)) {
                selectWord(this.skinHost.getCtrlManager().getKeyMap().getName(((IQSCtrl)arg0).getKeyId(4096)));
                break;
              }
              playKeySound((IQSCtrl)arg0);
              handleKey((IQSCtrl)arg0);
            }
            break;
        case 5031:
            if (this.panelStack != null) {
              this.panelStack.clear();
            }
            break;
        case 5032:
            if (arg1 != null && arg1 instanceof EditorInfo) {
              if (this.editorInfo != null && InputEditorUtil.isEditorChanged(this.editorInfo, (EditorInfo)arg1)) {
                this.editorSwitched = true;
              }
              this.editorInfo = (EditorInfo)arg1;
            } else {
              this.editorInfo = null;
            }
            if (this.candidatePanel != null) {
              this.candidatePanel.setEditorInfo(this.editorInfo);
            }
            if (arg0 != null && arg0 instanceof Boolean) {
              this.editorChanged = (Boolean)arg0;
            } else {
              this.editorChanged = true;
            }
            InputEditorUtil.applyEnterKey(this.editorInfo, this.skinHost, this.inputFlags, true);
            InputEditorUtil.applyInputType(this.editorInfo, this.skinHost);
            updateInputMode();
            if (!FloatingKeyboardController.isFloatingEnabled()
                && (SettingsManager.getInstance().getTrackerInterval() > 0
                || SettingsManager.getInstance().getTrackerLimit() > 0)) {
              this.skinHost.getSessionTracker().start();
            }
            break;
        case 5033:
        {
            int handled = applyModeRequest(((Integer)arg0).intValue(), ((Integer)arg1).intValue()) ? 1 : 0;
            InputEditorUtil.applyInputType(this.editorInfo, this.skinHost);
            InputEditorUtil.applyEnterKey(this.editorInfo, this.skinHost, this.inputFlags, true);
            result = handled;
        }
            break;
        case 5034:
            if ((this.imAdapter != null) &&
              (this.currentState != null) &&
              (this.imAdapter.getlPinyinLockState()) &&
              (this.currentState.getId() == 4)) {
              updateFlags(16, false);
            }
            if (((Integer)arg0).intValue() == 5034) {
              this.candidatePanel.setMoreShown(false, null);
            }
            resetComposition();
            break;
        case 5035:
        {
            if (this.imSession != null) {
              short stateId = this.imSession.getEngine().GetInfoContext().mStateId;
              if (stateId == 2 || stateId == 10) {
                break;
              }
            }
            keyConsumed = true;

            VoiceInputController voiceInputController = VoiceInputController
              .getInstance(this.skinHost);
            if ((this.inputFlags & 0x4) != 0) {
              if (this.settings.isSpaceCommitEnabled()) {
                handleKey((IQSCtrl)arg0);
              }
              handleKeyEvent(12, null);
              KeyReporter.getInstance().report("");
              voiceInputController.start(1);
              break;
            }
            if ((this.inputFlags & 0x1) == 0) {
              if (Build.VERSION.SDK_INT >= 14 && this.skinHost.getAccessibility().isActive()
                  || this.currentState == null) {
                break;
              }
              if ((this.currentState.getId() != 30) &&
                (this.currentState.getId() != 34) &&
                (!this.candidatesEnabled))
              {
                if (this.currentState.getId() == 5 && this.candidatePanel.getSelectedIndex() != -1) {
                  handleKey((IQSCtrl)arg0);
                  handleKeyEvent(12, null);
                } else {
                  handleKey((IQSCtrl)arg0);
                }
              }
              else if (this.composing) {
                applyUpdateFlags(255);
                try {
                  this.skinHost.getInputEngine()
                    .getInputConnection().finishComposingText();
                } catch (Exception e) {
                  e.printStackTrace();
                }
                this.imProxy.resetHWCommit();
                this.composing = false;
                if (this.candidatesEnabled)
                  setTempHwMode(false);
              }
              if (this.currentState.getId() != 5) {
                handleKeyEvent(12, null);
              }
              break;
            }
            if ((this.inputFlags & 0x2) == 0) {
              KeyReporter.getInstance().report("");
              voiceInputController.start(1);
            }
        }
            break;
        case 5036:
            if (this.longPressTimer != null) {
              this.longPressTimer.cancel();
            }
            break;
        case 5037:
            this.candidateShown = false;
            break;
        case 5038:
            if (this.skinCallback != null) {
              this.imSession = this.skinCallback.getSession();
              ImeSession imeSession = this.imSession;
              int flags = (Integer)arg0;
              int panelType = (Integer)arg1;
              if (panelType != 32) {
                if (panelType == 14) {
                  IMOption option = imeSession.getOption();
                  option.mFlag &= ~0x1000000L;
                  option.mFlagEx &= ~8L;
                  if (!isPasswordInput()) {
                    option.mFlagEx |= 0x20L;
                  }
                  else {
                    option.mFlagEx &= ~0x20L;
                  }
                  if ((flags & 0x2) != 0) {
                    switch (InputEditorUtil.getCapsMode(this.editorInfo, this.skinHost)) {
                    case 1:
                      option.mFlag &= ~0x200L;
                      option.mFlag |= 0x1000000L;
                      break;
                    case 2:
                      option.mFlag &= ~0x1000000L;
                      option.mFlag |= 0x200L;
                      break;
                    case 4:
                      option.mFlag &= ~0x1000000L;
                      option.mFlag &= ~0x200L;
                      break;
                    default:
                      option.mFlag &= ~0x1000000L;
                      option.mFlag &= ~0x200L;
                      break;
                    }
                  }
                  else {
                    option.mFlag &= ~0x1000000L;
                    option.mFlag &= ~0x200L;
                  }

                  if ((flags & 0x1) != 0) {
                    option.mFlag |= 0x400000L;
                    option.mFlag &= ~0x40L;
                  } else {
                    option.mFlag &= ~0x400000L;
                    option.mFlag |= 0x40L;
                    option.mFlagEx &= ~4L;
                  }
                  imeSession.setOption(option);
                } else if (panelType == 2) {
                  IMOption option = imeSession.getOption();
                  option.mFlag &= ~0x1000000L;
                  option.mFlag &= ~0x200L;
                  if ((flags & 0x1) != 0) {
                    option.mFlagEx |= 8L;
                  } else {
                    option.mFlagEx |= 8L;
                    option.mFlagEx &= ~4L;
                  }
                  imeSession.setOption(option);
                } else {
                  IMOption option = imeSession.getOption();
                  option.mFlagEx &= ~8L;
                  option.mFlagEx &= ~4L;
                  imeSession.setOption(option);
                }
              } else {
                IMOption option = imeSession.getOption();
                option.mFlagEx &= ~8L;
                option.mFlagEx &= ~4L;
                imeSession.setOption(option);
              }

              resetBoardLayout();
              this.imSession.apply();
            }
            break;
        case 5039:
        {
            this.skinHost.getViewManager().setHandwriteMode(HWView.DEFAULT_MODE);

            HandwriteTouchView handwriteTouchView = this.skinHost.getViewManager().getHandwriteView();
            if ((handwriteTouchView != null) &&
              (this.currentState != null)) {
              int i = this.currentState.getId();

              handwriteTouchView.setVisibility(8);

              if ((i != 30) && (i != 34) && (i != 12)) {
                handwriteTouchView.setVisibility(0);
                handwriteTouchView
                  .setListener(new VoiceListener(
                  this.skinHost));
                handwriteTouchView
                  .setPanel(this.currentState);

                handwriteTouchView.setOrigin(this.skinHost.getViewManager().getKeyboardOrigin());

                handwriteTouchView.requestLayout();
              }
            }
        }
            break;
        case 5040:
        {
            HandwriteTouchView handwriteTouchView = this.skinHost.getViewManager()
              .getHandwriteView();
            if ((handwriteTouchView != null) && (handwriteTouchView.getVisibility() == 0)) {
              handwriteTouchView.setVisibility(8);
            }
        }
            break;
        case 5041:
        {
            SoundSkinManager sound = SoundSkinManager.getInstance(this.composer.getContext());

            if (sound.isEnabled()) {
              String path = sound.getSoundPath((String)arg0);

              this.skinHost.getSkinManager().playSound(path);
            }
        }
            break;
        case 5042:
        {
            BalloonPopup2 bCtrl = this.skinHost.getBalloonListener();

            if ((bCtrl != null) && (bCtrl.isEnabled()) &&
              (bCtrl.isShowing())) {
              this.busy = false;
              break;
            }
            this.busy = true;
            refreshCloudCand();
            this.busy = false;
        }
            break;
        case 5043:
            if ((!this.handwriteReady) && (this.composing)) {
              this.composing = false;
              applyUpdateFlags(255);
              try {
                this.skinHost.getInputEngine().getInputConnection().finishComposingText();
              } catch (Exception e) {
                e.printStackTrace();
              }
              this.imProxy.resetHWCommit();
            }
            if (((Integer)arg0).intValue() == 1)
              this.handwriteReady = true;
            else {
              this.handwriteReady = false;
            }
            this.composing = true;
            break;
        case 5044:
            if (this.composing) {
              this.composing = false;
              if (this.candidatesEnabled) {
                setTempHwMode(false);
              }
              this.imProxy.resetHWCommit();
              resetComposition();
              refreshViews(255);
              applyUpdateFlags(255);
              try {
                this.skinHost.getInputEngine().getInputConnection().finishComposingText();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            break;
        case 5045:
            switchToSymbolMode();
            break;
        case 5046:
        {
            resetComposition();

            ViewManager viewManager = this.skinHost.getViewManager();
            if (viewManager != null) {
              ToolbarViewNew view = viewManager.getToolbar();

              if (view != null) {
                view.setVisibility(0);
              }
            }
            if (this.candidatePanel != null)
              this.candidatePanel.refresh();
        }
            break;
        case 5100:
            this.skinHost.getCandidateDisplay().show();
            break;
        case 5101:
            if ((this.candidatePanel != null) &&
              ((this.candidatePanel.isMoreShown()) ||
              (this.candidatePanel.isGridShown())) &&
              ((this.candidatePanel.isGridShown()) ||
              (this.candidatePanel.isMoreShown()))) {
              this.candidatePanel.setMoreShown(false, null);
              this.candidatePanel
                .setGridShown(false);
            }
            if ((this.candidatePanel != null) &&
              (this.candidatePanel.isPanelShown()))
              this.candidatePanel.setPanelShown(false, null);
            break;
        case 6000:
            resetComposition();
            this.lastCommit = String.valueOf(arg1);
            if (this.pendingTask != null) {
              this.pendingTask.running = false;
            }
            break;
        case 6002:
            if (arg1 != null && "add".equals((String)arg1)) {
              this.lastCommit = this.lastCommit + (String)arg0;
              break;
            }
            this.lastCommit = (String)arg0;
            break;
        case 6003:
            this.lastCommit = "";
            this.enabled2 = true;
            break;
        case 6004:
            this.editorChanged = false;
            if (this.currentState != null) {
              switchInputMode(this.currentState.getId(), this.currentState.getMode());
            }

            InputEditorUtil.applyInputType(this.editorInfo,
              this.skinHost);
            InputEditorUtil.applyEnterKey(this.editorInfo,
              this.skinHost, this.inputFlags, true);

            updateInputMode();
            break;
        case 6005:
        {
            IQSCtrl ctrl = (IQSCtrl)arg1;
            resetComposition();
            ContactTrigger trigger = (ContactTrigger)this.skinHost
              .getAccountManager().getCurrent();
            trigger.setCtrl(ctrl);
            trigger.setEnabled(false);
            trigger.trigger();
        }
            break;
        case 6006:
            if ((this.imSession != null) &&
              (this.imSession.getInputType() != 5)) {
              resetComposition();
              this.skinHost.getViewManager().attachCandidates(
                this.candidatePanel);

              KeyTable.Match match = this.skinHost.getResourceManager().lookup(
                "\\switch_symbol_\u5e38\u7528");

              int value = match.value;
              Object extra = match.extra;
              dispatchAction(value);
            }
            break;
        case 7001:
            // Shows a search action on the enter key for the current editor.
            if (this.editorInfo != null) {
              EditorInfo info = new EditorInfo();
              info.actionId = 3;
              info.imeOptions = 3;
              info.packageName = this.editorInfo.packageName;
              InputEditorUtil.applyEnterKey(info, this.skinHost, this.inputFlags, false);
            }
            break;
        case 7002:
            InputEditorUtil.applyEnterKey(this.editorInfo, this.skinHost, this.inputFlags, false);
            break;
        default:
            break;
      }

      return result;
   }


private final class CandidateListener
    implements LevelSlider.LevelSliderListener
  {
    private CandidateViewController client = (CandidateViewController)skinHost.getViewManager();

    public CandidateListener()
    {
    }

    @Override
    public final void onLevelChanged()
    {
      CandidateViewController.resetSlider();
      client.getLevelSlider().getWidth();
      int level = client.getLevelSlider().getWidthLevel();
      settings.setCandLevel(client.getLevelSlider().getLevel() +
        1);
      applyCandWidth(level);
    }

    @Override
    public final void onStartTracking()
    {
      CandidateViewController.resetSlider();
    }

    @Override
    public final void onCancel()
    {
      client.closeSlider();
    }

    @Override
    public final void onConfirm()
    {
      CandidateViewController.resetSlider();
      client.closeSlider();
      client.getLevelSlider().getWidth();
      int level = client.getLevelSlider().getWidthLevel();
      settings.setCandLevel(client.getLevelSlider().getLevel() +
        1);
      applyCandWidth(level);
    }
  }

  final class MessageLoopTask extends MessageTask
  {
    Handler handler2;
    Object payload;
    InputController owner;

    public final void setPayload(Object payload)
    {
      this.payload = payload;
    }

    @Override
    public final void run()
    {
      try
      {
        while (true)
        {
          owner.awaitOwnerReady();
          Message msg = handler2.obtainMessage();
          msg.what = 1;
          msg.obj = payload;
          postMessage(msg);
          synchronized (owner.lock)
          {
            owner.lock.wait();
            currentHandler = handler2;
          }
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();

        return;
      }
    }

    protected MessageLoopTask()
    {
      super(null, null);
    }
  }

  final class PackageCheckTask
    implements Runnable
  {
    @Override
    public final void run()
    {
      dupPackage |= InputController.hasDuplicateZipEntry(skinHost.getInputEngine().getContext()
        .getPackageResourcePath());
    }
  }

  final class PendingEvent
  {
    int code;
    Object arg1;
    Object arg2;

    public PendingEvent(int code, Object arg1, Object arg2)
    {
      this.code = code;
      this.arg1 = arg1;
      this.arg2 = arg2;
    }
  }

}
