/*
 * Builds and drives one keyboard view of a skin. setLayoutParams reads a SkinGroup, creates the
 * single child panel control (info.count is set to 1) and loads its layer. It then scans every key
 * in that panel to keep references to special keys by their mapped strings and to sort
 * state-dependent keys into groups. handleEvent sends point events 1, 2 and 3 to the child under
 * the point, and decodes the bit groups of event 501's param into stateFlags to show or hide the
 * remembered keys. drawItem paints only where each child overlaps the requested area, and
 * setPosition rescales relative to the previous scale and publishes the size in static fields.
 * setLayoutParams has to run before layout, drawing or events because it creates panels, and
 * release drops panels and info again.
 */
package com.tencent.qqpinyin.skin.layout2;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.core.RectUtil;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.ctrl.ButtonItem;
import com.tencent.qqpinyin.skin.ctrl.GridPanel;
import com.tencent.qqpinyin.skin.ctrl.KeyCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.ToolbarCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.layout.grid.SkinGroup;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayer;
import com.tencent.qqpinyin.skin.xml.RenderFactory;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.util.InputEditorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard-level panel that owns the child panel controls of one skin group and holds direct
 * references to individual keys, so state events can toggle them without searching the control
 * tree again.
 */
public final class KeyboardPanel extends AbstractPanel {
    /**
     * Height and width of the last keyboard rescaled by setPosition; they are static, so every
     * instance writes to the same pair and the last call wins.
     */
    public static float keyboardHeight;
    public static float keyboardWidth;
    /**
     * Mapped key names checked during the scan in setLayoutParams; a key whose name is in one of
     * these lists is stored in quickFaceCtrl, strokeSplitCtrl, strokeSearchCtrl, switchEnglishCtrl
     * or switchDigitCtrl respectively.
     */
    public static ArrayList<String> quickFaceNames;
    public static ArrayList<String> strokeSplitNames;
    public static ArrayList<String> strokeSearchNames;
    public static ArrayList<String> switchEnglishNames;
    public static ArrayList<String> switchDigitNames;
    /**
     * Offsets passed to shiftAndRedraw on each child panel right after it loads its layer.
     */
    public static int shiftX;
    public static int shiftY;
    /**
     * Layout names for which KeyCtrl bounds are inset, and only when the skin is flagged isQisSkin
     * and not isQisxSkin.
     */
    private static List<String> qisLayoutNames;
    /**
     * Key references filled by the name scan in setLayoutParams; any of them stays null when the
     * loaded layer has no such key, which is why most uses go through setVisible or an explicit
     * null check.
     */
    private IQSCtrl wubiPinCtrl;
    private IQSCtrl wubiPinLockCtrl;
    private IQSCtrl hwQuickFaceCtrl;
    private IQSCtrl capsLockCtrl;
    private IQSCtrl lowerCtrl;
    private IQSCtrl capsTempCtrl;
    private IQSCtrl commaCharacterCtrl;
    private IQSCtrl commaAbcCtrl;
    private IQSCtrl selectCtrl;
    private IQSCtrl unselectCtrl;
    private IQSCtrl quickFaceCtrl;
    private IQSCtrl smileSearchCtrl;
    private IQSCtrl zeroCtrl;
    private IQSCtrl splitCtrl;
    private IQSCtrl expandWordCtrl;
    private IQSCtrl expandPhraseCtrl;
    private IQSCtrl enterCtrl;
    private IQSCtrl spaceCtrl;
    private IQSCtrl fullScreenCtrl;
    private IQSCtrl halfScreenCtrl;
    private IQSCtrl dashCtrl;
    private IQSCtrl splitKeyCtrl;
    private IQSCtrl switchPreviousCtrl;
    private IQSCtrl clearCtrl;
    private IQSCtrl ellipsisCtrl;
    private IQSCtrl navigationCtrl;
    private SingleButtonCtrl strokeSplitCtrl;
    private SingleButtonCtrl strokeSearchCtrl;
    /**
     * Layers of the skin group; layers[i] is the source loaded into panels[i].
     */
    private SkinLayer[] layers;
    /**
     * Child panel controls, created in setLayoutParams with info.count entries and set to null by
     * release.
     */
    private IQSCtrl[] panels;
    /**
     * Set at load from the group's getOrientation and getSpacing, then replaced by the scaled
     * bounds height and width in setPosition; returned by getLeftPadding and getTopPadding
     * respectively.
     */
    private float panelHeight;
    private float panelWidth;
    /**
     * Packed state from event 501: bits 0x0F hold the state nibble, 0xF0 the letter case, 0xF00000
     * the select pair and 0x3000000 the comma pair; each group is cleared and refilled on its own
     * without touching the others.
     */
    private int stateFlags = 0;
    /**
     * Holds only the 0xF0 case bits last applied; event 501 compares the requested case with this
     * value rather than with stateFlags to decide whether to redo the case handling.
     */
    private int caseState = 0;
    /**
     * Keys whose state-1 value is a single lowercase letter from a to z.
     */
    private List<IQSCtrl> letterCtrls = new ArrayList<IQSCtrl>();
    /**
     * Keys named s_ plus more than three further characters that no earlier name check claimed,
     * split by the third character into e, i and everything else; event 501's low nibble shows one
     * group and hides the other two.
     */
    private List<IQSCtrl> defaultStateCtrls = new ArrayList<IQSCtrl>();
    private List<IQSCtrl> eStateCtrls = new ArrayList<IQSCtrl>();
    private List<IQSCtrl> iStateCtrls = new ArrayList<IQSCtrl>();
    private IQSCtrl hwPanel = null;
    private IQSCtrl qwertyEnglishCtrl = null;
    private IQSCtrl fullCommaCtrl = null;
    private IQSCtrl fullStopCtrl = null;
    private IQSCtrl digitCtrl = null;
    private IQSCtrl previousChineseCtrl = null;
    private IQSCtrl dotCtrl = null;
    private IQSCtrl switchDigitCtrl = null;
    private IQSCtrl switchSplitCtrl = null;
    private IQSCtrl switchEnglishCtrl = null;
    /**
     * Latest touch point, taken from event 1's data or from an IntPoint held by the slot handler
     * on event 3.
     */
    private IntPoint touchPoint = null;
    /**
     * Scratch rects reused by drawItem on each call instead of allocating new ones; drawItem
     * recreates any that are null.
     */
    protected Rect ctrlRect = null;
    protected Rect clipRect = null;
    protected Rect intersectRect = null;
    protected FloatRect paintRect = null;
    /**
     * Absolute scale factors last applied by setPosition, starting at 1, so the next call can
     * derive the relative ratio.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int extraState = 0;
    /**
     * Type, name id, bounds, flags, state and child count of this keyboard; replaced in
     * setLayoutParams and set to null by release, after which getState and getFlags return -1.
     */
    private LayoutInfo info = new LayoutInfo();
    private SkinHost host;
    private KeyMapper keyMapper;
    private EventDispatcher dispatcher;
    private SettingsManager settings;

    static {
        // Filled once when the class loads; shiftX and shiftY start at 5 and 3 and qisLayoutNames
        // gets four portrait and four landscape names.
        KeyboardPanel.quickFaceNames = new ArrayList<String>();
        KeyboardPanel.quickFaceNames.add("key_en_9_quickface_portrait");
        KeyboardPanel.quickFaceNames.add("key_py_9_quickface_portrait");
        KeyboardPanel.quickFaceNames.add("func_en_9_quickface_land");
        KeyboardPanel.quickFaceNames.add("func_py_9_quickface_land");
        KeyboardPanel.quickFaceNames.add("func_pinyin_26_smile_land");
        KeyboardPanel.quickFaceNames.add("func_pinyin_26_smile_portrit");
        KeyboardPanel.strokeSplitNames = new ArrayList<String>();
        KeyboardPanel.strokeSplitNames.add("func_stroke_9_split_portrait");
        KeyboardPanel.strokeSplitNames.add("func_stroke_9_split_land");
        KeyboardPanel.strokeSearchNames = new ArrayList<String>();
        KeyboardPanel.strokeSearchNames.add("func_stroke_9_search_portrait");
        KeyboardPanel.strokeSearchNames.add("func_stroke_9_search_land");
        KeyboardPanel.switchEnglishNames = new ArrayList<String>();
        KeyboardPanel.switchEnglishNames.add("func_py_9_switchenglish_portrait");
        KeyboardPanel.switchEnglishNames.add("func_py_26_switchenglish_portrait");
        KeyboardPanel.switchEnglishNames.add("func_py_9_switchSymbol_land");
        KeyboardPanel.switchEnglishNames.add("func_py_26_switchenglish_land");
        KeyboardPanel.switchDigitNames = new ArrayList<String>();
        KeyboardPanel.switchDigitNames.add("func_py_9_switchdigit_portrait");
        KeyboardPanel.switchDigitNames.add("func_en_9_switchdigit_portrait");
        KeyboardPanel.switchDigitNames.add("func_py_26_switchdigit_portrait");
        KeyboardPanel.switchDigitNames.add("func_shuangpin_26_switchdigit_portrait");
        KeyboardPanel.switchDigitNames.add("func_py_9_switchdigit_land");
        KeyboardPanel.switchDigitNames.add("func_en_9_switchdigit_land");
        KeyboardPanel.switchDigitNames.add("func_pinyin_26_switchdigit_land");
        KeyboardPanel.switchDigitNames.add("func_shuangpin_26_switchdigit_land");
        KeyboardPanel.shiftX = 5;
        KeyboardPanel.shiftY = 3;
        (KeyboardPanel.qisLayoutNames = new ArrayList<String>()).add("q_p_pinyin");
        KeyboardPanel.qisLayoutNames.add("q_p_wubi");
        KeyboardPanel.qisLayoutNames.add("q_p_shuangpin");
        KeyboardPanel.qisLayoutNames.add("q_p_english");
        KeyboardPanel.qisLayoutNames.add("q_l_pinyin");
        KeyboardPanel.qisLayoutNames.add("q_l_wubi");
        KeyboardPanel.qisLayoutNames.add("q_l_shuangpin");
        KeyboardPanel.qisLayoutNames.add("q_l_english");
    }

    /**
     * The key mapper and the slot manager, which doubles as the event dispatcher, are read from
     * the host once here and reused by event handling and the load scan.
     */
    public KeyboardPanel(final SkinHost host) {
        this.host = host;
        this.canvas = host.getCanvas();
        this.stateFlags = 0;
        if (this.host != null) {
            this.keyMapper = this.host.getCtrlManager().getKeyMapper();
            this.dispatcher = this.host.getSlotManager();
        }
        this.ctrlRect = new Rect();
        this.clipRect = new Rect();
        this.intersectRect = new Rect();
        this.paintRect = new FloatRect();
        this.settings = SettingsManager.getInstance();
    }

    @Override
    public final int getType() {
        return this.info.type;
    }

    /**
     * Both rects are turned into integer Rects and intersected, and the overlap goes back to the
     * child as a FloatRect together with this panel's paint type. The view manager is refreshed at
     * the end of every call, even when floatRect or canvas is null and nothing was drawn.
     */
    @Override
    public final void drawItem(final Object o, final FloatRect floatRect, final IQSCanvas canvas) {
        if (floatRect != null && canvas != null) {
            this.canvas = canvas;
            // The int casts truncate toward zero, e.g. x 10.7 with width 20.6 gives left 10 and
            // right 31 (from 31.3).
            this.clipRect.left = (int)floatRect.x;
            this.clipRect.top = (int)floatRect.y;
            this.clipRect.right = (int)(floatRect.x + floatRect.width);
            this.clipRect.bottom = (int)(floatRect.y + floatRect.height);
            if (this.info != null) {
                for (int n = 0; n < this.info.count; ++n) {
                    // Only the first info.count children are visited; a child that returns no
                    // content rect is skipped.
                    final FloatRect ctrlBounds = this.panels[n].getContentRect();
                    if (ctrlBounds != null) {
                        if (this.ctrlRect == null) {
                            this.ctrlRect = new Rect();
                        }
                        if (this.intersectRect == null) {
                            this.intersectRect = new Rect();
                        }
                        this.ctrlRect.left = (int)ctrlBounds.x;
                        this.ctrlRect.top = (int)ctrlBounds.y;
                        this.ctrlRect.right = (int)(ctrlBounds.x + ctrlBounds.width);
                        this.ctrlRect.bottom = (int)(ctrlBounds.height + ctrlBounds.y);
                        if (RectUtil.intersectRects(this.ctrlRect, this.clipRect, this.intersectRect)) {
                            if (this.paintRect == null) {
                                this.paintRect = new FloatRect();
                            }
                            this.paintRect.x = this.intersectRect.left;
                            this.paintRect.y = this.intersectRect.top;
                            this.paintRect.width = this.intersectRect.right - this.intersectRect.left;
                            this.paintRect.height = this.intersectRect.bottom - this.intersectRect.top;
                            // The child receives this panel's paintType immediately before it
                            // draws the clipped area.
                            this.panels[n].setType(this.paintType);
                            this.panels[n].drawItem(null, this.paintRect, this.canvas);
                        }
                    }
                }
            }
        }
        this.host.getViewManager().refresh();
    }

    /**
     * Dispatches by event code. Events 1, 2 and 3 carry an IntPoint in data and go to the child
     * under the point; 501 applies state bits; 504 updates the switch keys; 3003 strokes this
     * panel's bounds; any other code is broadcast to every child. The method has a single return
     * statement, so it reports 0 for every event.
     */
    @Override
    public final int handleEvent(final int slot, final int event, final int param, final Object data) {
        // Value sent to the children with event 503 after a case change; it stays 0x800000 unless
        // the case handling below replaces it, and -1 means nothing is sent.
        int color = 8388608;
        switch (event) {
            case 1: {
                // data must be an IntPoint here; it is stored before the candidate check, so
                // touchPoint is updated even when the candidate area swallows the touch.
                this.touchPoint = (IntPoint)data;
                final int state = this.getState();
                // The candidate-area check applies only in states 2 and 14, with flag bit 0x1 set
                // and a slot manager mode above zero.
                if ((state == 2 || state == 14) && (this.getFlags() & 0x1) != 0x0 && this.host.getSlotManager().getMode() > 0) {
                    this.host.getViewManager();
                    final CandidateController candidateCtrl = this.host.getCandidateManager().findCandidateCtrl(this.getState(), 1, this.getFlags());
                    if (candidateCtrl != null) {
                        // The comparisons are strict, so a touch exactly on a candidate edge still
                        // reaches the keys.
                        final FloatRect bounds = candidateCtrl.getBounds();
                        // A touch on the candidate area is not passed to the keys.
                        if (this.touchPoint.x > bounds.x && this.touchPoint.x < bounds.x + bounds.width && this.touchPoint.y > bounds.y && this.touchPoint.y < bounds.height + bounds.y) {
                            break;
                        }
                    }
                }
                // Otherwise the touch goes to the first child whose widened bounds contain it; a
                // touch outside every child is dropped.
                final int index = this.findPanelAt(this.touchPoint);
                if (-1 != index) {
                    this.panels[index].handleEvent(slot, event, param, data);
                }
                break;
            }
            case 2: {
                // Event 2 goes to the child under the point; when none is hit, event is still 2
                // here, so the dispatcher receives it as a code event.
                final int index = this.findPanelAt((IntPoint)data);
                if (-1 != index) {
                    this.panels[index].handleEvent(slot, event, param, data);
                    break;
                }
                if (event == 3) {
                    this.dispatcher.dispatchKeyEvent(slot, 0, null, data);
                    break;
                }
                if (event == 2) {
                    this.dispatcher.dispatchCodeEvent(slot, 0, data);
                }
                break;
            }
            case 3: {
                // Event 3 continues only when the dispatcher has a handler for the slot; with a
                // null dispatcher the handler step is skipped and the point goes straight to the
                // hit test.
                if (this.getState() == 2 && (this.getFlags() & 0x1) != 0x0) {
                    this.host.getViewManager();
                    if (this.dispatcher != null && this.dispatcher.getHandler(slot) == null) {
                        break;
                    }
                }
                if (this.dispatcher != null) {
                    final ControlSlots.Slot handler = this.dispatcher.getHandler(slot);
                    if (handler == null) {
                        break;
                    }
                    // The handler's IntPoint, when present, replaces touchPoint, but the hit test
                    // below still uses the point passed in data.
                    if (handler.data instanceof IntPoint) {
                        this.touchPoint = (IntPoint)handler.data;
                    }
                }
                final int index = this.findPanelAt((IntPoint)data);
                if (-1 != index) {
                    this.panels[index].handleEvent(slot, event, param, data);
                }
                else if (event == 3) {
                    this.host.getSlotManager().dispatchKeyEvent(slot, 0, null, data);
                }
                else if (event == 2) {
                    this.host.getSlotManager().dispatchCodeEvent(slot, 0, data);
                }
                // The canvas is restored after every event 3 that gets this far, whether or not a
                // child was hit.
                this.canvas.restore();
                break;
            }
            // Each bit group of param is applied separately and only when it is non-zero. Order
            // matters: the two blocks near the end of this case write the low nibble of stateFlags
            // again, after the first block has already used it.
            case 501: {
                // Low nibble: 1 shows the i group, 2 the e group and any other non-zero value the
                // default group, e.g. param 0x13 shows the default group and hides both others.
                // Nothing happens when the requested nibble equals the stored one.
                if ((param & 0xF) > 0 && (this.stateFlags & 0xF) != (param & 0xF)) {
                    this.stateFlags &= ~0xF;
                    this.stateFlags |= (param & 0xF);
                    switch (this.stateFlags & 0xF) {
                        case 1: {
                            this.setIStateVisible(true);
                            this.setEStateVisible(false);
                            this.setExtraStateVisible(false);
                            break;
                        }
                        case 2: {
                            this.setEStateVisible(true);
                            this.setIStateVisible(false);
                            this.setExtraStateVisible(false);
                            break;
                        }
                        default: {
                            this.setExtraStateVisible(true);
                            this.setIStateVisible(false);
                            this.setEStateVisible(false);
                            break;
                        }
                    }
                    // The action label is refreshed with the updated flags before the canvas is
                    // restored.
                    InputEditorUtil.refreshActionLabel(null, this.host, this.stateFlags, false);
                    this.canvas.restore();
                }
                // Case bits: 0x10 shows lowerCtrl, 0x20 shows capsTempCtrl and 0x80 shows
                // capsLockCtrl, each hiding the other two; any other value in the group changes no
                // key but is still stored.
                if ((param & 0xF0) > 0 && (this.caseState & 0xF0) != (param & 0xF0)) {
                    this.caseState = (param & 0xF0);
                    this.stateFlags &= ~0xF0;
                    this.stateFlags |= (param & 0xF0);
                    // caseColor is what gets propagated outside state 4: 0x800000 for 0x10 and
                    // unmatched values, 0x880000 for 0x20 and 0x80.
                    int caseColor;
                    switch (this.stateFlags & 0xF0) {
                        case 16: {
                            if (this.lowerCtrl != null) {
                                this.lowerCtrl.setShown(true);
                            }
                            if (this.capsLockCtrl != null) {
                                this.capsLockCtrl.setShown(false);
                            }
                            if (this.capsTempCtrl != null) {
                                this.capsTempCtrl.setShown(false);
                            }
                            caseColor = 8388608;
                            break;
                        }
                        case 32: {
                            if (this.lowerCtrl != null) {
                                this.lowerCtrl.setShown(false);
                            }
                            if (this.capsLockCtrl != null) {
                                this.capsLockCtrl.setShown(false);
                            }
                            if (this.capsTempCtrl != null) {
                                this.capsTempCtrl.setShown(true);
                            }
                            caseColor = 8912896;
                            break;
                        }
                        case 128: {
                            if (this.lowerCtrl != null) {
                                this.lowerCtrl.setShown(false);
                            }
                            if (this.capsLockCtrl != null) {
                                this.capsLockCtrl.setShown(true);
                            }
                            if (this.capsTempCtrl != null) {
                                this.capsTempCtrl.setShown(false);
                            }
                            caseColor = 8912896;
                            break;
                        }
                        default: {
                            caseColor = 8388608;
                            break;
                        }
                    }
                    // In state 4 the case drives the wubi pin keys instead. With mixed wubi-pinyin
                    // on, color becomes -1. Otherwise 0x10 shows wubiPinCtrl and keeps the initial
                    // 0x800000, 0x80 shows wubiPinLockCtrl with 0x880000, and 0x20 or any other
                    // value gives -1.
                    if (this.getState() == 4) {
                        if (this.settings.isWubiPinyinMixed()) {
                            color = -1;
                        }
                        else {
                            switch (this.stateFlags & 0xF0) {
                                case 16: {
                                    setVisible(this.wubiPinCtrl, true);
                                    setVisible(this.wubiPinLockCtrl, false);
                                    break;
                                }
                                case 128: {
                                    setVisible(this.wubiPinCtrl, false);
                                    setVisible(this.wubiPinLockCtrl, true);
                                    color = 8912896;
                                    break;
                                }
                                default: {
                                    color = -1;
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        color = caseColor;
                    }
                    // Propagation runs only for layout states 14, 26 and 1002. Each child first
                    // gets event 503 with the color, then every QSDualButtonCtrl under it is
                    // relabelled by applyLetterCase, and the canvas is flushed once at the end.
                    if (color != -1 && this.info != null && (this.info.state == 14 || this.info.state == 26 || this.info.state == 1002)) {
                        for (int j = 0; j < this.info.count; ++j) {
                            this.panels[j].handleEvent(0, 503, color, Integer.valueOf(0));
                        }
                        final SettingsManager instance = SettingsManager.getInstance();
                        instance.getCloudPinyinAll();
                        instance.getCloudPinyinWifiOnly();
                        for (int k = 0; k < this.info.count; ++k) {
                            this.applyLetterCase(this.panels[k]);
                        }
                        if (this.canvas != null) {
                            this.canvas.flush();
                        }
                    }
                    // Restored after every case change, including ones where propagation was
                    // skipped.
                    this.canvas.restore();
                }
                // Bit 0x800 refreshes the handwriting quick-face key, but only in state 34.
                // Android orientation 1 (portrait) reads the portrait recognise mode and any other
                // orientation the landscape one; modes 3 and 4 each pick their own glyph, and
                // every other mode gets the third.
                if ((param & 0x800) > 0 && this.getState() == 34 && this.hwQuickFaceCtrl != null) {
                    int recognizeMode;
                    if (this.host.getContext().getResources().getConfiguration().orientation == 1) {
                        recognizeMode = this.settings.getHwRecognizePort();
                    }
                    else {
                        recognizeMode = this.settings.getHwRecognizeLand();
                    }
                    String s;
                    if (recognizeMode == 3) {
                        s = "\ue052";
                    }
                    else if (recognizeMode == 4) {
                        s = "\ue051";
                    }
                    else {
                        s = "\ue050";
                    }
                    final SingleButtonCtrl singleButtonCtrl = (SingleButtonCtrl)this.hwQuickFaceCtrl;
                    // The glyph uses the indicator style name when either skin panel mode is on or
                    // a custom skin of version 2 or later is loaded, and the icon style name
                    // otherwise; setLayoutParams applies the same rule at load.
                    String s2 = "QSIcon";
                    if (SkinPanelState.primaryMode || SkinPanelState.secondaryMode || (SkinManager.isCustomSkin && SkinManager.getInstance().getCustomSkin().getVersion() >= 2)) {
                        s2 = "QSIndicator";
                    }
                    singleButtonCtrl.updateText(s2, s);
                    if (this.canvas != null) {
                        this.canvas.flush();
                    }
                }
                // Bits 0x3000000 pick the comma key: 0x1000000 shows commaCharacterCtrl and
                // 0x2000000 shows commaAbcCtrl; with both bits set no case matches, so the keys
                // keep their visibility while stateFlags records the bits.
                if ((0x3000000 & param) > 0) {
                    final int current = this.stateFlags & 0x3000000;
                    final int requested = 0x3000000 & param;
                    // data is unboxed as a Boolean only when the requested pair equals the stored
                    // one, so callers must pass a Boolean in that case, and true forces the keys
                    // to be set again. Both comma keys must exist, otherwise stateFlags is left
                    // unchanged.
                    if ((current != requested || (Boolean)data) && this.commaCharacterCtrl != null && this.commaAbcCtrl != null) {
                        // 0xFCFFFFFF clears bits 24 and 25 and keeps every other bit.
                        this.stateFlags &= 0xFCFFFFFF;
                        this.stateFlags |= requested;
                        switch (this.stateFlags & 0x3000000) {
                            case 16777216: {
                                this.commaCharacterCtrl.setShown(true);
                                this.commaAbcCtrl.setShown(false);
                                break;
                            }
                            case 33554432: {
                                this.commaCharacterCtrl.setShown(false);
                                this.commaAbcCtrl.setShown(true);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        this.canvas.restore();
                    }
                }
                // Bits 0xF00000: 0x100000 shows selectCtrl and hides unselectCtrl, 0x200000 does
                // the reverse, and any other non-zero value in the group is stored without
                // changing either key.
                if ((0xF00000 & param) > 0 && (this.stateFlags & 0xF00000) != (param & 0xF00000)) {
                    this.stateFlags &= ~0xF00000;
                    this.stateFlags |= (param & 0xF00000);
                    switch (this.stateFlags & 0xF00000) {
                        case 1048576: {
                            if (this.selectCtrl != null) {
                                this.selectCtrl.setShown(true);
                            }
                            if (this.unselectCtrl != null) {
                                this.unselectCtrl.setShown(false);
                            }
                            break;
                        }
                        case 2097152: {
                            if (this.selectCtrl != null) {
                                this.selectCtrl.setShown(false);
                            }
                            if (this.unselectCtrl != null) {
                                this.unselectCtrl.setShown(true);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.canvas.restore();
                }
                // For state 2 with flag bit 0x1, or state 5, the low nibble is rewritten from
                // param even when it is zero; e.g. param 0x10 clears it, no case matches, and only
                // the canvas restore runs.
                if (((this.getFlags() & 0x1) != 0x0 && this.getState() == 2) || this.getState() == 5) {
                    this.stateFlags &= ~0xF;
                    this.stateFlags |= (param & 0xF);
                    // Nibbles 1 and 4 defer to updateNavState. Nibble 2 hides the ellipsis and
                    // navigation keys and picks between the clear and expand keys from the
                    // candidate mode and the settings; the expand-word key ends up hidden in every
                    // branch.
                    switch (this.stateFlags & 0xF) {
                        case 1: {
                            this.updateNavState();
                            break;
                        }
                        case 2: {
                            setVisible(this.ellipsisCtrl, false);
                            setVisible(this.navigationCtrl, false);
                            final ImeSession session = this.host.getInputEngine().getOption();
                            // The expand-phrase key is made active only when both bit 0x1 and bit
                            // 0x2 of the candidate mode are set; with either bit missing it is
                            // still shown, but inactive.
                            if ((session.getContext().GetInfoContext().mCandMode & 0x2L) != 0x0L && (session.getContext().GetInfoContext().mCandMode & 0x1L) != 0x0L) {
                                // With digit-clear off and outside state 5, expand-phrase takes
                                // the place of clear; otherwise the clear key is shown and the
                                // expand keys are hidden.
                                if (!this.settings.isDigitClear() && this.getState() != 5) {
                                    setVisible(this.clearCtrl, false);
                                    if (this.expandPhraseCtrl != null) {
                                        this.expandPhraseCtrl.setActive(true);
                                        this.expandPhraseCtrl.setShown(true);
                                        this.expandPhraseCtrl.isFocused();
                                    }
                                    if (this.expandWordCtrl != null) {
                                        this.expandWordCtrl.setShown(false);
                                    }
                                }
                                else {
                                    setVisible(this.clearCtrl, true);
                                    setVisible(this.expandPhraseCtrl, false);
                                    setVisible(this.expandWordCtrl, false);
                                }
                            }
                            else {
                                if (!this.settings.isDigitClear() && this.getState() != 5) {
                                    setVisible(this.clearCtrl, false);
                                    if (this.expandPhraseCtrl != null) {
                                        this.expandPhraseCtrl.setActive(false);
                                        this.expandPhraseCtrl.setShown(true);
                                        this.expandPhraseCtrl.isFocused();
                                    }
                                }
                                else {
                                    setVisible(this.clearCtrl, true);
                                    setVisible(this.expandPhraseCtrl, false);
                                }
                                setVisible(this.expandWordCtrl, false);
                            }
                            // Stroke shortcut setting 0 shows the split stroke key and hides the
                            // search key here; updateNavState does the opposite for nibbles 1 and
                            // 4.
                            if (this.settings.getQwertyStrokeShortcut() == 0) {
                                setVisible(this.strokeSplitCtrl, true);
                                setVisible(this.strokeSearchCtrl, false);
                            }
                            break;
                        }
                        case 4: {
                            this.updateNavState();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.canvas.restore();
                }
                // For layouts with flag bit 0x2, the low nibble is again taken from param and
                // selects the switch and shortcut keys.
                if ((this.getFlags() & 0x2) != 0x0) {
                    this.stateFlags &= ~0xF;
                    this.stateFlags |= (param & 0xF);
                    switch (this.stateFlags & 0xF) {
                        case 1:
                        case 4: {
                            // In state 31, nibbles 1 and 4 show and activate the digit switch key
                            // and hide and deactivate the split switch key; nibble 2 does the
                            // reverse.
                            if (this.getState() == 31) {
                                if (this.switchDigitCtrl != null) {
                                    this.switchDigitCtrl.setShown(true);
                                    this.switchDigitCtrl.setActive(true);
                                }
                                if (this.switchSplitCtrl != null) {
                                    this.switchSplitCtrl.setShown(false);
                                    this.switchSplitCtrl.setActive(false);
                                }
                            }
                            if (this.getState() == 2 && (this.getFlags() & 0x2) != 0x0 && this.getState() == 2) {
                                // In state 2 the qwerty shortcut setting shows one shortcut key,
                                // smile-search for 0, quick-face for 1 or split for 2, and also
                                // hides the lower and caps-lock keys; 3 hides all three shortcut
                                // keys and leaves the case keys alone.
                                switch (this.settings.getQwerty26NewShortcut()) {
                                    case 0: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, true);
                                        setVisible(this.splitCtrl, false);
                                        setVisible(this.lowerCtrl, false);
                                        setVisible(this.capsLockCtrl, false);
                                        break;
                                    }
                                    case 1: {
                                        setVisible(this.quickFaceCtrl, true);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, false);
                                        setVisible(this.lowerCtrl, false);
                                        setVisible(this.capsLockCtrl, false);
                                        break;
                                    }
                                    case 2: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, true);
                                        setVisible(this.lowerCtrl, false);
                                        setVisible(this.capsLockCtrl, false);
                                        break;
                                    }
                                    case 3: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, false);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (this.getState() == 31) {
                                if (this.switchDigitCtrl != null) {
                                    this.switchDigitCtrl.setShown(false);
                                    this.switchDigitCtrl.setActive(false);
                                }
                                if (this.switchSplitCtrl != null) {
                                    this.switchSplitCtrl.setShown(true);
                                    this.switchSplitCtrl.setActive(true);
                                }
                                // The split switch key is pointed at one of two mapped key
                                // indexes: wubi key models 6 and 9 use the second one, and every
                                // other model uses the first.
                                if (this.getState() == 31 && this.switchSplitCtrl != null) {
                                    final SingleButtonCtrl splitButton = (SingleButtonCtrl)this.switchSplitCtrl;
                                    final int defaultIndex = this.host.getCtrlManager().getKeyMapper().indexOfKey("\ue018");
                                    final int version = this.settings.getWubiKeyModel();
                                    splitButton.setIndex((version == 6 || version == 9) ? this.host.getCtrlManager().getKeyMapper().indexOfKey("\uff1b") : defaultIndex);
                                }
                                break;
                            }
                            // Reached only outside state 31, which breaks out above; under nibble
                            // 2, shortcut settings 0, 1 and 2 all show the split key, and 3 hides
                            // all three shortcut keys.
                            if (this.getState() == 2 && (this.getFlags() & 0x2) != 0x0 && this.getState() == 2) {
                                switch (this.settings.getQwerty26NewShortcut()) {
                                    case 0: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, true);
                                        setVisible(this.lowerCtrl, false);
                                        setVisible(this.capsLockCtrl, false);
                                        break;
                                    }
                                    case 1: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, true);
                                        setVisible(this.lowerCtrl, false);
                                        setVisible(this.capsLockCtrl, false);
                                        break;
                                    }
                                    case 2: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, true);
                                        setVisible(this.lowerCtrl, false);
                                        setVisible(this.capsLockCtrl, false);
                                        break;
                                    }
                                    case 3: {
                                        setVisible(this.quickFaceCtrl, false);
                                        setVisible(this.smileSearchCtrl, false);
                                        setVisible(this.splitCtrl, false);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.canvas.restore();
                }
                break;
            }
            // Only the first set bit among 0x1, 0x2 and 0x4 is used. Bit 0x1 calls
            // isFlagSet(0x810000) on the digit switch key, then calls isFlagSet(0x800000) on the
            // English switch key when its low 24 state bits equal 0x810000. Bit 0x2 does the same
            // with the two keys swapped. Bit 0x4 applies only the second, conditional call, to
            // both keys.
            case 504: {
                if ((param & 0x1) != 0x0) {
                    if (this.switchDigitCtrl != null) {
                        this.switchDigitCtrl.isFlagSet(8454144);
                        this.canvas.restore();
                    }
                    if (this.switchEnglishCtrl != null && (this.switchEnglishCtrl.getStateFlags() & 0xFFFFFF) == 8454144) {
                        this.switchEnglishCtrl.isFlagSet(8388608);
                        this.canvas.restore();
                    }
                }
                else if ((param & 0x2) != 0x0) {
                    if (this.switchEnglishCtrl != null) {
                        this.switchEnglishCtrl.isFlagSet(8454144);
                        this.canvas.restore();
                    }
                    if (this.switchDigitCtrl != null && (this.switchDigitCtrl.getStateFlags() & 0xFFFFFF) == 8454144) {
                        this.switchDigitCtrl.isFlagSet(8388608);
                        this.canvas.restore();
                    }
                }
                else if ((param & 0x4) != 0x0) {
                    if (this.switchEnglishCtrl != null && (this.switchEnglishCtrl.getStateFlags() & 0xFFFFFF) == 8454144) {
                        this.switchEnglishCtrl.isFlagSet(8388608);
                        this.canvas.restore();
                    }
                    if (this.switchDigitCtrl != null && (this.switchDigitCtrl.getStateFlags() & 0xFFFFFF) == 8454144) {
                        this.switchDigitCtrl.isFlagSet(8388608);
                        this.canvas.restore();
                    }
                }
                break;
            }
            // Strokes the whole keyboard bounds, the same rect that setPosition and hitTest
            // stroke.
            case 3003: {
                if (this.canvas != null) {
                    this.canvas.strokeRect(this.info.bounds);
                    this.canvas.restore();
                }
                break;
            }
            // Every other event code is forwarded to each child with slot 0 in place of the
            // caller's slot.
            default: {
                for (int l = 0; l < this.info.count; ++l) {
                    this.panels[l].handleEvent(0, event, param, data);
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Shows one of the ellipsis, navigation, expand-phrase and clear keys, in priority order.
     * Digit-latin change wins first, then direction keys, then digit-clear off outside state 5
     * (expand-phrase), and clear otherwise; expand-word is hidden in every branch.
     */
    private void updateNavState() {
        if (this.settings.isDigitLatinChange()) {
            setVisible(this.ellipsisCtrl, true);
            setVisible(this.navigationCtrl, false);
            setVisible(this.clearCtrl, false);
            setVisible(this.expandPhraseCtrl, false);
            setVisible(this.expandWordCtrl, false);
        }
        else if (this.settings.isDirectionKeyOn()) {
            setVisible(this.ellipsisCtrl, false);
            setVisible(this.navigationCtrl, true);
            setVisible(this.clearCtrl, false);
            setVisible(this.expandPhraseCtrl, false);
            setVisible(this.expandWordCtrl, false);
        }
        else if (!this.settings.isDigitClear() && this.getState() != 5) {
            setVisible(this.ellipsisCtrl, false);
            setVisible(this.navigationCtrl, false);
            setVisible(this.clearCtrl, false);
            setVisible(this.expandPhraseCtrl, true);
            setVisible(this.expandWordCtrl, false);
        }
        else {
            setVisible(this.ellipsisCtrl, false);
            setVisible(this.navigationCtrl, false);
            setVisible(this.clearCtrl, true);
            setVisible(this.expandPhraseCtrl, false);
            setVisible(this.expandWordCtrl, false);
        }
        if (this.settings.getQwertyStrokeShortcut() == 0) {
            setVisible(this.strokeSplitCtrl, false);
            setVisible(this.strokeSearchCtrl, true);
        }
    }

    /**
     * Both brush getters return the info bounds object itself, the same object setPosition passes
     * to scaleBounds, not a copy.
     */
    @Override
    public final FloatRect getBrush() {
        return this.info.bounds;
    }

    @Override
    public final FloatRect getFontBrush() {
        return this.info.bounds;
    }

    /**
     * Delegates to every element of panels, so it can only run after setLayoutParams has created
     * them.
     */
    @Override
    public final void layout() {
        for (int i = 0; i < this.panels.length; ++i) {
            this.panels[i].layout();
        }
    }

    /**
     * Returns -1 once release has set info to null; setState then does nothing.
     */
    @Override
    public final int getState() {
        return (this.info != null) ? this.info.state : -1;
    }

    @Override
    public final void setState(final int state) {
        if (this.info != null) {
            this.info.state = state;
        }
    }

    @Override
    public final int getFlags() {
        return (this.info == null) ? -1 : this.info.flags;
    }

    /**
     * Returns the first child, which is the only one because setLayoutParams sets count to 1; null
     * before load or after release.
     */
    @Override
    public final IQSCtrl getControl() {
        return (this.panels != null) ? this.panels[0] : null;
    }

    // Horizontal hit test allows 5 pixels of slack on either side.
    private int findPanelAt(final IntPoint point) {
        // Returns the index of the first child whose content rect, widened horizontally, contains
        // the point with edges included; e.g. a child at x 100 with width 50 accepts x from 95 to
        // 155, but y only within its own top and bottom. Null input, null info or null panels give
        // -1.
        if (point != null && this.info != null && this.panels != null) {
            for (int i = 0; i < this.info.count; ++i) {
                final FloatRect bounds = (this.panels[i] != null) ? this.panels[i].getContentRect() : null;
                if (bounds != null && point.x >= bounds.x - 5.0f && point.x <= bounds.x + bounds.width + 5.0f && point.y >= bounds.y && point.y <= bounds.height + bounds.y) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the live info object, so changes made through it alter this panel's state, flags and
     * bounds.
     */
    @Override
    public final LayoutInfo getStyle() {
        return this.info;
    }

    @Override
    public final float getLeftPadding() {
        return this.panelHeight;
    }

    /**
     * Looks up the child named hw_panel on first use and caches it. The rect returned is a new
     * object that adds the control's getLayer, getItemCount, getStateFlags and getRowCount values
     * to the matching content-rect fields. Returns null when no such child exists.
     */
    @Override
    public final FloatRect getHandwritePanelRect() {
        if (this.hwPanel == null) {
            this.hwPanel = this.findChildByName("hw_panel");
        }
        if (this.hwPanel == null) {
            return null;
        }
        final FloatRect rect = new FloatRect();
        rect.x = this.hwPanel.getLayer() + this.hwPanel.getContentRect().x;
        rect.y = this.hwPanel.getItemCount() + this.hwPanel.getContentRect().y;
        rect.width = this.hwPanel.getStateFlags() + this.hwPanel.getContentRect().width;
        rect.height = this.hwPanel.getRowCount() + this.hwPanel.getContentRect().height;
        return rect;
    }

    @Override
    public final float getTopPadding() {
        return this.panelWidth;
    }

    /**
     * Takes absolute scale factors but scales bounds and children by the ratio to the previous
     * ones; e.g. going from 1.0 to 1.2 applies 1.2, and then going to 0.9 applies 0.75. A change
     * under 1% on both axes, such as 1.0 to 1.005, returns early and leaves the stored scale as it
     * was.
     */
    @Override
    public final void setPosition(final float newScaleX, final float newScaleY) {
        final float ratioX = newScaleX / this.scaleX;
        final float ratioY = newScaleY / this.scaleY;
        if (Math.abs(ratioX - 1.0f) < 0.01 && Math.abs(ratioY - 1.0f) < 0.01) {
            return;
        }
        this.scaleX = newScaleX;
        this.scaleY = newScaleY;
        this.scaleBounds(this.info.bounds, ratioX, ratioY);
        // The scaled size goes into the shared static fields and also replaces panelHeight and
        // panelWidth.
        this.panelHeight = (KeyboardPanel.keyboardHeight = this.info.bounds.height);
        this.panelWidth = (KeyboardPanel.keyboardWidth = this.info.bounds.width);
        for (int i = 0; i < this.info.count; ++i) {
            // Children receive the relative ratio, not the absolute scale.
            this.panels[i].setPosition(ratioX, ratioY);
        }
        if (this.canvas != null) {
            this.canvas.strokeRect(this.info.bounds);
        }
    }

    /**
     * Loads this keyboard from a skin group. It builds info, creates and loads the child panel,
     * scans every key for references and state groups, and then applies the settings-dependent key
     * swaps and visibility. Calling it again replaces info and panels, but the key lists keep
     * growing until release clears them.
     */
    @Override
    public final void setLayoutParams(final SkinGroup skinGroup) {
        final KeyMapper groupKeyMapper = this.host.getCtrlManager().getKeyMapper();
        final LayoutInfo layoutInfo = new LayoutInfo();
        layoutInfo.type = IQSCtrl.QSCtrlType.QS_CTRL_KEYBOARD.value;
        layoutInfo.nameId = groupKeyMapper.indexOfKey(skinGroup.getName());
        // The group's getColor, getMinHeight and getMinWidth supply the bounds, flags and state of
        // this keyboard.
        FloatRect.copy(layoutInfo.bounds, skinGroup.getColor());
        layoutInfo.flags = skinGroup.getMinHeight();
        layoutInfo.state = skinGroup.getMinWidth();
        layoutInfo.count = 1;
        this.info = layoutInfo;
        this.panelHeight = skinGroup.getOrientation();
        this.panelWidth = skinGroup.getSpacing();
        this.layers = skinGroup.getItems();
        // This runs before the scan fills defaultStateCtrls, so on a first load it has no keys to
        // act on.
        this.setExtraStateVisible(skinGroup.isExtraStateVisible());
        this.panels = new IQSCtrl[this.info.count];
        for (int i = 0; i < this.info.count; ++i) {
            // The layer's z-order value selects the child class; a value matching none of the four
            // types leaves panels[i] null and skips loading and scanning for that layer.
            final int ctrlType = this.layers[i].getZOrder();
            if (ctrlType == IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value) {
                this.panels[i] = new PanelCtrl(this, this.host);
                // Only the plain panel type gets layoutAll with the host's brush map, and it gets
                // it before its layer is loaded.
                this.panels[i].layoutAll(this.host.getCtrlBrushMap());
            }
            else if (ctrlType == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value) {
                this.panels[i] = new GridPanel(this, this.host);
            }
            else if (ctrlType == IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value) {
                this.panels[i] = new ToolbarCtrl(this, this.host);
            }
            else {
                if (ctrlType != IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value) {
                    continue;
                }
                this.panels[i] = new SymbolPanelCtrl(this, this.host);
            }
            ((PanelCtrl)this.panels[i]).setOrigin(0, 0);
            ((PanelCtrl)this.panels[i]).load(this.layers[i]);
            ((PanelCtrl)this.panels[i]).shiftAndRedraw(KeyboardPanel.shiftX, KeyboardPanel.shiftY);
            // Each child is placed at origin 0,0, loaded from its layer and shifted by shiftX and
            // shiftY before its keys are scanned.
            final PanelCtrl panelCtrl = (PanelCtrl)this.panels[i];
            final int ctrlCount = panelCtrl.getCtrlCount();
            // Each key is matched against two mapped strings: its name, mapped from
            // ctrl.getHeight(), and its state-1 value. A key may match several value checks but at
            // most one name branch, because the name checks form one else-if chain in which
            // earlier entries win.
            for (int j = 0; j < ctrlCount; ++j) {
                final IQSCtrl ctrl = panelCtrl.getCtrl(j);
                // Bounds are inset only for KeyCtrl keys of layouts listed in qisLayoutNames, and
                // only when the skin is a qis skin and not a qisx one.
                if (SkinManager.isQisSkin && !SkinManager.isQisxSkin && KeyboardPanel.qisLayoutNames.contains(this.keyMapper.getStringValue(this.info.nameId)) && ctrl instanceof KeyCtrl) {
                    ((KeyCtrl)ctrl).insetBounds();
                }
                final String stringValue = this.host.getCtrlManager().getKeyMapper().getStringValue(ctrl.getHeight());
                if (stringValue != null && stringValue.equals("hw_panel")) {
                    this.hwPanel = ctrl;
                }
                final String stringValue2 = this.host.getCtrlManager().getKeyMapper().getStringValue(ctrl.getStateValue(1));
                // Value checks overwrite their field on every match, so when several keys share a
                // value, the last one scanned is kept.
                if ("\\key_enter".equals(stringValue2)) {
                    this.enterCtrl = ctrl;
                }
                if ("\\key_space".equals(stringValue2)) {
                    this.spaceCtrl = ctrl;
                }
                if ("\\switch_previous".equals(stringValue2)) {
                    this.switchPreviousCtrl = ctrl;
                }
                if ("\\key_split".equals(stringValue2)) {
                    this.splitKeyCtrl = ctrl;
                }
                if ("\\key_fullscreen".equals(stringValue2)) {
                    this.fullScreenCtrl = ctrl;
                }
                if ("\\key_halfscreen".equals(stringValue2)) {
                    this.halfScreenCtrl = ctrl;
                }
                if ("-".equals(stringValue2)) {
                    this.dashCtrl = ctrl;
                }
                if ("\\method_qwerty_english".equals(stringValue2)) {
                    this.qwertyEnglishCtrl = ctrl;
                }
                if ("\uff0c".equals(stringValue2)) {
                    this.fullCommaCtrl = ctrl;
                }
                if ("\u3002".equals(stringValue2)) {
                    this.fullStopCtrl = ctrl;
                }
                if ("\\method_digit_digit".equals(stringValue2)) {
                    this.digitCtrl = ctrl;
                }
                if ("\\switch_previous_chinese".equals(stringValue2)) {
                    this.previousChineseCtrl = ctrl;
                }
                if (".".equals(stringValue2)) {
                    this.dotCtrl = ctrl;
                }
                if ("\\key_smile_search_shuangpin".equals(stringValue2) || "\\key_smile_search_wubi".equals(stringValue2)) {
                    this.smileSearchCtrl = ctrl;
                }
                // A value of exactly one lowercase letter, such as a, adds the key to letterCtrls;
                // A or ab does not.
                if (stringValue2 != null && stringValue2.length() == 1 && stringValue2.charAt(0) >= 'a' && stringValue2.charAt(0) <= 'z') {
                    this.letterCtrls.add(ctrl);
                }
                if (stringValue != null) {
                    // Many name branches also set the key's starting visibility; keys such as
                    // lowerCtrl, selectCtrl and quickFaceCtrl are left as they were.
                    if ("bt_clear".equals(stringValue)) {
                        this.clearCtrl = ctrl;
                        this.clearCtrl.setShown(true);
                    }
                    else if ("bt_ellipsis".equals(stringValue)) {
                        this.ellipsisCtrl = ctrl;
                        this.ellipsisCtrl.setShown(false);
                    }
                    else if ("s_navigation".equals(stringValue)) {
                        this.navigationCtrl = ctrl;
                        this.navigationCtrl.setShown(false);
                    }
                    else if (stringValue.startsWith("key_en_26_commacharacter_")) {
                        this.commaCharacterCtrl = ctrl;
                        this.commaCharacterCtrl.setShown(true);
                    }
                    else if (stringValue.startsWith("key_en_26_commaabc_")) {
                        this.commaAbcCtrl = ctrl;
                        this.commaAbcCtrl.setShown(false);
                    }
                    else if ("s_capsLock".equalsIgnoreCase(stringValue) || "s_capsLock_9".equalsIgnoreCase(stringValue)) {
                        this.capsLockCtrl = ctrl;
                        this.capsLockCtrl.setShown(false);
                    }
                    else if ("s_lower".equalsIgnoreCase(stringValue) || "s_lower_9".equalsIgnoreCase(stringValue)) {
                        this.lowerCtrl = ctrl;
                    }
                    else if ("s_capsTemp".equalsIgnoreCase(stringValue) || "s_capsTemp_9".equalsIgnoreCase(stringValue)) {
                        this.capsTempCtrl = ctrl;
                        this.capsTempCtrl.setShown(false);
                    }
                    else if ("s_select".equals(stringValue)) {
                        this.selectCtrl = ctrl;
                    }
                    else if ("s_unselect".equals(stringValue)) {
                        this.unselectCtrl = ctrl;
                        this.unselectCtrl.setShown(false);
                    }
                    else if (stringValue.startsWith("s_expend_word")) {
                        this.expandWordCtrl = ctrl;
                        this.expandWordCtrl.setShown(false);
                    }
                    else if (stringValue.startsWith("s_expend_phrase")) {
                        this.expandPhraseCtrl = ctrl;
                        this.expandPhraseCtrl.setShown(false);
                    }
                    else if (KeyboardPanel.switchEnglishNames.contains(stringValue)) {
                        this.switchEnglishCtrl = ctrl;
                        this.switchEnglishCtrl.setShown(true);
                    }
                    else if (KeyboardPanel.switchDigitNames.contains(stringValue)) {
                        this.switchDigitCtrl = ctrl;
                        this.switchDigitCtrl.setShown(true);
                    }
                    else if ("s_switch_split".equals(stringValue)) {
                        this.switchSplitCtrl = ctrl;
                        this.switchSplitCtrl.setShown(false);
                        final SingleButtonCtrl singleButtonCtrl = (SingleButtonCtrl)this.switchSplitCtrl;
                        if (this.switchSplitCtrl != null) {
                            // The split switch key is bound to the digit-split key index with
                            // parameter 1.
                            singleButtonCtrl.setKeyParam(this.host.getCtrlManager().getKeyMapper().indexOfKey("\\key_digitsplit"), 1);
                        }
                    }
                    else if ("func_hw_full_quickface_land".equals(stringValue) || "func_hw_full_quickface_portrait".equals(stringValue)) {
                        this.hwQuickFaceCtrl = ctrl;
                        // Unlike event 501, which picks the setting by orientation, this starting
                        // glyph always comes from the portrait recognise mode.
                        final int hwRecognizePort = this.settings.getHwRecognizePort();
                        String s;
                        if (hwRecognizePort == 3) {
                            s = "\ue052";
                        }
                        else if (hwRecognizePort == 4) {
                            s = "\ue051";
                        }
                        else {
                            s = "\ue050";
                        }
                        final SingleButtonCtrl singleButtonCtrl2 = (SingleButtonCtrl)this.hwQuickFaceCtrl;
                        String s2 = "QSIcon";
                        if (SkinPanelState.primaryMode || SkinPanelState.secondaryMode || (SkinManager.isCustomSkin && SkinManager.getInstance().getCustomSkin().getVersion() >= 2)) {
                            s2 = "QSIndicator";
                        }
                        singleButtonCtrl2.updateText(s2, s);
                    }
                    else if (KeyboardPanel.quickFaceNames.contains(stringValue)) {
                        this.quickFaceCtrl = ctrl;
                    }
                    else if (stringValue.length() > 5 && stringValue.subSequence(0, 2).equals("s_")) {
                        // The third character selects the state group of the control.
                        switch (stringValue.charAt(2)) {
                            // E.g. s_ebtn goes to eStateCtrls, s_ibtn to iStateCtrls and s_xbtn to
                            // defaultStateCtrls, while a name of five characters or fewer, such as
                            // s_ab, joins no group.
                            case 'e': {
                                this.eStateCtrls.add(ctrl);
                                break;
                            }
                            case 'i': {
                                this.iStateCtrls.add(ctrl);
                                break;
                            }
                            default: {
                                this.defaultStateCtrls.add(ctrl);
                                break;
                            }
                        }
                    }
                    else if ("func_pinyin_26_split_portrit".equals(stringValue) || "func_pinyin_26_split_land".equals(stringValue)) {
                        this.splitCtrl = ctrl;
                    }
                    else if ("func_py_9_zero_land".equals(stringValue) || "key_py_9_zero".equals(stringValue) || "key_en_9_zero".equals(stringValue) || "func_en_9_zero_land".equals(stringValue)) {
                        this.zeroCtrl = ctrl;
                        // The zero key starts hidden; the smile shortcut setting below may show it
                        // again.
                        setVisible(this.zeroCtrl, false);
                    }
                    else if ("func_pinyin_26_search_portrit".equals(stringValue) || "func_pinyin_26_search_land".equals(stringValue) || "key_py_9_smile".equals(stringValue) || "func_py_9_smile_land".equals(stringValue) || "key_en_9_smile".equals(stringValue) || "func_en_9_smile_land".equals(stringValue)) {
                        this.smileSearchCtrl = ctrl;
                    }
                    else if (KeyboardPanel.strokeSplitNames.contains(stringValue)) {
                        this.strokeSplitCtrl = (SingleButtonCtrl)ctrl;
                        setVisible(this.strokeSplitCtrl, false);
                    }
                    else if (KeyboardPanel.strokeSearchNames.contains(stringValue)) {
                        this.strokeSearchCtrl = (SingleButtonCtrl)ctrl;
                    }
                    else if ("func_wubi_26_pinlock_portrait".equals(stringValue) || "func_wubi_26_pinlock_land".equals(stringValue)) {
                        this.wubiPinLockCtrl = ctrl;
                        setVisible(this.wubiPinLockCtrl, false);
                    }
                    else if ("func_wubi_26_pin_portrait".equals(stringValue) || "func_wubi_26_pin_land".equals(stringValue)) {
                        this.wubiPinCtrl = ctrl;
                        setVisible(this.wubiPinCtrl, false);
                    }
                }
            }
        }
        // The alternate layout setting moves keys once per load by changing x positions only; no
        // width is changed.
        if (this.settings.isKeyboardLayoutAlternate()) {
            final int state = this.getState();
            final int flags = this.getFlags();
            // Here the digit and English switch keys simply trade x positions.
            if (((state == 2 && (flags & 0x1) != 0x0) || state == 5 || state == 30 || state == 34) && this.qwertyEnglishCtrl != null && this.digitCtrl != null) {
                final float x = this.digitCtrl.getBounds().x;
                this.digitCtrl.getBounds().x = this.qwertyEnglishCtrl.getBounds().x;
                this.qwertyEnglishCtrl.getBounds().x = x;
            }
            else if (((state == 2 && (flags & 0x2) != 0x0) || state == 4 || state == 31) && this.qwertyEnglishCtrl != null && this.digitCtrl != null && this.spaceCtrl != null && this.fullCommaCtrl != null && this.fullStopCtrl != null) {
                // The digit key takes the English key's x, the keys in between move left by the
                // width difference, and the English key ends where the digit key ended. E.g.
                // English at x 0 width 90 and digit at x 200 width 60 give offset 30: digit moves
                // to 0, comma, stop and space move left 30, and English lands at 170, ending at
                // 260.
                final float x2 = this.digitCtrl.getBounds().x;
                final float offset = this.qwertyEnglishCtrl.getBounds().width - this.digitCtrl.getBounds().width;
                this.digitCtrl.getBounds().x = this.qwertyEnglishCtrl.getBounds().x;
                this.fullCommaCtrl.getBounds().x -= offset;
                this.fullStopCtrl.getBounds().x -= offset;
                this.spaceCtrl.getBounds().x -= offset;
                this.qwertyEnglishCtrl.getBounds().x = x2 - offset;
                // In state 31 the split switch key follows the digit key to its new x.
                if (state == 31 && this.switchSplitCtrl != null) {
                    this.switchSplitCtrl.getBounds().x = this.digitCtrl.getBounds().x;
                }
            }
            else if (state == 14 && (flags & 0x1) != 0x0 && this.previousChineseCtrl != null && this.digitCtrl != null) {
                final float x3 = this.digitCtrl.getBounds().x;
                this.digitCtrl.getBounds().x = this.previousChineseCtrl.getBounds().x;
                this.previousChineseCtrl.getBounds().x = x3;
            }
            else if (state == 14 && (flags & 0x2) != 0x0 && this.previousChineseCtrl != null && this.digitCtrl != null && this.commaCharacterCtrl != null && this.commaAbcCtrl != null && this.dotCtrl != null && this.spaceCtrl != null) {
                final float x4 = this.digitCtrl.getBounds().x;
                // Same shift as the 0x2 branch above, for state 14 with flag bit 0x2, using the
                // previous-Chinese key in place of the English key and moving both comma keys,
                // space and dot.
                final float offset2 = this.previousChineseCtrl.getBounds().width - this.digitCtrl.getBounds().width;
                this.digitCtrl.getBounds().x = this.previousChineseCtrl.getBounds().x;
                this.commaCharacterCtrl.getBounds().x -= offset2;
                this.commaAbcCtrl.getBounds().x -= offset2;
                this.spaceCtrl.getBounds().x -= offset2;
                this.dotCtrl.getBounds().x -= offset2;
                this.previousChineseCtrl.getBounds().x = x4 - offset2;
            }
            // Separately from the branches above, state 12 swaps the x positions of the
            // switch-previous and space keys.
            if (state == 12 && this.switchPreviousCtrl != null && this.spaceCtrl != null) {
                final float x5 = this.switchPreviousCtrl.getBounds().x;
                this.switchPreviousCtrl.getBounds().x = this.spaceCtrl.getBounds().x;
                this.spaceCtrl.getBounds().x = x5;
            }
        }
        // State 4 chooses between smile-search and the wubi pin keys from the mixed setting; these
        // keys are used without a null check, so a state-4 layer must contain all three.
        if (this.getState() == 4) {
            if (this.settings.isWubiPinyinMixed()) {
                this.smileSearchCtrl.setShown(true);
                this.wubiPinCtrl.setShown(false);
                this.wubiPinLockCtrl.setShown(false);
            }
            else {
                this.smileSearchCtrl.setShown(false);
                this.wubiPinLockCtrl.setShown(false);
                this.wubiPinCtrl.setShown(true);
                if (this.wubiPinLockCtrl != null) {
                    // A mask rule with mode 4 is registered under the pin-lock key's name. Outside
                    // the skin panel modes, it maps the render factory's primary and secondary
                    // states crosswise to the button's codes for the other state. Inside them, it
                    // maps 0x2800000 to a copied button item and 0x1000000 to the button's code
                    // for 0x1800000.
                    final SkinItemTable skinItemTable = this.host.getCtrlManager().getAddressManager();
                    final SkinTable.MaskRule maskRule = ((SkinTable)skinItemTable).new MaskRule();
                    final SingleButtonCtrl pinLockButton = (SingleButtonCtrl)this.wubiPinLockCtrl;
                    if (!SkinPanelState.isPrimaryMode() && !SkinPanelState.isSecondaryMode()) {
                        final int primaryState = RenderFactory.primaryState;
                        final int secondaryState = RenderFactory.secondaryState;
                        maskRule.mode = 4;
                        maskRule.codes = new int[4][2];
                        maskRule.codes[0][0] = primaryState;
                        maskRule.codes[0][1] = pinLockButton.mapCode(secondaryState);
                        maskRule.codes[1][0] = secondaryState;
                        maskRule.codes[1][1] = pinLockButton.mapCode(primaryState);
                    }
                    else {
                        // The copy gets, as its button mode, the count of the digit key's item for
                        // code 0x2810000, and the index that indexOfItem reports for it is stored
                        // in the rule.
                        final ButtonItem copyOf = ButtonItem.copyOf((ButtonItem)skinItemTable.getItemAt(pinLockButton.mapCode(41943040)));
                        copyOf.setButtonMode(skinItemTable.getItemAt(((SingleButtonCtrl)this.digitCtrl).mapCode(42008576)).getCount(), -1);
                        maskRule.mode = 4;
                        maskRule.codes = new int[4][2];
                        maskRule.codes[0][0] = 41943040;
                        maskRule.codes[0][1] = skinItemTable.indexOfItem(copyOf);
                        maskRule.codes[1][0] = 16777216;
                        maskRule.codes[1][1] = pinLockButton.mapCode(25165824);
                    }
                    skinItemTable.setItemName(maskRule, this.wubiPinLockCtrl.getName());
                }
            }
        }
        // With flag bit 0x1, states 2 and 14 show smile-search for smile shortcut 0, quick-face
        // for 1 or zero for 2. State 5 shows the stroke split key for qwerty stroke setting 1 and
        // the search key for 0.
        if ((this.getFlags() & 0x1) != 0x0) {
            if (this.getState() != 2 && this.getState() != 14) {
                if (this.getState() == 5) {
                    setVisible(this.strokeSplitCtrl, 1 == this.settings.getQwertyStrokeShortcut());
                    setVisible(this.strokeSearchCtrl, this.settings.getQwertyStrokeShortcut() == 0);
                }
            }
            else {
                switch (this.settings.getSmile9Shortcut()) {
                    case 0: {
                        setVisible(this.quickFaceCtrl, false);
                        setVisible(this.smileSearchCtrl, true);
                        setVisible(this.zeroCtrl, false);
                        break;
                    }
                    case 1: {
                        setVisible(this.quickFaceCtrl, true);
                        setVisible(this.smileSearchCtrl, false);
                        setVisible(this.zeroCtrl, false);
                        break;
                    }
                    case 2: {
                        setVisible(this.quickFaceCtrl, false);
                        setVisible(this.smileSearchCtrl, false);
                        setVisible(this.zeroCtrl, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        else if ((this.getFlags() & 0x2) != 0x0 && this.getState() == 2) {
            // With flag bit 0x2 in state 2, each setting value from 0 to 3 shows exactly one
            // shortcut key, e.g. 3 shows lowerCtrl; caps lock is hidden for every value.
            final int shortcut = this.settings.getQwerty26NewShortcut();
            setVisible(this.quickFaceCtrl, shortcut == 1);
            setVisible(this.smileSearchCtrl, shortcut == 0);
            setVisible(this.splitCtrl, shortcut == 2);
            setVisible(this.lowerCtrl, shortcut == 3);
            setVisible(this.capsLockCtrl, false);
        }
        // In state 12 the dash key is remapped to the key index of @, both as its index and as
        // parameter 1, and parameter 4096 is set to -1.
        if (this.getState() == 12 && this.dashCtrl != null) {
            final SingleButtonCtrl dashButton = (SingleButtonCtrl)this.dashCtrl;
            final int indexOfKey = this.host.getCtrlManager().getKeyMapper().indexOfKey("@");
            dashButton.setIndex(indexOfKey);
            dashButton.setKeyParam(indexOfKey, 1);
            dashButton.setKeyParam(-1, 4096);
        }
        // State 30 shows the full-screen key and hides the half-screen key; state 34 does the
        // reverse.
        if (this.getState() == 30) {
            if (this.fullScreenCtrl != null) {
                this.fullScreenCtrl.setShown(true);
            }
            if (this.halfScreenCtrl != null) {
                this.halfScreenCtrl.setShown(false);
            }
        }
        else if (this.getState() == 34) {
            if (this.fullScreenCtrl != null) {
                this.fullScreenCtrl.setShown(false);
            }
            if (this.halfScreenCtrl != null) {
                this.halfScreenCtrl.setShown(true);
            }
        }
        // Registers font mappings for the enter key's labels. The enter glyph uses the style from
        // getParentStyle before any resize, four labels use 8/9 of the enter style's size and two
        // others 6.2/9; e.g. size 18 gives 16 and 12.4. Each indexOfFont call follows the setSize
        // it should capture, so their order matters.
        if (this.enterCtrl != null) {
            final FontSource parentStyle = ((SingleButtonCtrl)this.enterCtrl).findElementTarget();
            if (parentStyle != null) {
                final FontSource clone = parentStyle.getParentStyle();
                final int enterKeyIndex = this.host.getCtrlManager().getKeyMapper().indexOfKey(String.valueOf('\ue002'));
                final int enterFontIndex = this.host.getCtrlManager().getFontRegistry().indexOfFont(clone);
                InputEditorUtil.putMapping(String.valueOf('\ue002'), Integer.valueOf(enterKeyIndex), Integer.valueOf(enterFontIndex));
                final int indexOfKey2 = this.host.getCtrlManager().getKeyMapper().indexOfKey("\u524d\u5f80");
                clone.setSize(parentStyle.getSize() * 8.0f / 9.0f);
                final int indexOfFont = this.host.getCtrlManager().getFontRegistry().indexOfFont(clone);
                InputEditorUtil.putMapping("\u524d\u5f80", Integer.valueOf(indexOfKey2), Integer.valueOf(indexOfFont));
                InputEditorUtil.putMapping("\u641c\u7d22", Integer.valueOf(this.host.getCtrlManager().getKeyMapper().indexOfKey("\u641c\u7d22")), Integer.valueOf(indexOfFont));
                InputEditorUtil.putMapping("\u53d1\u9001", Integer.valueOf(this.host.getCtrlManager().getKeyMapper().indexOfKey("\u53d1\u9001")), Integer.valueOf(indexOfFont));
                InputEditorUtil.putMapping("\u5b8c\u6210", Integer.valueOf(this.host.getCtrlManager().getKeyMapper().indexOfKey("\u5b8c\u6210")), Integer.valueOf(indexOfFont));
                final FontSource clone2 = parentStyle.getParentStyle();
                final int indexOfKey3 = this.host.getCtrlManager().getKeyMapper().indexOfKey("\u4e0b\u4e00\u9879");
                clone2.setSize(parentStyle.getSize() * 6.2f / 9.0f);
                final int indexOfFont2 = this.host.getCtrlManager().getFontRegistry().indexOfFont(clone2);
                InputEditorUtil.putMapping("\u4e0b\u4e00\u9879", Integer.valueOf(indexOfKey3), Integer.valueOf(indexOfFont2));
                InputEditorUtil.putMapping("\u4e0a\u4e00\u9879", Integer.valueOf(this.host.getCtrlManager().getKeyMapper().indexOfKey("\u4e0a\u4e00\u9879")), Integer.valueOf(indexOfFont2));
            }
        }
        // Sets the starting comma key from the comma ABC setting; event 501 with bits 0x3000000
        // changes it later.
        if (this.commaCharacterCtrl != null && this.commaAbcCtrl != null) {
            if (this.settings.isCommaAbcMode()) {
                this.commaCharacterCtrl.setShown(false);
                this.commaAbcCtrl.setShown(true);
            }
            else {
                this.commaCharacterCtrl.setShown(true);
                this.commaAbcCtrl.setShown(false);
            }
        }
        // Final choice among the ellipsis, clear and expand keys. With direction keys on,
        // expand-phrase or clear is shown by the digit-clear rule; with them off, only the
        // ellipsis key is shown. The navigation key is not touched and keeps the hidden state set
        // during the scan.
        if (this.settings.isDirectionKeyOn()) {
            setVisible(this.ellipsisCtrl, false);
            if (!this.settings.isDigitClear() && this.getState() != 5) {
                setVisible(this.clearCtrl, false);
                setVisible(this.expandPhraseCtrl, true);
                setVisible(this.expandWordCtrl, false);
            }
            else {
                setVisible(this.clearCtrl, true);
                setVisible(this.expandPhraseCtrl, false);
                setVisible(this.expandWordCtrl, false);
            }
        }
        else {
            setVisible(this.ellipsisCtrl, true);
            setVisible(this.clearCtrl, false);
            setVisible(this.expandPhraseCtrl, false);
            setVisible(this.expandWordCtrl, false);
        }
    }

    /**
     * Null-tolerant show and hide for keys that a layer may not contain.
     */
    private static void setVisible(final IQSCtrl ctrl, final boolean visible) {
        if (ctrl != null) {
            ctrl.setShown(visible);
        }
    }

    /**
     * Searches the children in order and returns the first match; null when nothing matches or
     * info is null.
     */
    @Override
    public final IQSCtrl findChildByName(final String s) {
        if (this.info != null) {
            for (int i = 0; i < this.info.count; ++i) {
                final IQSCtrl childByName = this.panels[i].findChildByName(s);
                if (childByName != null) {
                    return childByName;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * These three helpers show or hide every key in one state group, and event 501's low nibble
     * drives them together.
     */
    private void setEStateVisible(final boolean visible) {
        for (int i = 0; i < this.eStateCtrls.size(); ++i) {
            this.eStateCtrls.get(i).setShown(visible);
        }
    }

    private void setIStateVisible(final boolean visible) {
        for (int i = 0; i < this.iStateCtrls.size(); ++i) {
            this.iStateCtrls.get(i).setShown(visible);
        }
    }

    private void setExtraStateVisible(final boolean visible) {
        for (int i = 0; i < this.defaultStateCtrls.size(); ++i) {
            this.defaultStateCtrls.get(i).setShown(visible);
        }
    }

    /**
     * Releases each child, empties the four key lists and drops panels and info; single key fields
     * such as enterCtrl keep their references.
     */
    @Override
    public final void release() {
        for (int i = 0; i < this.info.count; ++i) {
            this.panels[i].release();
        }
        this.letterCtrls.clear();
        this.defaultStateCtrls.clear();
        this.eStateCtrls.clear();
        this.iStateCtrls.clear();
        this.panels = null;
        this.info = null;
    }

    /**
     * The passed rect is not used: the panel strokes its own bounds, records them in the host's
     * brush map under this panel, and returns true.
     */
    @Override
    public final boolean hitTest(FloatRect rect) {
        this.canvas.strokeRect(this.info.bounds);
        this.host.getCtrlBrushMap().put(this, this.info.bounds);
        return true;
    }

    @Override
    public final SkinHost getRenderer() {
        return this.host;
    }

    /**
     * Flattens one level: a PanelCtrl child contributes its own children, and any other control is
     * added itself. Returns a new list, which is empty before load or after release.
     */
    @Override
    public final List<IQSCtrl> getChildren() {
        final List<IQSCtrl> list = new ArrayList<IQSCtrl>();
        if (this.panels != null) {
            for (final IQSCtrl ctrl : this.panels) {
                if (ctrl instanceof PanelCtrl) {
                    list.addAll(ctrl.getChildren());
                }
                else {
                    list.add(ctrl);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first control whose state-n value maps to s, asking PanelCtrl children through
     * their own findChild and comparing KeyCtrl children directly; null for a null s, missing
     * panels or no match.
     */
    @Override
    public final IQSCtrl findChild(final String s, final int n) {
        IQSCtrl ctrl;
        if (s != null && this.panels != null) {
            final IQSCtrl[] ctrls = this.panels;
            final int length = ctrls.length;
            for (int i = 0; i < length; ++i) {
                ctrl = ctrls[i];
                if (ctrl != null) {
                    if (ctrl instanceof PanelCtrl) {
                        ctrl = ctrl.findChild(s, n);
                        if (ctrl != null) {
                            return ctrl;
                        }
                    }
                    else if (ctrl instanceof KeyCtrl && s.equals(this.host.getCtrlManager().getKeyMapper().getStringValue(ctrl.getStateValue(n)))) {
                        return ctrl;
                    }
                }
            }
            ctrl = null;
        }
        else {
            ctrl = null;
        }
        return ctrl;
    }

    /**
     * Returns the enter key found by the scan, or null when the layer has none.
     */
    @Override
    public final IQSCtrl getParentControl() {
        return this.enterCtrl;
    }

    /**
     * Returns a new two-element array holding the comma character key and the comma ABC key;
     * either entry may be null.
     */
    @Override
    public final IQSCtrl[] getChildControls() {
        return new IQSCtrl[] { this.commaCharacterCtrl, this.commaAbcCtrl };
    }

    /**
     * Recurses through PanelCtrl children and relabels every QSDualButtonCtrl: case bits 0x80 or
     * 0x20 give upper case and anything else lower case; e.g. stateFlags 0x21 turns the label abc
     * into ABC.
     */
    private void applyLetterCase(final IQSCtrl ctrl) {
        if (ctrl != null) {
            if (ctrl instanceof PanelCtrl) {
                for (final IQSCtrl child : ((PanelCtrl)ctrl).getChildren()) {
                    this.applyLetterCase(child);
                }
            }
            else if (ctrl instanceof QSDualButtonCtrl) {
                final QSDualButtonCtrl dualButton = (QSDualButtonCtrl)ctrl;
                final String text = dualButton.getText();
                dualButton.setText(((this.stateFlags & 0xF0) == 0x80) ? text.toUpperCase() : (((this.stateFlags & 0xF0) == 0x20) ? text.toUpperCase() : text.toLowerCase()));
            }
        }
    }

    /**
     * Only resets the host's touch handler; bounds and children are left as they are.
     */
    @Override
    public final void invalidateLayout() {
        this.host.getTouchHandler().reset();
    }
}
