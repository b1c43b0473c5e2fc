/*
 * Builds the voice input board from a layout and styles every key with the current toolboard skin
 * colors. It wires the board's buttons to the input controller, the two balloon popups and the
 * registered level listener. The constructor creates two chained countdown timers that repeat
 * deletion while the delete key is held, then inflates and configures the views. After that the
 * panel mostly reacts: onShow and onHide toggle the shown flag that delayed tips check, and
 * handleMessage updates the tip texts, the volume view, the space key face and key enablement from
 * the shared voiceState. Space presses and the language button only reach the voice logic once
 * setActionListener has supplied a listener.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.event.MessageEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.tip.AutoDismissPopupWindow;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.InputEditorHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * Builds the voice board from voice_board_layout and wires the handlers
 * of its buttons.
 */
public class VoiceBoardPanel implements View.OnClickListener {

    /**
     * Only assigned by the language-tip path of onShow; onHide and stop dismiss it when it is
     * still showing.
     */
    private AutoDismissPopupWindow tipPopup;
    /**
     * Set true at the end of onShow and false in onHide and stop. The delayed language-tip
     * runnable checks it, so no tip is created if the board was hidden during the 100 ms delay.
     */
    private boolean isShown;
    Context context;
    float density;
    protected SkinComponents components;
    private VoiceBoard voiceBoard;
    /**
     * Receives numeric level codes: 4 when a space press starts voice, 5 when a release stops it,
     * 1 from the language button and 21 before the upgrade dialog. It stays null until
     * setActionListener runs, and each use checks for null, so those actions are skipped until
     * then.
     */
    private VoiceLevelListener actionListener;
    View rootView;
    protected ToolboardSkin skin;
    LayoutInflater inflater;
    /**
     * Read here but never written. Its state, networkMode, recognizeMode, commitEnabled and
     * offlineOnly fields decide tips, space key handling and key enablement.
     */
    private VoiceInputManager.VoiceState voiceState;
    private PhraseItem smileEmoji;
    private EmojiBalloonAdapter emojiAdapter;
    /**
     * Time of the last accepted space press. On release it is compared against a 2000 ms
     * threshold, and it is reset to 0 when voice is stopped.
     */
    private long pressStartTime;
    /**
     * Marks that a release has already happened without stopping voice, so the next release in
     * state 1 stops it even when it comes within 2 s of the press.
     */
    private boolean tapConsumed = false;
    /**
     * Single long-press delay for the delete key, created in the constructor. Its finish starts
     * deleteRepeatTimer.
     */
    private CountDownTimer longPressTimer;
    private TextView topTipText;
    /**
     * Sends repeated delete key actions while the delete key stays held. It is created in
     * initTimers and cancelled on release.
     */
    private CountDownTimer deleteRepeatTimer;
    /**
     * Captured once at construction, together with isLandscape. Together they decide the landscape
     * margins in initViews.
     */
    private boolean isCompactMode;
    private boolean isLandscape;
    private TextView topTipTextSmall;
    private VolumeView volumeView;

    /**
     * Rotating hints that handleMessage case 25 shows in recognize mode 2, taken in order by
     * nextTip.
     */
    private static final String[] TIPS = new String[]{
            "尝试说：把...改为.../删除.../清空/",
            "尝试说：把...替换为.../重说/",
            "尝试说：是...不是.../在句尾加上..."
    };
    /**
     * Static, so the rotation position is shared by every panel and survives recreating the panel.
     */
    private static int tipIndex = 0;
    private CopyKeyboardBtnView spaceBtn;
    private CopyKeyboardBtnView smileBtn;
    private CopyKeyboardBtnView symbolBtn;
    private CopyKeyboardBtnView deleteBtn;
    private CopyKeyboardBtnView enter;
    private TextView languageBtnText;
    private View setBtn;
    private VoiceBalloonPopup emojiBalloon;
    private VoiceBalloonPopup symbolBalloon;
    /**
     * Holds the normal, pressed and disabled variants so showSpeaking(false) can restore the space
     * icon. It stays null if the voice icon fails to decode.
     */
    private Bitmap[] spaceCenterIcons;
    /**
     * Run only by onHide; stop dismisses the same popups but never calls it.
     */
    private Runnable dismissCallback;

    /**
     * Fields are assigned in dependency order: components must be set before initTimers reads its
     * accessibility helper. Context, inflater, skin, density and the two layout flags must be set
     * before initViews uses them.
     */
    VoiceBoardPanel(VoiceInputManager.VoiceState state, SkinComponents components, VoiceBoard board) {
        // Duration and interval are both the system long-press timeout. onTick is empty, so only
        // onFinish matters, which makes this a one-shot delay.
        this.longPressTimer = new CountDownTimer(ViewConfiguration.getLongPressTimeout(), ViewConfiguration.getLongPressTimeout()) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // deleteRepeatTimer is assigned later by initTimers in this same constructor.
                // onFinish can only run after a touch starts this timer, and by then the field is
                // set.
                VoiceBoardPanel.this.deleteRepeatTimer.start();
            }
        };
        this.components = components;
        this.voiceState = state;
        this.voiceBoard = board;
        this.context = this.components.getContext();
        this.inflater = LayoutInflater.from(this.context);
        this.skin = SkinManager.getInstance().getToolboardConfig();
        this.density = ScreenScaler.getMinScale();
        this.isCompactMode = FloatingKeyboardController.isFloatingEnabled();
        // Configuration value 2 is the landscape orientation. The flag is read once, so rotation
        // does not change it for this instance.
        this.isLandscape = this.components.getContext().getResources().getConfiguration().orientation == 2;
        this.initTimers();
        this.initViews();
    }

    private void initTimers() {
        // Default repeat interval of 50 ms. On API 14 and later it is replaced by the
        // accessibility helper's hover delay when one is available.
        int tick = 50;
        if (Build.VERSION.SDK_INT >= 14 && this.components != null && this.components.getAccessibilityHelper() != null) {
            tick = this.components.getAccessibilityHelper().getHoverDelay();
        }

        // Runs for up to 60 s and sends one delete per tick: at 50 ms that is roughly 1200
        // deletions, plus a final one in onFinish. Releasing the key cancels it earlier through
        // cancelDeleteTimers.
        this.deleteRepeatTimer = new CountDownTimer(60000L, tick) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same key action as a single delete click in onClick, so holding the key repeats
                // exactly what a tap does.
                VoiceBoardPanel.this.components.getInputController().sendKeyAction(67, 0, 3);
            }

            @Override
            public void onFinish() {
                VoiceBoardPanel.this.components.getInputController().sendKeyAction(67, 0, 3);
            }
        };
    }

    /**
     * Non-null after construction, because initViews inflates it in the constructor.
     */
    public View getView() {
        return this.rootView;
    }

    /**
     * Shows a language button tip if the new languages haven't been noticed,
     * otherwise checks if an offline-voice upgrade prompt is needed.
     */
    void onShow() {
        // The language tip and the offline-upgrade prompt never appear in the same call to onShow;
        // the tip takes priority while it is still needed.
        if (SettingsManager.getInstance().isLangTipNeeded()) {
            // The tip is posted 100 ms later on the language button's queue. The isShown check
            // inside drops it if onHide or stop ran in between.
            languageBtnText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShown) return;
                    tipPopup = InputController.createTranslateTip(components, languageBtnText, 236, 64, "新增日语、韩语");
                    // Clearing the need flag here keeps later onShow calls on the upgrade branch.
                    SettingsManager.getInstance().setFlag(24, true);
                    SettingsManager.getInstance().setLangTipNeeded(false);
                }
            }, 100L);
        } else {
            // The prompt appears only if all of these hold: a listener exists, networkMode is 1 or
            // 2, fewer than 2 upgrades were counted, more than 86,400,000 ms (24 h) have passed
            // since the last tip, and the network is available. For example, a tip 23 h ago skips
            // it.
            final long upgradeCount = SettingsManager.getInstance().getVoiceUpgradeCount();
            long lastUpgradeTime = SettingsManager.getInstance().getLastUpgradeTipTime();
            long now = System.currentTimeMillis();
            if (actionListener != null
                    && (voiceState.networkMode == 1 || voiceState.networkMode == 2)
                    && upgradeCount < 2L
                    && now - lastUpgradeTime > 86400000L
                    && DictConfigClient.isNetworkAvailable(context)) {
                // The listener is notified with level 21 before the dialog is queued.
                actionListener.onLevelChanged(21);
                setBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the settings button's queue. Choosing selection 0 in the
                        // dialog shows a tip anchored at that button; other selections show
                        // nothing here.
                        VoiceSettingDialogManager.getInstance(components).showOfflineVoiceUpdateDialog(
                                voiceState.networkMode,
                                new VoiceSettingDialogManager.SettingChangeListener() {
                                    @Override
                                    public void onSettingChanged(int selection) {
                                        if (selection == 0) {
                                            InputController.createTranslateTip(components, setBtn, 320, 66, "点击此可以升级离线语音");
                                        }
                                    }
                                });
                    }
                });
            }
        }
        // Runs on both branches, whether or not any tip or dialog was queued.
        SettingsManager.getInstance().setVoiceTipShown(true);
        isShown = true;
    }

    /**
     * Dismisses the balloons and the tip when the board is hidden.
     */
    void onHide() {
        // Both balloons are closed before the callback runs, so the callback sees no open balloon.
        emojiBalloon.dismiss();
        symbolBalloon.dismiss();
        if (dismissCallback != null) {
            dismissCallback.run();
        }
        isShown = false;
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Dismisses the balloons and the tip without running the dismiss callback.
     */
    public void stop() {
        emojiBalloon.dismiss();
        symbolBalloon.dismiss();
        isShown = false;
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    void setDismissCallback(Runnable callback) {
        dismissCallback = callback;
    }

    void setActionListener(VoiceLevelListener listener) {
        actionListener = listener;
    }

    private void initViews() {
        // Inflated without a parent; the board's owner attaches the returned view through getView.
        rootView = inflater.inflate(R.layout.voice_board_layout, null);
        volumeView = (VolumeView) rootView.findViewById(R.id.volume_container);
        volumeView.setColor(skin.getVolumeColor());

        // Long-text button
        TextView longTextLabel = (TextView) rootView.findViewById(R.id.long_text_tv);
        ImageView longTextIcon = (ImageView) rootView.findViewById(R.id.long_text_iv);

        // Tip text views
        topTipText = (TextView) rootView.findViewById(R.id.top_tip_text);
        topTipText.setTextColor(skin.getTopTipColor());
        topTipTextSmall = (TextView) rootView.findViewById(R.id.top_tip_text_small);
        topTipTextSmall.setTextColor(skin.getTopTipSmallColor());

        // Only the non-floating landscape board gets these extra margins. The numbers are raw
        // pixels and are not multiplied by density.
        if (isLandscape && !isCompactMode) {
            ((RelativeLayout.LayoutParams) topTipText.getLayoutParams()).topMargin = 16;
            ((RelativeLayout.LayoutParams) topTipText.getLayoutParams()).bottomMargin = 16;
            ((RelativeLayout.LayoutParams) volumeView.getLayoutParams()).leftMargin = 128;
            ((RelativeLayout.LayoutParams) volumeView.getLayoutParams()).rightMargin = 128;
            ((RelativeLayout.LayoutParams) topTipTextSmall.getLayoutParams()).topMargin = 16;
            ((RelativeLayout.LayoutParams) topTipTextSmall.getLayoutParams()).bottomMargin = 16;
        }

        longTextIcon.setImageDrawable(BitmapHelper.createResourceDrawable(context, R.drawable.voice_icon_longtext, skin.getLongTextColor()));
        longTextLabel.setTextColor(skin.getLongTextColor());

        initKeyButtons(rootView);
        initLanguageAndSetButtons(rootView);

        // Keys start enabled only when the keep-board setting is on; case 25 of handleMessage
        // toggles them later.
        setKeysEnabled(SettingsManager.getInstance().isVoiceKeepBoard());
    }

    private void initLanguageAndSetButtons(View root) {
        languageBtnText = (TextView) root.findViewById(R.id.language_btn_tv);
        setBtn = root.findViewById(R.id.set_btn);
        ImageView setIcon = (ImageView) root.findViewById(R.id.set_btn_iv);

        // Index 0 is used for the normal look and index 1 for the pressed look, on the arrow, the
        // label text and the settings icon alike.
        int[] languageColors = skin.getArrowColors();
        DeprecatedViewHelper.setBackground(languageBtnText, skin.getButtonBackground(density));

        // Decoded once and tinted twice, giving the two states of the pressed selector.
        Bitmap arrowBase = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.voice_icon_arrow);
        Bitmap arrowNormal = BitmapHelper.tintBitmap(arrowBase, languageColors[0]);
        Bitmap arrowPressed = BitmapHelper.tintBitmap(arrowBase, languageColors[1]);
        // Gap between the text and the arrow, scaled by density; for example density 2 gives 16
        // px.
        languageBtnText.setCompoundDrawablePadding((int) (density * 8.0F));
        languageBtnText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableFactory.createPressedSelector(
                    new BitmapDrawable(context.getResources(), arrowNormal),
                    new BitmapDrawable(context.getResources(), arrowPressed)),
                null);
        languageBtnText.setTextColor(ColorBlendUtils.createPressedColorStateList(languageColors[0], languageColors[1]));
        languageBtnText.setOnClickListener(this);

        DeprecatedViewHelper.setBackground(setBtn, skin.getButtonBackground(density));
        setIcon.setImageDrawable(DrawableFactory.createPressedSelector(
                BitmapHelper.createResourceDrawable(context, R.drawable.voice_icon_setting, languageColors[0]),
                BitmapHelper.createResourceDrawable(context, R.drawable.voice_icon_setting, languageColors[1])));
        setBtn.setOnClickListener(this);
    }

    private void initKeyButtons(View root) {
        // Supplies the skin bitmaps for the delete and return icons, either of which may be
        // missing.
        ImageManager imageManager = components.getComponentRegistry().getImageManager();
        smileBtn = (CopyKeyboardBtnView) root.findViewById(R.id.smile_btn);
        symbolBtn = (CopyKeyboardBtnView) root.findViewById(R.id.symbol_btn);
        spaceBtn = (CopyKeyboardBtnView) root.findViewById(R.id.space_btn);
        deleteBtn = (CopyKeyboardBtnView) root.findViewById(R.id.delete_btn);
        enter = (CopyKeyboardBtnView) root.findViewById(R.id.enter_btn);

        smileBtn.setOnClickListener(this);
        symbolBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        spaceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Press: voice starts only with permission granted and state 0, 5 or 3. In
                    // that case the press time is recorded, level 4 is sent and the consumed flag
                    // is reset. Returning false lets the button handle its own press feedback.
                    case 0:
                        if (VoiceInputManager.getInstance().checkPermission()
                                && voiceState.state != 2
                                && actionListener != null
                                && (voiceState.state == 0 || voiceState.state == 5 || voiceState.state == 3)) {
                            pressStartTime = System.currentTimeMillis();
                            actionListener.onLevelChanged(4);
                            tapConsumed = false;
                        }
                        return false;
                    case 1:
                    // Release and cancel are treated the same way.
                    case 3:
                        if (voiceState.state != 2 && actionListener != null) {
                            if (voiceState.state == 1) {
                                // In state 1, voice stops either when the press lasted over 2000
                                // ms or on the second release. A 3 s hold stops on release. A 300
                                // ms tap only sets tapConsumed; the next tap's press is ignored
                                // because state is 1, and its release sends level 5.
                                if (System.currentTimeMillis() - pressStartTime > 2000L || tapConsumed) {
                                    actionListener.onLevelChanged(5);
                                    pressStartTime = 0L;
                                    tapConsumed = false;
                                } else {
                                    tapConsumed = true;
                                }
                            } else {
                                // A release before state reaches 1 also marks the tap as consumed,
                                // so the first release once listening stops voice.
                                tapConsumed = true;
                            }
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });

        deleteBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case 0:
                        // A press arms the long-press delay, and release or cancel clears both
                        // timers. A short tap therefore deletes only once, through onClick.
                        longPressTimer.start();
                        return false;
                    case 1:
                    case 3:
                        cancelDeleteTimers();
                        return false;
                    default:
                        return false;
                }
            }
        });

        enter.setOnClickListener(this);

        // Symbol/smile buttons
        smileBtn.setParams(components);
        smileBtn.setColors(skin.getKeyTopColors(), skin.getKeyIconColors());
        // The smile key's top text is fixed, while its bottom icon comes from the emoji preview
        // below.
        smileBtn.setTopText("\u2026");

        symbolBtn.setParams(components);
        symbolBtn.setColors(skin.getKeyTopColors(), skin.getKeyIconColors());
        // Styles 2 and 3 show ASCII period and comma; every other value shows the full-width
        // marks. Case 27 of handleMessage repeats this rule after a setting change.
        int punctuationStyle = SettingsManager.getInstance().getVoicePunctuation();
        if (punctuationStyle == 2 || punctuationStyle == 3) {
            symbolBtn.setTopText(".");
            symbolBtn.setBottomText(",");
        } else {
            symbolBtn.setTopText("\u3002");  // 。
            symbolBtn.setBottomText("\uff0c"); // ，
        }

        // Space button (voice)
        int[] iconColors = skin.getKeyIconColors();
        spaceBtn.setParams(components);
        Bitmap voiceIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_icon_online);
        // If decoding fails, spaceCenterIcons stays null and the space key shows no icon.
        if (voiceIcon != null) {
            spaceCenterIcons = tintIcons(voiceIcon, iconColors);
        }
        spaceBtn.setCenterIcon(spaceCenterIcons);
        spaceBtn.setCenterTextUseSkinFont(false);
        spaceBtn.setColors(iconColors, iconColors);
        // Only non-portrait, non-floating boards widen the space key, to 231 × density; for
        // example density 2 gives 462 px.
        boolean isPortrait = components.getContext().getResources().getConfiguration().orientation == 1;
        if (!(isPortrait || FloatingKeyboardController.isFloatingEnabled())) {
            spaceBtn.getLayoutParams().width = (int) (density * 231.0F);
        }

        // Delete button
        deleteBtn.setParams(components);
        Bitmap deleteIcon = imageManager.loadSkinBitmap("keyboard_delete.png");
        if (deleteIcon != null) {
            deleteBtn.setCenterIcon(tintIcons(deleteIcon, iconColors));
        }

        // Enter button
        enter.setParams(components);
        // The label "return" means the editor has no matching action, so an icon is drawn instead
        // of text.
        String enterLabel = getEnterLabel(ExpressionInputController.getEditorInfo());
        if (enterLabel.equals("return")) {
            Bitmap returnIcon = imageManager.loadSkinBitmap("keyboard_return.png");
            if (returnIcon != null) {
                enter.setCenterIcon(tintIcons(returnIcon, iconColors));
            }
        } else {
            enter.setColors(skin.getKeyTopColors(), skin.getKeyIconColors());
            // Shorter labels get larger text: 1 character gets 34 × density, 2 characters get 32 ×
            // density, and anything longer gets 26 × density, such as a three-character label.
            float textSize = enterLabel.length() == 1 ? density * 34.0F
                    : enterLabel.length() == 2 ? density * 32.0F
                    : density * 26.0F;
            enter.setCenterText(enterLabel, textSize);
        }

        // Smile emoji preview
        smileEmoji = EmojiBalloonAdapter.getSmileEmoji(components);
        emojiAdapter = new EmojiBalloonAdapter(components);
        if (smileEmoji != null) {
            Bitmap emojiBitmap = emojiAdapter.getEmojiBitmap(smileEmoji);
            // The preview side is 64 × density × 2/3; for example density 1.5 gives 96 / 3 × 2 =
            // 64 px.
            int previewSize = (int) (density * 64.0F / 3.0F * 2.0F);
            Bitmap scaled = HandwriteBitmapUtils.scaleBitmap(emojiBitmap, previewSize, previewSize);
            smileBtn.setBottomIcon(scaled);
        }

        emojiBalloon = new VoiceBalloonPopup(context, components, components.getAnimator().getKeyboardView(), emojiAdapter);
        emojiBalloon.setShowCallback(new Runnable() {
            @Override
            public void run() {
                PingbackLogger.getInstance(context).log("b968");
            }
        });
        // Non-touch selection changes only move the highlight and stop the symbol balloon from
        // auto-showing. A touch selection pauses voice, finishes composing and then commits the
        // item. A null item instead resets the emoji open type to 0 and switches the toolboard to
        // board 13.
        emojiBalloon.setSelectionListener(new VoiceBalloonPopup.SelectionListener() {
            @Override
            public void onSelectionChanged(int index, boolean fromTouch) {
                emojiAdapter.setSelect(index);
                if (fromTouch) {
                    VoiceInputManager.create(components).onPause();
                    PhraseItem selected = (PhraseItem) emojiAdapter.getItem(index);
                    VoiceInputManager.create(components).onPause();
                    components.getInputController().finishComposing();
                    if (selected == null) {
                        PingbackLogger.getInstance(context).log("b969");
                        SettingsManager.getInstance().setEmojiOpenType(0);
                        components.getAnimator().getToolbar().getToolboardManager().showBoard(13);
                    } else {
                        PingbackLogger.getInstance(context).log("b967");
                        components.getExpressionPanel().commitExp(selected);
                    }
                    // After a commit the emoji balloon closes and the symbol balloon may auto-show
                    // again; the two listeners toggle each other this way.
                    emojiBalloon.dismiss();
                    symbolBalloon.setAutoShow(true);
                } else {
                    symbolBalloon.setAutoShow(false);
                }
            }
        });
        smileBtn.setBalloon(emojiBalloon);

        SymbolBalloonAdapter symbolAdapter = new SymbolBalloonAdapter(components);
        symbolBalloon = new VoiceBalloonPopup(context, components, components.getAnimator().getKeyboardView(), symbolAdapter);
        symbolBalloon.setShowCallback(new Runnable() {
            @Override
            public void run() {
                PingbackLogger.getInstance(context).log("b970");
            }
        });
        symbolBalloon.setSelectionListener(new VoiceBalloonPopup.SelectionListener() {
            @Override
            public void onSelectionChanged(int index, boolean fromTouch) {
                // Mirrors the emoji listener. A null entry calls voiceBoard.onFloatHidden instead
                // of committing; a real symbol is committed and its length is added to today's
                // word count.
                symbolAdapter.setSelect(index);
                if (fromTouch) {
                    VoiceInputManager.create(components).onPause();
                    String symbol = (String) symbolAdapter.getItem(index);
                    if (symbol == null) {
                        voiceBoard.onFloatHidden();
                    } else {
                        symbolAdapter.commitItem(index);
                        WordStatistics.getInstance().addTodayCount(Integer.valueOf(symbol.length()));
                    }
                    symbolBalloon.dismiss();
                    // Re-enables emoji auto-show after a symbol is committed, which the emoji
                    // listener turns off again on non-touch changes.
                    emojiBalloon.setAutoShow(true);
                } else {
                    emojiBalloon.setAutoShow(false);
                }
            }
        });
        symbolBtn.setBalloon(symbolBalloon);

        // Apply skin background colors to all keys
        int[] bgColors = skin.getKeyBackgroundColors();
        smileBtn.setBgColor(bgColors);
        symbolBtn.setBgColor(bgColors);
        // The space key uses its own background colors; the other four keys share bgColors.
        spaceBtn.setBgColor(skin.getSpaceBgColors());
        deleteBtn.setBgColor(bgColors);
        enter.setBgColor(bgColors);

        // Fixed shadow and stroke colors apply only to the default skin; other skins keep whatever
        // the button views use by default.
        if (BoardSwitches.defaultSkinActive) {
            spaceBtn.setShadowColor(1302571442);
            smileBtn.setShadowColor(1197174406);
            symbolBtn.setShadowColor(1197174406);
            deleteBtn.setShadowColor(1197174406);
            enter.setShadowColor(1197174406);
            spaceBtn.setStrokeColor(getStrokeColorsLight());
            smileBtn.setStrokeColor(getStrokeColorsDark());
            symbolBtn.setStrokeColor(getStrokeColorsDark());
            deleteBtn.setStrokeColor(getStrokeColorsDark());
            enter.setStrokeColor(getStrokeColorsDark());
        }
    }

    /**
     * While speaking, the space key shows text and no icon. Otherwise the saved icons return and
     * the text is cleared, with -1 as the size. invalidate forces a redraw of the new face.
     */
    private void showSpeaking(boolean speaking) {
        if (speaking) {
            spaceBtn.setCenterText("说完了", density * 32.0F);
            spaceBtn.setCenterIcon(null);
        } else {
            spaceBtn.setCenterIcon(spaceCenterIcons);
            spaceBtn.setCenterText(null, -1.0F);
        }
        spaceBtn.invalidate();
    }

    /**
     * The space key is left out so it stays usable for stopping voice while the others are
     * disabled.
     */
    private void setKeysEnabled(boolean enabled) {
        symbolBtn.setEnabled(enabled);
        deleteBtn.setEnabled(enabled);
        smileBtn.setEnabled(enabled);
        enter.setEnabled(enabled);
    }

    /**
     * Both timers are cancelled, so a release stops deletion whether it comes during the
     * long-press delay or during repetition.
     */
    private void cancelDeleteTimers() {
        longPressTimer.cancel();
        deleteRepeatTimer.cancel();
    }

    private static String getEnterLabel(EditorInfo editorInfo) {
        String label;
        // The mask keeps the action bits plus bit 0x40000000. For example, 0x10000006 masks to 6
        // and gets a text label, while 0x40000003 matches no case and falls to "return".
        switch (editorInfo.imeOptions & 0x400000ff) {
            case 2:
                label = "\u524D\u5F80";  // 前往
                break;
            case 3:
                label = "\u641C\u7D22";  // 搜索
                break;
            case 4:
                label = "\u53D1\u9001";  // 发送
                break;
            case 5:
                label = "\u4E0B\u4E00\u9879";  // 下一项
                break;
            case 6:
                label = "\u5B8C\u6210";  // 完成
                break;
            case 7:
                label = "\u4E0A\u4E00\u9879";  // 上一项
                break;
            default:
                label = "return";
                break;
        }
        // An open translator overrides every action label, including "return".
        if (DefaultInputController.isTranslatorActive() && TranslateManager.getInstance().isOpen()) {
            label = "\u786E\u5B9A";  // 确定
        }
        return label;
    }

    /**
     * Light variant, used only for the space key. Each of the three entries passes through
     * NightModeFilter.tintColor, so night mode adjusts it.
     */
    private int[] getStrokeColorsLight() {
        return new int[]{
                NightModeFilter.tintColor(-2136954179),
                NightModeFilter.tintColor(-1284473962),
                NightModeFilter.tintColor(-2136954179)
        };
    }

    /**
     * Dark variant, used for the smile, symbol, delete and enter keys.
     */
    private int[] getStrokeColorsDark() {
        return new int[]{
                NightModeFilter.tintColor(-1938785386),
                NightModeFilter.tintColor(-1284473962),
                NightModeFilter.tintColor(-1938785386)
        };
    }

    /**
     * colors needs at least three entries. Each variant is tinted from the same source and then
     * scaled to a 60 × density square; for example density 2 gives 120 × 120 px.
     */
    private Bitmap[] tintIcons(Bitmap source, int[] colors) {
        int normalColor = colors[0];
        int pressedColor = colors[1];
        int disabledColor = colors[2];
        Bitmap[] tinted = new Bitmap[3];
        int iconSize = (int) (density * 60.0F);
        tinted[0] = HandwriteBitmapUtils.scaleBitmap(
                BitmapHelper.tintBitmap(source, normalColor), iconSize, iconSize);
        tinted[1] = HandwriteBitmapUtils.scaleBitmap(
                BitmapHelper.tintBitmap(source, pressedColor), iconSize, iconSize);
        tinted[2] = HandwriteBitmapUtils.scaleBitmap(
                BitmapHelper.tintBitmap(source, disabledColor), iconSize, iconSize);
        return tinted;
    }

    /**
     * Returns the current tip and then advances with wraparound, giving indices 0, 1, 2, 0 across
     * calls.
     */
    private String nextTip() {
        int index = tipIndex++;
        if (tipIndex >= TIPS.length) {
            tipIndex = 0;
        }
        return TIPS[index];
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            // Case 1 shows the edit hint only when recognize mode is not 2, commit is enabled and
            // the hint was not shown before. Otherwise it hides both tips; in every case any
            // volume animation stops.
            case 1:
                if (voiceState.recognizeMode != 2 && voiceState.commitEnabled && !SettingsManager.getInstance().isEditTipShown()) {
                    topTipTextSmall.setText("点击【下划线文字】可进行语音修改");
                    topTipTextSmall.setVisibility(View.VISIBLE);
                    topTipText.setVisibility(View.INVISIBLE);
                } else {
                    topTipText.setVisibility(View.INVISIBLE);
                    topTipTextSmall.setVisibility(View.INVISIBLE);
                }
                // The volume view is only touched once it has been laid out with a positive width.
                if (volumeView != null && volumeView.getWidth() > 0) {
                    volumeView.cancelAnimations();
                }
                break;
            case 4:
                // Case 4 shows the recognizing text and restarts the wave animation from a clean
                // state.
                topTipText.setText("正在识别");
                topTipText.setVisibility(View.VISIBLE);
                topTipTextSmall.setVisibility(View.INVISIBLE);
                if (volumeView != null && volumeView.getWidth() > 0) {
                    volumeView.cancelAnimations();
                    volumeView.startWaveLoop();
                }
                break;
            case 2:
                if (volumeView != null && volumeView.getWidth() > 0) {
                    volumeView.cancelAnimations();
                }
                // In case 2, arg1 carries the error code and obj the message. Only messages
                // containing the no-match phrase show a retry prompt that includes the code; other
                // errors hide both tips.
                int errorCode = msg.arg1;
                String errorMsg = (String) msg.obj;
                if (errorMsg != null && errorMsg.contains("无匹配结果")) {
                    topTipText.setText("没听清，请重说（" + errorCode + "）");
                    topTipText.setVisibility(View.VISIBLE);
                    topTipTextSmall.setVisibility(View.INVISIBLE);
                } else {
                    topTipText.setVisibility(View.INVISIBLE);
                    topTipTextSmall.setVisibility(View.INVISIBLE);
                }
                break;
            case 25:
                // Tips in case 25 change only in state 1: rotating hints in recognize mode 2, an
                // offline notice when offline only, and otherwise both tips hidden.
                if (voiceState.state == 1) {
                    if (voiceState.recognizeMode == 2) {
                        topTipTextSmall.setText(nextTip());
                        topTipTextSmall.setVisibility(View.VISIBLE);
                        topTipText.setVisibility(View.INVISIBLE);
                    } else if (voiceState.offlineOnly) {
                        topTipText.setText("正在识别（离线语音）");
                        topTipText.setVisibility(View.VISIBLE);
                        topTipTextSmall.setVisibility(View.INVISIBLE);
                    } else {
                        topTipText.setVisibility(View.INVISIBLE);
                        topTipTextSmall.setVisibility(View.INVISIBLE);
                    }
                }
                // States 1 and 2 switch the space key to its speaking text and disable the other
                // keys. Any other state restores the icon, and keys are re-enabled only when the
                // keep-board setting is on.
                if (voiceState.state != 1 && voiceState.state != 2) {
                    showSpeaking(false);
                    if (SettingsManager.getInstance().isVoiceKeepBoard()) {
                        setKeysEnabled(true);
                    }
                } else {
                    showSpeaking(true);
                    setKeysEnabled(false);
                }
                break;
            case 26:
                topTipText.setText("请提高说话音量");
                topTipText.setVisibility(View.VISIBLE);
                topTipTextSmall.setVisibility(View.INVISIBLE);
                break;
            case 27:
                // Refreshes the symbol key's labels after a punctuation change, using the same
                // rule as initKeyButtons.
                int punctuationStyle = SettingsManager.getInstance().getVoicePunctuation();
                if (punctuationStyle == 2 || punctuationStyle == 3) {
                    symbolBtn.setTopText(".");
                    symbolBtn.setBottomText(",");
                } else {
                    symbolBtn.setTopText("\u3002");
                    symbolBtn.setBottomText("\uff0c");
                }
                break;
        }
    }

    public void release() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_btn:
                // One delete per click; holding the key adds the repeated deletes from the timers.
                components.getInputController().sendKeyAction(67, 0, 3);
                break;
            case R.id.enter_btn:
                // Enter behavior is delegated to the helper, using the current editor info and
                // input controller.
                InputEditorHelper.handleEnterKey(ExpressionInputController.getEditorInfo(), components.getInputController());
                break;
            case R.id.language_btn_tv:
                if (actionListener != null) {
                    actionListener.onLevelChanged(1);
                }
                break;
            case R.id.set_btn:
                // The settings button does not act locally. It posts message code 23, with the
                // view id in arg1, to the default EventBus.
                Message msg = new Message();
                msg.what = 23;
                msg.arg1 = view.getId();
                EventBus.getDefault().post(new MessageEvent(msg));
                break;
            case R.id.smile_btn:
                // A plain click commits the preview emoji only when the balloon is not active, so
                // a balloon selection is not committed twice.
                if (smileEmoji != null && !smileBtn.isBalloonActive()) {
                    components.getExpressionPanel().commitExp(smileEmoji);
                    PingbackLogger.getInstance(context).log("b967");
                }
                break;
            case R.id.symbol_btn:
                if (symbolBtn.isBalloonActive()) {
                    break;
                }
                int punctuationStyle = SettingsManager.getInstance().getVoicePunctuation();
                // Styles 2 and 4 commit an ASCII comma and every other value a full-width comma.
                // Nothing is committed while the balloon is active.
                if (punctuationStyle == 2 || punctuationStyle == 4) {
                    components.getInputController().commitString(",");
                } else {
                    components.getInputController().commitString("\uff0c");
                }
                break;
        }
    }
}
