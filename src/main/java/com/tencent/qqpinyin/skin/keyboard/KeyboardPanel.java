/*
 * Implements the keyboard skin panel. bindStyle turns a GridLayout into a KeyboardLayout, creates
 * one child control per panel definition and scans each child's controls, caching special keys
 * (enter, space, case indicators, comma pair, switch keys, wubi pin keys, handwriting panel) by
 * key string or resource name. handleEvent is where messages enter: message 501 carries packed
 * mode bits that are merged into modeFlags and decide which cached keys are shown, touch messages
 * are hit-tested against the children's content rectangles and forwarded, and unlisted messages go
 * to each child. SettingsManager values also drive visibility, reapplied by refreshControls.
 * bindStyle must run before drawing, layout or events, and releaseLayout leaves the panel unusable
 * until bindStyle runs again.
 */
package com.tencent.qqpinyin.skin.keyboard;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.CandidateToolbarCtrl;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.data.api.GridLayout;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.RectUtils;
import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.InputEditorHelper;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPanel extends SkinPanelBase {
    /**
     * Found in createControls by the func_wubi_26_pin names and hidden there; updateWubiToggle and
     * resolveColor later show it.
     */
    private IQSCtrl wubiPinCtrl;
    private IQSCtrl wubiPinlockCtrl;
    /**
     * A control whose resource name is in this list becomes smileSearchCtrl in createControls. The
     * list is static and mutable, so one copy is shared by all panels.
     */
    public static  ArrayList<String> quickFaceKeys = new ArrayList<>();
    static {
        quickFaceKeys.add("key_en_9_quickface_portrait");
        quickFaceKeys.add("key_py_9_quickface_portrait");
        quickFaceKeys.add("func_en_9_quickface_land");
        quickFaceKeys.add("func_py_9_quickface_land");
        quickFaceKeys.add("func_pinyin_26_search_portrit");
        quickFaceKeys.add("func_pinyin_26_search_land");

    }
    /**
     * Names in splitKeys give splitPanel (cast to SingleButtonCtrl and hidden at creation); names
     * in searchKeys give searchPanel.
     */
    public static ArrayList<String> splitKeys = new ArrayList<>();
    public static ArrayList<String> searchKeys = new ArrayList<>();
    static {
        splitKeys.add("func_stroke_9_split_portrait");
        splitKeys.add("func_stroke_9_split_land");
        searchKeys.add("func_stroke_9_search_portrait");
        searchKeys.add("func_stroke_9_search_land");
    }


    /**
     * A control named by any entry becomes switchEnglishCtrl and starts shown; if several controls
     * match, the last one scanned is kept.
     */
    public static ArrayList<String> englishSwitchKeys = new ArrayList<>();
    static {
        englishSwitchKeys.add("func_py_9_switchenglish_portrait");
        englishSwitchKeys.add("func_py_26_switchenglish_portrait");
        englishSwitchKeys.add("func_py_9_switchSymbol_land");
        englishSwitchKeys.add("func_py_26_switchenglish_land");
    }

    /**
     * A control named by any entry becomes switchDigitCtrl and starts shown; the last match
     * scanned is kept.
     */
    public static ArrayList<String> digitSwitchKeys = new ArrayList<>();
    static {
        digitSwitchKeys.add("func_py_9_switchdigit_portrait");
        digitSwitchKeys.add("func_en_9_switchdigit_portrait");
        digitSwitchKeys.add("func_py_26_switchdigit_portrait");
        digitSwitchKeys.add("func_shuangpin_26_switchdigit_portrait");
        digitSwitchKeys.add("func_py_9_switchdigit_land");
        digitSwitchKeys.add("func_en_9_switchdigit_land");
        digitSwitchKeys.add("func_pinyin_26_switchdigit_land");
        digitSwitchKeys.add("func_shuangpin_26_switchdigit_land");
    }

    /**
     * Passed to each child panel's setOffset in createControls. Being static, one value is shared
     * by every panel instance.
     */
    public static int designWidth = 0;
    public static int designHeight = 0;

    // layouts whose keys are moved when a simple skin without mask is active
    private static List<String> layoutKeys = new ArrayList<>();
    static {
        // Matched against the string at layout.keyboardHeight, the key-value index of the
        // GridLayout name set by buildLayout. On a simple skin without mask, a match moves each
        // SkinCtrlView control by (6, 8).
        layoutKeys.add("q_p_pinyin");
        layoutKeys.add("q_p_wubi");
        layoutKeys.add("q_p_shuangpin");
        layoutKeys.add("q_p_english");
        layoutKeys.add("q_l_pinyin");
        layoutKeys.add("q_l_wubi");
        layoutKeys.add("q_l_shuangpin");
        layoutKeys.add("q_l_english");
    }

    /**
     * Supplies the canvas, key-value store, animator, skin resources, control styles and
     * clipboard; most methods dereference it without a null check.
     */
    private SkinComponents host3;
    /**
     * Key-value store from host3's registry, used to turn string indices (such as the layout name
     * index) back into strings.
     */
    private KeyValueStore ctrlResolver;
    /**
     * host3's skin resources seen as an EventDispatcher: looks up event handlers by addr and
     * receives touches and releases that hit no child.
     */
    private EventDispatcher candidateHost;
    // bit groups: 0xf input mode, 0xf0 case, 0xf00000 candidate mode, 0x3000000 punctuation
    private int modeFlags = 0;
    /**
     * Holds only the case bits (0xf0) last applied. New case bits are compared with this value,
     * not with modeFlags, so repeating the same case value is ignored.
     */
    private int lastModeFlags = 0;

    /**
     * KeyboardLayout fields are reused by buildLayout: keyboardMode is the number of child
     * controls, top the keyboard type, left the mode flags, config the panel bounds,
     * keyboardHeight the name index and keyboardWidth the control type value.
     */
    private KeyboardLayout layout = new KeyboardLayout();
    /**
     * One slot per panel definition. A slot whose definition type is not one of the four
     * recognized control types stays null.
     */
    private IQSCtrl[] children;
    private LayerNode[] ctrlDefs;
    /**
     * Static mirrors of currentWidth and currentHeight written by setWidth and setHeight, so they
     * hold the size of whichever panel was sized last.
     */
    public static float kind;
    public static float scaleY3;
    /**
     * Set from the GridLayout size in bindStyle and replaced by the rounded layout size in
     * setPosition; returned by getOffsetX and getOffsetY.
     */
    private float currentWidth;
    private float currentHeight;
    /**
     * currentWidth widened for fold layouts in bindStyle; getScale returns it.
     */
    private float adjustedWidth;
    private float adjustedHeight;
    /**
     * Handwriting indicator button; its text is chosen from the handwriting recognize setting,
     * both at creation and on message 501 with bit 0x800.
     */
    private IQSCtrl indicatorCtrl;
    /**
     * The three case indicators. Case bits in message 501 show exactly one: 16 shows lowerCtrl, 32
     * capsTempCtrl, 128 capsLockCtrl.
     */
    private IQSCtrl capsLockCtrl;
    private IQSCtrl lowerCtrl;
    private IQSCtrl capsTempCtrl;
    /**
     * Two alternative comma keys; the punctuation bits of message 501, or isCommaAbcMode in
     * refreshControls, show one and hide the other.
     */
    private IQSCtrl commaCharacterCtrl;
    private IQSCtrl commaAbcCtrl;
    /**
     * Candidate bits 0x100000 show selectCtrl and hide unselectCtrl; 0x200000 does the reverse.
     */
    private IQSCtrl selectCtrl;
    private IQSCtrl unselectCtrl;
    /**
     * Expand keys that share a slot with clearCtrl, ellipsisCtrl and navigationCtrl; the
     * show*Layout methods and refreshControls pick which of them is visible.
     */
    private IQSCtrl expandWordCtrl;
    private IQSCtrl expandPhraseCtrl;
    private IQSCtrl enterCtrl;
    private IQSCtrl switchPreviousCtrl;
    private IQSCtrl pinyinModeCtrl;
    private IQSCtrl smileSearchCtrl;
    private IQSCtrl zeroCtrl;
    private IQSCtrl splitPortraitCtrl;
    private IQSCtrl spaceCtrl;
    private IQSCtrl fullScreenCtrl;
    private IQSCtrl halfScreenCtrl;
    private IQSCtrl hyphenCtrl;
    private IQSCtrl splitKeyCtrl;
    private IQSCtrl toHalfScreenCtrl;
    private IQSCtrl toFullScreenCtrl;
    private IQSCtrl clearCtrl;
    private IQSCtrl ellipsisCtrl;
    private IQSCtrl navigationCtrl;
    /**
     * Stroke keyboard split and search shortcuts; the qwerty stroke shortcut setting picks one in
     * updateSpecialVisibility and the show*Layout methods.
     */
    private SingleButtonCtrl splitPanel;
    private SingleButtonCtrl searchPanel;

    /**
     * Filled in createControls and cleared only by releaseLayout.
     */
    private List<IQSCtrl> letterCtrls = new ArrayList<>();
    /**
     * Controls whose name starts with "s_" and is longer than five characters, grouped by the
     * third character: 'i' into sInputCtrls, 'e' into sEnglishCtrls, anything else into
     * sGeneralCtrls. Input mode 1 shows the input group, 2 the English group, any other mode the
     * general group.
     */
    private List<IQSCtrl> sGeneralCtrls = new ArrayList<>();
    private List<IQSCtrl> sEnglishCtrls = new ArrayList<>();
    private List<IQSCtrl> sInputCtrls = new ArrayList<>();
    /**
     * Control named hw_panel, set in createControls or found lazily by getPanelBounds.
     */
    private IQSCtrl hwPanelCtrl = null;

    /**
     * These are matched by the control's key string (state value 1) rather than its resource name;
     * adjustKeyPositions swaps and shifts them.
     */
    private IQSCtrl qwertyEnglishCtrl = null;
    private IQSCtrl commaKeyCtrl = null;
    private IQSCtrl periodCtrl = null;
    private IQSCtrl digitDigitCtrl = null;
    private IQSCtrl switchPreviousChineseCtrl = null;
    private IQSCtrl dotCtrl = null;
    private IQSCtrl switchDigitCtrl = null;
    private IQSCtrl switchSplitCtrl = null;
    private IQSCtrl switchEnglishCtrl = null;

    /**
     * Last press point: set on message 1, or on message 3 from the handler slot's data when that
     * is a PixelPoint.
     */
    private PixelPoint lastTouch = null;
    private SettingsManager settings;

    /**
     * Scratch rectangles reused by drawItem for each child so no objects are allocated while
     * drawing.
     */
    protected Rect hitRect = null;
    protected Rect ctrlRect = null;
    protected Rect clipRect = null;
    protected FloatRect tempBounds = null;

    /**
     * Last absolute scale applied; setPosition divides a new absolute scale by these to get the
     * relative factor. Example: last 1.5, new 1.8 gives a factor of 1.2.
     */
    private float lastScaleX = 1.0f;
    private float lastScaleY = 1.0f;

    private int pendingFlags = 0;

    /**
     * Creates the scratch rectangles and caches the settings singleton. With a null host,
     * ctrlResolver and candidateHost stay null.
     */
    public KeyboardPanel(SkinComponents host) {
        host3 = host;
        canvas = host.getCanvas();
        modeFlags = 0;
        if(host3 != null) {
            ctrlResolver = host3.getComponentRegistry().getKeyValueStore();
            candidateHost = host3.getSkinResources();
        }
        hitRect = new Rect();
        ctrlRect = new Rect();
        clipRect = new Rect();
        tempBounds = new FloatRect();
        settings = SettingsManager.getInstance();
    }

    /**
     * Returns layout.keyboardWidth, which buildLayout sets to the QS_CTRL_KEYBOARD type value.
     */
    @Override
    public int getIndex() {
        return layout.keyboardWidth;
    }

    @Override
    public void drawItem(Object index, FloatRect b, IQSCanvas c) {
        if(b != null && c != null) {
            canvas = c;
            setCtrlRect(b);
            if (layout != null) {
                for (int i = 0; i < layout.keyboardMode; i++) {
                    FloatRect b2 = children[i].getContentRect();
                    if (b2 != null) {
                        if (hitRect == null) {
                            hitRect = new Rect();
                        }
                        if (clipRect == null) {
                            clipRect = new Rect();
                        }
                        setHitRect(b2);
                        if (RectUtils.intersectInto(hitRect, ctrlRect, clipRect)) {
                            if (tempBounds == null) {
                                tempBounds = new FloatRect();
                            }
                            setTempBounds(clipRect);
                            // Each child receives this panel's alpha before it is drawn.
                            children[i].setIndex(alpha);
                            children[i].drawItem(null, tempBounds, canvas);
                        }
                    }
                }
            }
        }
        // Runs after every call, even when b or c is null and nothing was drawn.
        host3.getAnimator().applyHardKeyboardChange(0, 0);
    }

    /**
     * Converts the int clip Rect back to x, y, width and height in tempBounds.
     */
    protected void setTempBounds(Rect clip) {
        tempBounds.x = clip.left;
        tempBounds.y = clip.top;
        tempBounds.width = clip.right - clip.left;
        tempBounds.height = clip.bottom - clip.top;
    }

    /**
     * Casts truncate toward zero: x 10.7 and width 5.6 give left 10 and right 16 (16.3 truncated).
     */
    protected void setHitRect(FloatRect b2) {
        hitRect.left = (int)b2.x;
        hitRect.top = (int)b2.y;
        hitRect.right = (int)(b2.x + b2.width);
        hitRect.bottom = (int)(b2.y + b2.height);
    }

    /**
     * Same truncation as setHitRect, applied to the panel rectangle passed to drawItem.
     */
    protected void setCtrlRect(FloatRect b) {
        ctrlRect.left = (int)b.x;
        ctrlRect.top = (int)b.y;
        ctrlRect.right = (int)(b.x + b.width);
        ctrlRect.bottom = (int)(b.y + b.height);
    }

    @Override
    public int handleEvent(int addr, int msg, int param, Object data) {
        // Value sent to the children with message 503 when the case bits change. Case bits 32 and
        // 128 replace it, keyboard type 4 replaces it with resolveColor, and -1 means no message
        // is sent.
        int color = 8388608;
        if (msg == 501) {
            // The low nibble is the input mode; 0 means the message carries no input mode and the
            // current one is kept.
            int imeCode = param & 0xf;
            if(imeCode > 0 && (modeFlags & 0xf) != imeCode) {
                modeFlags &= ~0xf;
                modeFlags |= imeCode;
                // Mode 1 shows only the s_i group, mode 2 only the s_e group, any other mode only
                // the general s_ group.
                switch(modeFlags & 0xf) {
                    case 1:
                        setSICtrlsVisible(true);
                        setSECtrlsVisible(false);
                        setSGeneralCtrlsVisible(false);
                        break;
                    case 2:
                        setSICtrlsVisible(false);
                        setSECtrlsVisible(true);
                        setSGeneralCtrlsVisible(false);
                        break;
                    default:
                        setSICtrlsVisible(false);
                        setSECtrlsVisible(false);
                        setSGeneralCtrlsVisible(true);
                        break;
                }
                // The enter label is refreshed with the new modeFlags after the input nibble
                // changes.
                InputEditorHelper.updateEnterKeyLabel(null, host3, modeFlags, false);
                canvas.save();
            }
            // Case bits apply only when nonzero and different from lastModeFlags; a value other
            // than 16, 32 or 128 is stored but changes no indicator.
            int newFlags = param & 0xf0;
            if(newFlags > 0 && (lastModeFlags & 0xf0) != newFlags) {
                lastModeFlags = newFlags;
                modeFlags &= ~0xf0;
                modeFlags |= newFlags;
                switch (modeFlags & 0xf0) {
                    case 16:
                        if (null != lowerCtrl)
                            lowerCtrl.setShown(true);
                        if (null != capsLockCtrl)
                            capsLockCtrl.setShown(false);
                        if (null != capsTempCtrl)
                            capsTempCtrl.setShown(false);
                        break;
                    case 32:
                        if (null != lowerCtrl)
                            lowerCtrl.setShown(false);
                        if (null != capsLockCtrl)
                            capsLockCtrl.setShown(false);
                        if (null != capsTempCtrl)
                            capsTempCtrl.setShown(true);
                        color = 8912896;
                        break;
                    case 128:
                        if (null != lowerCtrl)
                            lowerCtrl.setShown(false);
                        if (null != capsLockCtrl)
                            capsLockCtrl.setShown(true);
                        if (null != capsTempCtrl)
                            capsTempCtrl.setShown(false);
                        color = 8912896;
                        break;
                    default:
                        break;
                }
                // On keyboard type 4 resolveColor also toggles the wubi pin keys and returns -1
                // for mixed wubi-pinyin or for case bits other than 16 and 128, which skips the
                // block below.
                if(getKeyboardType() == 4) {
                    color = resolveColor(modeFlags & 0xf0);
                }
                if(color != -1) {
                    // Only keyboard types 14, 26 and 1002 push message 503 to each child;
                    // applyCase then relabels the dual buttons for the new case.
                    if (layout != null && (layout.top == 14 || layout.top == 26 || layout.top == 1002)) {
                        for (int i = 0; i < layout.keyboardMode; i++) {
                            children[i].handleEvent(0, 503, color, Integer.valueOf(0));
                        }
                        SettingsManager c1 = SettingsManager.getInstance();
                        long[] arr = c1.getSkinIdList();
                        long res = c1.getSkinId();
                        int i = 0;
                        while (i < arr.length) {
                            if (res == arr[i]) {
                                break;
                            }
                            i++;
                        }
                        int qs = res < 100L ? -1 : (res == 100L ? 0 : 1);
                        for (int j = 0; j < layout.keyboardMode; j++) {
                            applyCase(children[j]);
                        }
                        if (canvas != null) {
                            canvas.restore();
                        }
                    }
                }
                canvas.save();
            }

            // Bit 0x800 on keyboard type 34 refreshes the indicator text from the recognize
            // setting of the current orientation: 3, 4 and 5 select their labels, any other value
            // the last label.
            if ((param & 0x800) > 0 && getKeyboardType() == 34 && indicatorCtrl != null) {
                int textLayoutMode = host3.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? settings.getHwRecognizePort() : settings.getHwRecognizeLand();
                String text;
                if (textLayoutMode == 3) {
                    text = "叠写";
                } else if(textLayoutMode == 4) {
                    text = "连写";
                } else if(textLayoutMode == 5) {
                    text = "书写";
                } else {
                    text = "单字";
                }
                String name = "QSIcon";
                // && binds tighter than ||: the QSIndicator font is used when the default skin
                // switch is on, or for a custom skin whose config version is at least 2; otherwise
                // dark skins use QSIndicator.ttf and others QSIcon.
                if(BoardSwitches.defaultSkinActive || SkinManager.isCustomSkin && SkinManager.getInstance().getCustomSkinConfig().getVersion() >=  2) {
                    name = "QSIndicator";
                } else {
                    if (SkinManager.getInstance().isDarkSkin()) {
                        name = "QSIndicator.ttf";
                    }
                }
                ((SingleButtonCtrl)indicatorCtrl).updateText(name, text);
                if(canvas != null) {
                    canvas.restore();
                }
            }

            // Punctuation bits apply when they differ from the stored bits, or when data is
            // Boolean true, which forces a reapply. data is read only when the bits are unchanged,
            // so such a message must carry a Boolean; null would throw on unboxing.
            if((param & 0x3000000) > 0 && ((modeFlags & 0x3000000) != (param & 0x3000000) || (Boolean)data)) {
                // Without both comma controls the bits are not stored either, so the next message
                // tries again.
                if(null != commaCharacterCtrl && null != commaAbcCtrl) {
                    modeFlags &= ~0x3000000;
                    modeFlags |= param & 0x3000000;
                    switch (modeFlags & 0x3000000) {
                        // 0x1000000 shows the character comma and 0x2000000 the abc comma;
                        // 0x3000000 matches neither case and leaves visibility as it was.
                        case 16777216:
                            commaCharacterCtrl.setShown(true);
                            commaAbcCtrl.setShown(false);
                            break;
                        case 33554432:
                            commaCharacterCtrl.setShown(false);
                            commaAbcCtrl.setShown(true);
                            break;
                        default:
                            break;
                    }

                    canvas.save();
                }
            }
            // Candidate bits apply when nonzero and changed; values other than 0x100000 and
            // 0x200000 are stored without changing the select keys.
            if((param & 0xf00000) > 0 && (modeFlags & 0xf00000) != (param & 0xf00000)) {
                modeFlags &= ~0xf00000;
                modeFlags |= param & 0xf00000;
                switch (modeFlags & 0xf00000) {
                    case 1048576:
                        if (null != selectCtrl)
                            selectCtrl.setShown(true);
                        if (null != unselectCtrl)
                            unselectCtrl.setShown(false);
                        break;
                    case 2097152:
                        if (null != selectCtrl)
                            selectCtrl.setShown(false);
                        if (null != unselectCtrl)
                            unselectCtrl.setShown(true);
                        break;
                    default:
                        break;
                }

                canvas.save();
            }

            // Precedence makes this (odd mode flags and type 2) or type 5. The input nibble is
            // overwritten with imeCode, so an imeCode of 0 clears it and the switch then does
            // nothing.
            int colCnt = getKeyboardMode();
            if ((colCnt & 1) != 0 && getKeyboardType() == 2 || getKeyboardType() == 5) {
                modeFlags &= ~0xf;
                modeFlags |= imeCode;
                switch(modeFlags & 0xf) {
                    case 1:
                        showPinyinLayout();
                        break;
                    case 2:
                        showEnglishLayout();
                        break;
                    // Input mode 4 takes the same layout as pinyin.
                    case 4:
                        showDefaultLayout();
                        break;
                    default:
                        break;
                }
                canvas.save();
            }

            // Runs for every 501 message; it acts only when mode flag bit 2 is set.
            updateKeyVisibility(param);
        } else if (msg == 3003) {
            if(canvas != null) {
                // Strokes the whole panel bounds when a canvas is present.
                canvas.strokeRect(layout.config);
                canvas.save();
            }
        } else {
            switch(msg) {
                case 1: {
                    lastTouch = (PixelPoint)data;
                    int rowCnt = getKeyboardType();
                    // On rows 2 and 14 with odd column flags, pending skin events and the keyboard
                    // handwriting panel showing, a press strictly inside the candidate area is
                    // dropped. It is not passed to any child.
                    if(((rowCnt == 2) || (rowCnt == 14)) && ((getKeyboardMode() & 1) != 0)
                            && host3.getSkinResources().getEventCount() > 0 && host3.getAnimator().isTouchActive()) {
                        // A candidate is built on each such press only to read its bounds; a point
                        // on an edge counts as outside and is still forwarded.
                        CandidateController c = host3.getSkinInfo().createCandidate(getKeyboardType(), 1, getKeyboardMode());
                        if(c != null) {
                            FloatRect b = c.getBounds();
                            if(lastTouch.x > b.x && lastTouch.x < b.x + b.width &&
                                    lastTouch.y > b.y && lastTouch.y < b.y + b.height) {
                                break;
                            }
                        }
                    }
                    // The first child, in index order, whose content rectangle contains the point
                    // gets the press.
                    int idx = findChildAt(lastTouch);
                    if(-1 != idx) {
                        children[idx].handleEvent(addr, msg, param, data);
                    }
                } break;
                case 2: {
                    // When no child contains the point, msg is 2 inside this case, so the release
                    // goes to candidateHost.dispatchRelease.
                    int hit = findChildAt((PixelPoint)data);
                    if(-1 != hit) {
                        children[hit].handleEvent(addr, msg, param, data);
                        break;
                    }
                    if(msg == 3) {
                        candidateHost.dispatchTouch(addr, 0, null, data);
                        break;
                    }
                    if(msg == 2) {
                        candidateHost.dispatchRelease(addr, 0, null, data);
                    }
                } break;
                case 3: {
                    // On row 2 with odd column flags and the keyboard handwriting panel showing, an
                    // addr with no registered handler is dropped before hit testing.
                    if ((getKeyboardType() == 2) && ((getKeyboardMode() & 1) != 0) &&
                            host3.getAnimator().isTouchActive()) {
                        if ((candidateHost != null) &&
                                (candidateHost.getEventHandler(addr) == null)) {
                            break;
                        }
                    }
                    if (candidateHost != null) {
                        // Without a handler registered for addr the event is dropped with no hit
                        // test and no canvas save.
                        ControlSlots.Slot s = candidateHost.getEventHandler(addr);
                        if (s == null) {
                            break;
                        }
                        // lastTouch takes the point stored in the handler slot when that point is
                        // a PixelPoint, otherwise it keeps its previous value.
                        if (s.data instanceof PixelPoint) {
                            lastTouch = (PixelPoint)s.data;
                        }
                    }
                    // Hit testing uses the point in data, not lastTouch; a miss sends the touch to
                    // the skin resources since msg is 3 here.
                    int idx = findChildAt((PixelPoint)data);
                    if(-1 != idx) {
                        children[idx].handleEvent(addr, msg, param, data);
                    } else {
                        if(msg == 3) {
                            host3.getSkinResources().dispatchTouch(addr, 0, null, data);
                        } else if(msg == 2) {
                            host3.getSkinResources().dispatchRelease(addr, 0, null, data);
                        }
                    }
                    canvas.save();
                } break;
                case 504:
                    // Bits 1, 2 and 4 are tested in that order and only the first set bit acts.
                    // Bit 1 calls the digit switch with 8454144 and the English switch with
                    // 8388608 when its low 24 page bits equal 8454144; bit 2 swaps the roles; bit
                    // 4 applies the 8388608 step to both.
                    if((param & 1) != 0) {
                        if(null != switchDigitCtrl) {
                            switchDigitCtrl.isFlagSet(8454144);
                            canvas.save();
                        }
                        IQSCtrl tmpCtrl = switchEnglishCtrl;
                        if(null != tmpCtrl && (tmpCtrl.getPageCount() & 0xffffff) == 8454144) {
                            switchEnglishCtrl.isFlagSet(8388608);
                            canvas.save();
                        }
                    } else if((param & 2) != 0) {
                        if(null != switchEnglishCtrl) {
                            switchEnglishCtrl.isFlagSet(8454144);
                            canvas.save();
                        }
                        IQSCtrl tmpCtrl = switchDigitCtrl;
                        if(null != tmpCtrl && (tmpCtrl.getPageCount() & 0xffffff) == 8454144) {
                            switchDigitCtrl.isFlagSet(8388608);
                            canvas.save();
                        }
                    } else if((param & 4) != 0) {
                        IQSCtrl englishCtrl = switchEnglishCtrl;
                        if(null != englishCtrl && (englishCtrl.getPageCount() & 0xffffff) == 8454144) {
                            switchEnglishCtrl.isFlagSet(8388608);
                            canvas.save();
                        }
                        IQSCtrl tmpCtrl = switchDigitCtrl;
                        if(null != tmpCtrl && (tmpCtrl.getPageCount() & 0xffffff) == 8454144) {
                            switchDigitCtrl.isFlagSet(8388608);
                            canvas.save();
                        }
                    }
                    break;
                case 505:
                case 506:
                // These messages go only to the child under the point, with no fallback when none
                // is hit.
                case 507: {
                    int idx = findChildAt((PixelPoint)data);
                    if(-1 != idx) {
                        children[idx].handleEvent(addr, msg, param, data);
                    }
                } break;
                default: {
                    // Each child receives the message with addr replaced by 0.
                    for(int i = 0; i < layout.keyboardMode; i++) {
                        children[i].handleEvent(0, msg, param, data);
                    }
                } break;
            }
        }
        return 0;
    }

    /**
     * The modeFlag argument is not read; the switch uses modeFlags directly, which holds the same
     * case bits at the only call. Case 16 shows the pin key and yields 8388608, case 128 shows the
     * pin-lock key and yields 8912896, anything else leaves them and returns -1.
     */
    private int resolveColor(int modeFlag) {
        int color = -1;
        if(settings.isWubiPinyinMixed()) {
            return -1;
        }
        switch (modeFlags & 0xf0) {
            case 16:
                setCtrlVisible(wubiPinCtrl, true);
                setCtrlVisible(wubiPinlockCtrl, false);
                color = 8388608;
                break;
            case 128:
                setCtrlVisible(wubiPinCtrl, false);
                setCtrlVisible(wubiPinlockCtrl, true);
                color = 8912896;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Default layout is the same as pinyin layout.
     */
    private void showDefaultLayout() {
        showPinyinLayout();
    }

    /**
     * Ellipsis and navigation are always hidden. When the digit clear setting is on or the type is
     * 5, clear replaces the expand keys. Otherwise expandPhraseCtrl is shown and enabled only when
     * candidate mode bits 1 and 2 are both set, and shown but disabled otherwise. Shortcut setting
     * 0 then shows the split panel and hides search.
     */
    private void showEnglishLayout() {
        setCtrlVisible(ellipsisCtrl, false);
        setCtrlVisible(navigationCtrl, false);

        ImeSession session = host3.getViewConfig().getSession();
        if ((session.getContext().GetInfoContext().mCandMode & 2L) != 0L
                && (session.getContext().GetInfoContext().mCandMode & 1L) != 0L) {
            if(settings.isDigitClear() || getKeyboardType() == 5) {
                setCtrlVisible(clearCtrl, true);
                setCtrlVisible(expandPhraseCtrl, false);
                setCtrlVisible(expandWordCtrl, false);
            }
            else {
                setCtrlVisible(clearCtrl, false);
                if(expandPhraseCtrl != null) {
                    expandPhraseCtrl.setEnabled(true);
                    expandPhraseCtrl.setShown(true);
                    expandPhraseCtrl.hitTest((FloatRect) null);
                }
                if(expandWordCtrl != null) {
                    expandWordCtrl.setShown(false);
                }
            }
        } else {
            if(settings.isDigitClear() || getKeyboardType() == 5) {
                setCtrlVisible(clearCtrl, true);
                setCtrlVisible(expandPhraseCtrl, false);
                setCtrlVisible(expandWordCtrl, false);
            }
            else {
                setCtrlVisible(clearCtrl, false);
                if(expandPhraseCtrl != null) {
                    expandPhraseCtrl.setEnabled(false);
                    expandPhraseCtrl.setShown(true);
                    expandPhraseCtrl.hitTest((FloatRect) null);
                }
                setCtrlVisible(expandWordCtrl, false);
            }
        }

        if(settings.getQwertyStrokeShortcut() == 0) {
            setCtrlVisible(splitPanel, true);
            setCtrlVisible(searchPanel, false);
        }
    }

    /**
     * Priority: ellipsis setting first, then direction keys, then clear (digit clear setting or
     * type 5), else expandPhraseCtrl. expandWordCtrl is hidden in every branch. Shortcut setting 0
     * shows search and hides split, the reverse of showEnglishLayout.
     */
    private void showPinyinLayout() {
        if(settings.isEllipsisKeyOn()) {
            setCtrlVisible(ellipsisCtrl, true);
            setCtrlVisible(navigationCtrl, false);
            setCtrlVisible(clearCtrl, false);
            setCtrlVisible(expandPhraseCtrl, false);
            setCtrlVisible(expandWordCtrl, false);
        } else if(settings.isDirectionKeyOn()) {
            setCtrlVisible(ellipsisCtrl, false);
            setCtrlVisible(navigationCtrl, true);
            setCtrlVisible(clearCtrl, false);
            setCtrlVisible(expandPhraseCtrl, false);
            setCtrlVisible(expandWordCtrl, false);
        } else {
            if(settings.isDigitClear() || getKeyboardType() == 5) {
                setCtrlVisible(ellipsisCtrl, false);
                setCtrlVisible(navigationCtrl, false);
                setCtrlVisible(clearCtrl, true);
                setCtrlVisible(expandPhraseCtrl, false);
                setCtrlVisible(expandWordCtrl, false);
            } else {
                setCtrlVisible(ellipsisCtrl, false);
                setCtrlVisible(navigationCtrl, false);
                setCtrlVisible(clearCtrl, false);
                setCtrlVisible(expandPhraseCtrl, true);
                setCtrlVisible(expandWordCtrl, false);
            }
        }

        if(settings.getQwertyStrokeShortcut() == 0) {
            setCtrlVisible(splitPanel, false);
            setCtrlVisible(searchPanel, true);
        }
    }

    /**
     * Acts only when mode flag bit 2 is set, and copies the input nibble of param into modeFlags,
     * so 0 clears it. Mode 2 on type 31 shows the split switch; on type 2 shortcuts 0 to 2 show
     * the split key and 3 hides all three shortcut keys. Modes 1 and 4 on type 31 show the symbol
     * switch; on type 2 shortcut 0 shows smile search, 1 pinyin mode, 2 split and 3 none.
     */
    private void updateKeyVisibility(int param) {
        if ((getKeyboardMode() & 2) != 0) {
            modeFlags &= ~0xf;
            modeFlags |= param & 0xf;
            int inputMode = modeFlags & 0xf;
            if (inputMode == 2) {
                if (getKeyboardType() == 31) {
                    showSplitSwitch();
                } else if (getKeyboardType() == 2 && (getKeyboardMode() & 2) != 0) {
                    switch (settings.getQwerty26NewShortcut()) {
                        case 0:
                        case 1:
                        case 2:
                            setCtrlVisible(pinyinModeCtrl, false);
                            setCtrlVisible(smileSearchCtrl, false);
                            setCtrlVisible(splitPortraitCtrl, true);
                            setCtrlVisible(lowerCtrl, false);
                            setCtrlVisible(capsLockCtrl, false);
                            break;
                        case 3:
                            setCtrlVisible(pinyinModeCtrl, false);
                            setCtrlVisible(smileSearchCtrl, false);
                            setCtrlVisible(splitPortraitCtrl, false);
                            break;
                        default:
                            break;
                    }
                }
            } else if (inputMode == 1 || inputMode == 4) {
                if (getKeyboardType() == 31) {
                    showSymbolSwitch();
                }
                if (getKeyboardType() == 2 && (getKeyboardMode() & 2) != 0) {
                    switch (settings.getQwerty26NewShortcut()) {
                        case 0:
                            setCtrlVisible(pinyinModeCtrl, false);
                            setCtrlVisible(smileSearchCtrl, true);
                            setCtrlVisible(splitPortraitCtrl, false);
                            setCtrlVisible(lowerCtrl, false);
                            setCtrlVisible(capsLockCtrl, false);
                            break;
                        case 1:
                            setCtrlVisible(pinyinModeCtrl, true);
                            setCtrlVisible(smileSearchCtrl, false);
                            setCtrlVisible(splitPortraitCtrl, false);
                            setCtrlVisible(lowerCtrl, false);
                            setCtrlVisible(capsLockCtrl, false);
                            break;
                        case 2:
                            setCtrlVisible(pinyinModeCtrl, false);
                            setCtrlVisible(smileSearchCtrl, false);
                            setCtrlVisible(splitPortraitCtrl, true);
                            setCtrlVisible(lowerCtrl, false);
                            setCtrlVisible(capsLockCtrl, false);
                            break;
                        case 3:
                            setCtrlVisible(pinyinModeCtrl, false);
                            setCtrlVisible(smileSearchCtrl, false);
                            setCtrlVisible(splitPortraitCtrl, false);
                            break;
                        default:
                            break;
                    }
                }
            }
            canvas.save();
        }
    }

    /**
     * Mirror of showSplitSwitch: the digit switch is shown and enabled, the split switch hidden
     * and disabled.
     */
    private void showSymbolSwitch() {
        if ( switchDigitCtrl != null) {
            switchDigitCtrl.setShown(true);
            switchDigitCtrl.setEnabled(true);
        }
        if (switchSplitCtrl != null) {
            switchSplitCtrl.setShown(false);
            switchSplitCtrl.setEnabled(false);
        }
    }

    private void showSplitSwitch() {
        if ( switchDigitCtrl != null) {
            switchDigitCtrl.setShown(false);
            switchDigitCtrl.setEnabled(false);
        }
        if (switchSplitCtrl != null) {
            switchSplitCtrl.setShown(true);
            switchSplitCtrl.setEnabled(true);
        }
        if (getKeyboardType() == 31){
            if (switchSplitCtrl != null) {

                SingleButtonCtrl ctrl = ((SingleButtonCtrl)switchSplitCtrl);
                // The index of the "'" key is used, except for wubi key models 6 and 9, which use
                // ";"; switchSplitCtrl must be a SingleButtonCtrl for the cast.
                int centerKeyIndex = host3.getComponentRegistry().getKeyValueStore().getInt("'");
                int wubiMode = settings.getWubiKeyModel();
                if (wubiMode == 6 || wubiMode == 9){
                    centerKeyIndex = host3.getComponentRegistry().getKeyValueStore().getInt(";");
                }
                ctrl.setIndex2(centerKeyIndex);
            }
        }
    }

    @Override
    public FloatRect getBounds() {
        return layout.config;
    }

    @Override
    public FloatRect getContentRect() {
        return layout.config;
    }

    @Override
    public void layout() {
        for(int i = 0; i < children.length; i++) {
            children[i].layout();
        }
    }

    @Override
    public int getKeyboardType() {
        return layout != null ? layout.top : -1;
    }

    @Override
    public void setSelectedIndex(int index) {
        if (layout != null)
            layout.top = index;
    }

    @Override
    public int getKeyboardMode() {
        return layout == null ? -1 : layout.left;
    }

    @Override
    public IQSCtrl getControlAt(int index) {
        return children != null ? children[index] : null;
    }

    /**
     * Edges are inclusive and the first match in index order wins: with a child at x 0 and width
     * 50, x 50 hits it, so a neighbour starting at 50 never gets that point. Returns -1 for a null
     * point or after releaseLayout.
     */
    public int findChildAt(PixelPoint p) {
        if(p == null || layout == null || children == null) {
            return -1;
        }
        for(int j = 0; j < layout.keyboardMode; j++) {
            FloatRect b = children[j].getContentRect();
            if(b != null && p.x >= b.x - 0 && p.x <= b.x + b.width + 0 && p.y >= b.y && p.y <= b.y + b.height) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public KeyboardLayout getPanelStyle() {
        return layout;
    }

    @Override
    public float getOffsetX() {
        return currentWidth;
    }

    @Override
    public float getScale() {
        return adjustedWidth;
    }

    /**
     * The first call looks up the control named hw_panel, caches it and calls itself. Without that
     * control it returns null.
     */
    @Override
    public FloatRect getPanelBounds() {
        if(hwPanelCtrl != null) {
            FloatRect pb = new FloatRect();
            // The cached control's getHeight, getItemCount, getLayer and getRowCount values are
            // added to its content x, y, width and height; a new FloatRect is returned on each
            // call.
            pb.x = hwPanelCtrl.getHeight() + hwPanelCtrl.getContentRect().x;
            pb.y = hwPanelCtrl.getItemCount() + hwPanelCtrl.getContentRect().y;
            pb.width = hwPanelCtrl.getLayer() + hwPanelCtrl.getContentRect().width;
            pb.height = hwPanelCtrl.getRowCount() + hwPanelCtrl.getContentRect().height;
            return pb;
        }
        hwPanelCtrl = findChildByName("hw_panel");
        // The recursive call ends at once because hwPanelCtrl is now set.
        return hwPanelCtrl != null ? getPanelBounds() : null;
    }

    /**
     * Also writes the static kind, shared by all panels.
     */
    public void setWidth(float width) {
        currentWidth = width;
        kind = width;
    }


    @Override
    public float getOffsetY() {
        return currentHeight;
    }

    public void setHeight(float height) {
        currentHeight = height;
        scaleY3 = height;
    }

    @Override
    public void setPosition(float scaleX, float scaleY) {
        float sx = scaleX / lastScaleX;
        float sy = scaleY / lastScaleY;
        if(Math.abs(sx - 1) < 0.01 && Math.abs(sy - 1) < 0.01) {
            return;
        }

        lastScaleX = scaleX;
        lastScaleY = scaleY;

        scaleBounds(layout.config, sx, sy);
        // Adding 0.5 before the int cast rounds to the nearest whole pixel: 100.4 gives 100 and
        // 100.5 gives 101.
        layout.config.width = (int)(layout.config.width+0.5);
        layout.config.height=(int)(layout.config.height+0.5);

        setWidth(layout.config.width);
        setHeight(layout.config.height);

        // Children receive the relative factors, not the absolute scale.
        for(int i = 0; i < layout.keyboardMode; i++) {
         children[i].setPosition(sx, sy);
        }

        if(canvas != null) {
            canvas.strokeRect(layout.config);
        }
	}

    /**
     * Maps a GridLayout onto KeyboardLayout fields: keyboardWidth the keyboard control type,
     * keyboardHeight the store's int for the layout name, config a copy of the icon rectangle,
     * left the layout flags, top the method id, keyboardMode the control type value, which then
     * sizes the children array.
     */
    private KeyboardLayout buildLayout(GridLayout p) {
        KeyValueStore r = host3.getComponentRegistry().getKeyValueStore();
        KeyboardLayout k = new KeyboardLayout();
        k.keyboardWidth = IQSCtrl.QSCtrlType.QS_CTRL_KEYBOARD.value;
        k.keyboardHeight = r.getInt(p.getName());
        FloatRect.copy(k.config, p.getIcon());
        k.left = p.getLayoutFlags();
        k.top = p.getMethodId();
        k.keyboardMode = p.getCtrlType();
        return k;
    }

    @Override
    public void bindStyle(GridLayout p) {
        layout = buildLayout(p);
        currentWidth = p.getWidth();
        currentHeight = p.getHeight();
        // Fold layouts widen the width by a fixed ratio: 228 becomes 366 in landscape, and 229
        // becomes 466 in portrait.
        if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
            if (DisplayModeHelper.isLandscape()) {
                adjustedWidth = currentWidth * 366f / 228f;
            } else {
                adjustedWidth = currentWidth * 466f / 229f;
            }
        } else {
            adjustedWidth = currentWidth;
        }
        adjustedHeight = currentHeight;
        ctrlDefs = p.getPanels();
        updateSpecialVisibility();
        createControls();
    }

    private void createControls() {
        // Allocates one slot per panel definition. An unrecognized type leaves its slot null and
        // skips the scan below.
        children = new IQSCtrl[layout.keyboardMode];

        for (int idx = 0; idx < layout.keyboardMode; ++idx) {
            int ty = ctrlDefs[idx].getCtrlType();
            if (ty == IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value) {
                children[idx] = new PanelCtrl(this, host3);
                // Only plain panels get layoutAll with the host's control styles.
                children[idx].layoutAll(host3.getControlStyles());
            } else if (ty == IQSCtrl.QSCtrlType.QS_CTRL_GRID.value) {
                children[idx] = new GridCtrl(this, host3);
            } else if (ty == IQSCtrl.QSCtrlType.QS_CTRL_TOOLBAR.value) {
                children[idx] = new CandidateToolbarCtrl(this, host3);
            } else if (ty == IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value) {
                children[idx] = new SymbolPanelCtrl(this, host3);
            } else {
                continue;
            }

            ((PanelCtrl) children[idx]).setRange(0, 0);
            ((PanelCtrl) children[idx]).load(ctrlDefs[idx]);
            ((PanelCtrl) children[idx]).setOffset(designWidth, designHeight);

            PanelCtrl panelCtrl = (PanelCtrl) children[idx];

            // For each sub-control, the key-string checks all run and several may match. The name
            // checks that follow end with continue, so the first matching name wins, and a control
            // without a name stops after the key checks.
            for(int i = 0, cnt = panelCtrl.getCtrlCount(); i < cnt; ++i) {
                IQSCtrl ctrl = panelCtrl.getCtrl(i);
                // The condition does not depend on the control, so on a simple skin without mask,
                // for a listed layout, each SkinCtrlView sub-control is moved.
                if(SkinManager.isSimpleSkin && !SkinManager.isMaskSkin && layoutKeys.contains(ctrlResolver.getStringAt(layout.keyboardHeight))) {
                    if(ctrl instanceof SkinCtrlView) {
                        ((SkinCtrlView) ctrl).move(6, 8);
                    }
                }

                // The control's getColumnCount value is the store index of its resource name.
                int theName = ctrl.getColumnCount();
                String name = host3.getComponentRegistry().getKeyValueStore().getStringAt(theName);
                if(name != null && name.equals("hw_panel")) {
                    hwPanelCtrl = ctrl;
                }

                // State value 1 gives the store index of the control's key string.
                String key = host3.getComponentRegistry().getKeyValueStore().getStringAt(ctrl.getStateValue(1));
                if("\\key_enter".equals(key)) {
                    enterCtrl = ctrl;
                }
                if("\\key_space".equals(key)) {
                    spaceCtrl = ctrl;
                }
                if("\\switch_previous".equals(key)) {
                    switchPreviousCtrl = ctrl;
                }
                if("\\key_split".equals(key)) {
                    splitKeyCtrl = ctrl;
                }
                if("\\key_fullscreen".equals(key)) {
                    fullScreenCtrl = ctrl;
                }
                if("\\key_halfscreen".equals(key)) {
                    halfScreenCtrl = ctrl;
                }
                if("-".equals(key)) {
                    hyphenCtrl = ctrl;
                }
                if("\\method_qwerty_english".equals(key)) {
                    qwertyEnglishCtrl = ctrl;
                }
                if("\uff0c".equals(key)) {
                    commaKeyCtrl = ctrl;
                }
                if("\u3002".equals(key)) {
                    periodCtrl = ctrl;
                }
                if("\\method_digit_digit".equals(key)) {
                    digitDigitCtrl = ctrl;
                }
                if("\\switch_previous_chinese".equals(key)) {
                    switchPreviousChineseCtrl = ctrl;
                }
                if(".".equals(key)) {
                    dotCtrl = ctrl;
                }
                if("\\key_smile_search_shuangpin".equals(key) || "\\key_smile_search_wubi".equals(key)) {
                    smileSearchCtrl = ctrl;
                }
                // Only single lowercase ASCII letters are collected; the list grows across binds
                // until releaseLayout clears it.
                if(key != null && key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z') {
                    letterCtrls.add(ctrl);
                }

                if(null == name) {
                    continue;
                }

                // Visibility set here is only the starting state; refreshControls, called at the
                // end of createControls, overrides it.
                if("bt_clear".equals(name)) {
                    clearCtrl = ctrl;
                    clearCtrl.setShown(true);
                    continue;
                }

                if("bt_ellipsis".equals(name)) {
                    ellipsisCtrl = ctrl;
                    ellipsisCtrl.setShown(false);
                    continue;
                }

                if("s_navigation".equals(name)) {
                    navigationCtrl = ctrl;
                    navigationCtrl.setShown(false);
                    continue;
                }

                if(name.startsWith("key_en_26_commacharacter_")) {
                    commaCharacterCtrl = ctrl;
                    commaCharacterCtrl.setShown(true);
                    continue;
                }

                if(name.startsWith("key_en_26_commaabc_")) {
                    commaAbcCtrl = ctrl;
                    commaAbcCtrl.setShown(false);
                    continue;
                }

                // These three groups compare names ignoring case; the other names are matched
                // exactly.
                if ("s_capsLock".equalsIgnoreCase(name) || "s_capsLock_9".equalsIgnoreCase(name)) {
                    capsLockCtrl = ctrl;
                    capsLockCtrl.setShown(false);
                    continue;
                }

                if ("s_lower".equalsIgnoreCase(name) || "s_lower_9".equalsIgnoreCase(name)) {
                    lowerCtrl = ctrl;
                    continue;
                }

                if ("s_capsTemp".equalsIgnoreCase(name) || "s_capsTemp_9".equalsIgnoreCase(name)) {
                    capsTempCtrl = ctrl;
                    capsTempCtrl.setShown(false);
                    continue;
                }

                if("s_select".equals(name)) {
                    selectCtrl = ctrl;
                    continue;
                }

                if ("s_unselect".equals(name)) {
                    unselectCtrl = ctrl;
                    unselectCtrl.setShown(false);
                    continue;
                }

                if(name.startsWith("s_expend_word")) {
                    expandWordCtrl = ctrl;
                    expandWordCtrl.setShown(false);
                    continue;
                }

                if(name.startsWith("s_expend_phrase")) {
                    expandPhraseCtrl = ctrl;
                    expandPhraseCtrl.setShown(false);
                    continue;
                }

                if (englishSwitchKeys.contains(name)) {
                    switchEnglishCtrl = ctrl;
                    switchEnglishCtrl.setShown(true);
                    continue;
                }

                if (digitSwitchKeys.contains(name)) {
                    switchDigitCtrl = ctrl;
                    switchDigitCtrl.setShown(true);
                    continue;
                }


                if("btn_tohalfscreen".equals(name)) {
                    toHalfScreenCtrl = ctrl;
                    continue;
                }

                if("btn_tofullscreen".equals(name)) {
                    toFullScreenCtrl = ctrl;
                    continue;
                }

                // The split switch starts hidden, and its state value 1 is set to the store's int
                // for the digit split key.
                if("s_switch_split".equals(name) ) {
                        switchSplitCtrl = ctrl;
                        switchSplitCtrl.setShown(false);
                        if (switchSplitCtrl != null) {
                        int centerKeyIndex = host3.getComponentRegistry().getKeyValueStore().getInt("\\key_digitsplit");
                        ((SingleButtonCtrl)switchSplitCtrl).setStateValue(centerKeyIndex, 1);
                    }
                    continue;
                }

                if("func_hw_full_quickface_land".equals(name) || "func_hw_full_quickface_portrait".equals(name)) {
                    indicatorCtrl = ctrl;
                    // The starting label always uses the portrait recognize setting; message 501
                    // with bit 0x800 later picks by orientation.
                    int textLayoutMode = settings.getHwRecognizePort();
                    String text;
                    if(textLayoutMode == 3) {
                        text = "叠写";
                    } else if(textLayoutMode == 4) {
                        text =  "连写";
                    } else if(textLayoutMode == 5) {
                        text = "书写";
                    } else {
                        text = "单字";
                    }
                    SingleButtonCtrl singleButtonCtrl = (SingleButtonCtrl)indicatorCtrl;
                    String name2 = "QSIcon";
                    if(BoardSwitches.defaultSkinActive || SkinManager.isCustomSkin && SkinManager.getInstance().getCustomSkinConfig().getVersion() >=  2) {
                        name2 = "QSIndicator";
                    } else {
                        if (SkinManager.getInstance().isDarkSkin()) {
                            name2 = "QSIndicator.ttf";
                        }
                    }
                    singleButtonCtrl.updateText(name2, text);
                    continue;
                }
                // Also assigns smileSearchCtrl, so the last control scanned that matches by key or
                // by name is kept.
                if(quickFaceKeys.contains(name)) {
                    smileSearchCtrl= ctrl;
                    continue;
                }

                // For example "s_input" (length 7, third character 'i') joins the input group.
                // Names such as s_lower or s_select were taken by earlier checks, and names of
                // five characters or fewer fall through to the checks below.
                if(name.length() > 5 && name.subSequence(0,2).equals("s_")) {
                    char c = name.charAt(2);
                    switch(c) {
                        case 'i':
                            sInputCtrls.add(ctrl);
                            break;
                        case 'e':
                            sEnglishCtrls.add(ctrl);
                            break;
                        default:
                            sGeneralCtrls.add(ctrl);
                            break;
                    }
                    continue;
                }

                if("func_pinyin_26_split_portrit".equals(name)
                        || "func_pinyin_26_split_land".equals(name)){
                    splitPortraitCtrl = ctrl;
                    continue;
                }

                // Zero keys start hidden; updateSmileVisibility shows them for smile shortcut 2.
                if("func_py_9_zero_land".equals(name) || "key_py_9_zero".equals(name)
                        || "key_en_9_zero".equals(name) || "func_en_9_zero_land".equals(name)){
                    zeroCtrl = ctrl;
                    setCtrlVisible(zeroCtrl, false);
                    continue;
                }

                if("func_pinyin_26_smile_land".equals(name) || "func_pinyin_26_smile_portrit".equals(name) ||
                        "key_py_9_smile".equals(name) || "func_py_9_smile_land".equals(name) ||
                        "key_en_9_smile".equals(name) || "func_en_9_smile_land".equals(name)){
                    pinyinModeCtrl = ctrl;
                    continue;
                }

                if(splitKeys.contains(name)){
                    // The cast requires the split control to be a SingleButtonCtrl.
                    splitPanel = (SingleButtonCtrl)ctrl;
                    setCtrlVisible(splitPanel, false);
                    continue;
                }

                if(searchKeys.contains(name)){
                    searchPanel = (SingleButtonCtrl)ctrl;
                    continue;
                }

                if("func_wubi_26_pinlock_portrait".equals(name)
                        || "func_wubi_26_pinlock_land".equals(name)){
                    wubiPinlockCtrl = ctrl;
                    setCtrlVisible(wubiPinlockCtrl, false);
                    continue;
                }
                if("func_wubi_26_pin_portrait".equals(name)
                        || "func_wubi_26_pin_land".equals(name)){
                    wubiPinCtrl = ctrl;
                    setCtrlVisible(wubiPinCtrl, false);
                    continue;
                }
            }
        }

        // Key swaps run only after each control has been scanned, since they need several cached
        // keys at once.
        if(settings.isKeyboardLayoutAlternate()) {
            adjustKeyPositions();
        }

        updateWubiToggle();
        refreshControls();

    }

    /**
     * Acts only on keyboard type 4, where all three controls must have been found, as none is
     * null-checked. Mixed wubi-pinyin shows smile search and hides both pin keys; otherwise the
     * pin key is shown.
     */
    private void updateWubiToggle() {
        int rowCnt = getKeyboardType();
        if(rowCnt == 4) {
            if(settings.isWubiPinyinMixed()) {
                smileSearchCtrl.setShown(true);
                wubiPinCtrl.setShown(false);
                wubiPinlockCtrl.setShown(false);
            } else {
                smileSearchCtrl.setShown(false);
                wubiPinlockCtrl.setShown(false);
                wubiPinCtrl.setShown(true);
            }
        }
    }

    /**
     * Mode flag bit 1 takes precedence. With it, types 2 and 14 follow the smile shortcut, and
     * type 5 shows split for stroke shortcut 1 and search for 0, hiding both for other values.
     * Otherwise, type 2 with bit 2 shows exactly one of four keys for qwerty shortcut 0 to 3,
     * hides capsLockCtrl, and hides all four for other values.
     */
    private void updateSpecialVisibility() {
        if((getKeyboardMode() & 1) != 0) {
            int rowCnt = getKeyboardType();
            if (rowCnt == 2 || rowCnt == 14) {
                updateSmileVisibility(settings.getSmile9Shortcut());
            } else if (rowCnt == 5) {
                setCtrlVisible(splitPanel, 1 == settings.getQwertyStrokeShortcut());
                setCtrlVisible(searchPanel, settings.getQwertyStrokeShortcut() == 0);
            }
        } else if((getKeyboardMode() & 2) != 0 && getKeyboardType() == 2) {
            int smilestate = settings.getQwerty26NewShortcut();
            setCtrlVisible(pinyinModeCtrl, smilestate == 1);
            setCtrlVisible(smileSearchCtrl, smilestate == 0);
            setCtrlVisible(splitPortraitCtrl, smilestate == 2);
            setCtrlVisible(lowerCtrl, smilestate == 3);
            setCtrlVisible(capsLockCtrl, false);
        }
    }

    /**
     * 0 shows smile search, 1 pinyin mode, 2 the zero key; any other value changes nothing.
     */
    private void updateSmileVisibility(int mode) {
        switch (mode) {
            case 0:
                setCtrlVisible(pinyinModeCtrl, false);
                setCtrlVisible(smileSearchCtrl, true);
                setCtrlVisible(zeroCtrl,false);
                break;

            case 1:
                setCtrlVisible(pinyinModeCtrl, true);
                setCtrlVisible(smileSearchCtrl, false);
                setCtrlVisible(zeroCtrl,false);
                break;

            case 2:
                setCtrlVisible(pinyinModeCtrl, false);
                setCtrlVisible(smileSearchCtrl, false);
                setCtrlVisible(zeroCtrl,true);
                break;

            default:
                break;
        }
    }

    /**
     * in some cases(e.g. settings change), we need refresh some controls, do it here.
     */
    public void refreshControls() {
        updateSpecialVisibility();

        // Type 30 shows the full screen key and hides the half screen key; type 34 does the
        // reverse; other types leave both.
        if(getKeyboardType() == 30) {
            if(null != fullScreenCtrl) {
                fullScreenCtrl.setShown(true);
            }
            if(null != halfScreenCtrl)
                halfScreenCtrl.setShown(false);
        } else if(getKeyboardType() == 34) {
            if (null != fullScreenCtrl)
            fullScreenCtrl.setShown(false);
            if (null != halfScreenCtrl)
            halfScreenCtrl.setShown(true);
        }

        // update enter key
        if(enterCtrl != null) {
            // Each of seven enter label strings is registered with its store int and a font id.
            // The first four use the base style as is; the last three use a font id taken after
            // the size is set to 30/32 of the enter style's size, so 32 becomes 30 and 24 becomes
            // 22.5.
            TextStyle tstyle = ((SingleButtonCtrl)enterCtrl).findElementTarget();
            if(tstyle != null) {
                TextStyle ns = tstyle.getBaseStyle();

                int value = host3.getComponentRegistry().getKeyValueStore().getInt("\u524d\u5f80");
                int style = host3.getComponentRegistry().getFontManager().getFontId(ns);
                InputEditorHelper.putLabelValues("\u524d\u5f80", value, style);

                value = host3.getComponentRegistry().getKeyValueStore().getInt("\u641c\u7d22");
                InputEditorHelper.putLabelValues("\u641c\u7d22", value, style);

                value = host3.getComponentRegistry().getKeyValueStore().getInt("\u53d1\u9001");
                InputEditorHelper.putLabelValues("\u53d1\u9001", value, style);

                value = host3.getComponentRegistry().getKeyValueStore().getInt("\u5b8c\u6210");
                InputEditorHelper.putLabelValues("\u5b8c\u6210", value, style);

                TextStyle ts = tstyle.getBaseStyle();
                value = host3.getComponentRegistry().getKeyValueStore().getInt("\u4e0b\u4e00\u9879");
                ts.setSize(tstyle.getSize() * 30.0f / 32.0f);
                style = host3.getComponentRegistry().getFontManager().getFontId(ts);
                InputEditorHelper.putLabelValues("\u4e0b\u4e00\u9879", value, style);

                value = host3.getComponentRegistry().getKeyValueStore().getInt("\u4e0a\u4e00\u9879");
                InputEditorHelper.putLabelValues("\u4e0a\u4e00\u9879", value, style);

                value = host3.getComponentRegistry().getKeyValueStore().getInt("\u786e\u5b9a");
                InputEditorHelper.putLabelValues("\u786e\u5b9a", value, style);
            }
        }
        //update comma key
        if (null != commaCharacterCtrl && null != commaAbcCtrl) {
            // The comma pair follows the setting here, whatever the punctuation bits last set.
            if(settings.isCommaAbcMode()) {
                commaCharacterCtrl.setShown(false);
                commaAbcCtrl.setShown(true);
            } else {
                commaCharacterCtrl.setShown(true);
                commaAbcCtrl.setShown(false);
            }
        }

        // With direction keys on, ellipsis is hidden and either clear (digit clear setting or type
        // 5) or expandPhraseCtrl is shown. With them off, ellipsis is shown and the other three
        // are hidden. navigationCtrl is not touched here.
        if(settings.isDirectionKeyOn()) {
            setCtrlVisible(ellipsisCtrl, false);
            if(settings.isDigitClear() || getKeyboardType() == 5) {
                setCtrlVisible(clearCtrl, true);
                setCtrlVisible(expandPhraseCtrl, false);
                setCtrlVisible(expandWordCtrl, false);
            } else {
                setCtrlVisible(clearCtrl, false);
                setCtrlVisible(expandPhraseCtrl, true);
                setCtrlVisible(expandWordCtrl, false);
            }
        } else {
            setCtrlVisible(ellipsisCtrl, true);
            setCtrlVisible(clearCtrl, false);
            setCtrlVisible(expandPhraseCtrl, false);
            setCtrlVisible(expandWordCtrl, false);
        }

    }

    /**
     * Moves keys by rewriting bounds x values. Types 30 and 34 take the last branch, which needs
     * the digit, English and space keys to exist. Shifts use deltaX, the width difference: English
     * x 0 width 80 and digit x 100 width 60 give deltaX 20, digit moves to 0 and English to 80, so
     * English now ends at 160, where digit used to end.
     */
    private void adjustKeyPositions() {
        int rowCnt = getKeyboardType();
        int colCnt = getKeyboardMode();
        if(rowCnt != 30 && rowCnt != 34) {
            // Precedence makes this (type 2 with mode bit 1) or type 5; only the two x positions
            // are swapped, since widths are left alone.
            if((rowCnt == 2 && (colCnt & 1) != 0 || rowCnt == 5)
                    && null != qwertyEnglishCtrl && null != digitDigitCtrl) {
                float x1 = digitDigitCtrl.getBounds().getX();
                digitDigitCtrl.getBounds().x = qwertyEnglishCtrl.getBounds().getX();
                qwertyEnglishCtrl.getBounds().x = x1;
            } else if((rowCnt == 2 && (colCnt & 2) != 0 || rowCnt == 4 || rowCnt == 31)
                    && (null != qwertyEnglishCtrl) && (null != digitDigitCtrl)
                    && (null != spaceCtrl) && (null != commaKeyCtrl) && (null != periodCtrl)) {
                float x1 = digitDigitCtrl.getBounds().getX();
                float deltaX = qwertyEnglishCtrl.getBounds().getWidth() - digitDigitCtrl.getBounds().getWidth();
                digitDigitCtrl.getBounds().x = qwertyEnglishCtrl.getBounds().getX();
                commaKeyCtrl.getBounds().x = commaKeyCtrl.getBounds().getX() - deltaX;
                periodCtrl.getBounds().x = periodCtrl.getBounds().getX() - deltaX;
                spaceCtrl.getBounds().x = spaceCtrl.getBounds().getX() - deltaX;
                qwertyEnglishCtrl.getBounds().x = x1 - deltaX;
                if (rowCnt == 31) {
                    if (switchSplitCtrl != null) {
                        // On type 31 the split switch follows the digit key to its new x.
                        switchSplitCtrl.getBounds().x = digitDigitCtrl.getBounds().x;
                    }
                }
            } else if(rowCnt == 14 && (colCnt & 1) != 0
                    && (null != switchPreviousChineseCtrl) && (null != digitDigitCtrl)) {
                float x1 = digitDigitCtrl.getBounds().getX();
                digitDigitCtrl.getBounds().x = switchPreviousChineseCtrl.getBounds().getX();
                switchPreviousChineseCtrl.getBounds().x = x1;
            } else if(rowCnt == 14 && (colCnt & 2) != 0 && null != switchPreviousChineseCtrl) {
                // Same width-difference shift as above, with the previous-Chinese key in place of
                // the English key and both comma keys and the dot moved left by deltaX.
                if(null != digitDigitCtrl && null != commaCharacterCtrl
                        && null != commaAbcCtrl && null != dotCtrl && null != spaceCtrl) {
                    float x1 = digitDigitCtrl.getBounds().getX();
                    float deltaX = switchPreviousChineseCtrl.getBounds().getWidth() - digitDigitCtrl.getBounds().getWidth();
                    digitDigitCtrl.getBounds().x = switchPreviousChineseCtrl.getBounds().getX();
                    commaCharacterCtrl.getBounds().x = commaCharacterCtrl.getBounds().getX() - deltaX;
                    commaAbcCtrl.getBounds().x = commaAbcCtrl.getBounds().getX() - deltaX;
                    spaceCtrl.getBounds().x = spaceCtrl.getBounds().getX() - deltaX;
                    dotCtrl.getBounds().x = dotCtrl.getBounds().getX() - deltaX;
                    switchPreviousChineseCtrl.getBounds().x = x1 - deltaX;
                }
            }
        } else {
            float x1 = digitDigitCtrl.getBounds().getX();
            float deltaX = qwertyEnglishCtrl.getBounds().getWidth() - digitDigitCtrl.getBounds().getWidth();
            digitDigitCtrl.getBounds().x = qwertyEnglishCtrl.getBounds().getX();
            spaceCtrl.getBounds().x = spaceCtrl.getBounds().getX() - deltaX;
            qwertyEnglishCtrl.getBounds().x = x1 - deltaX;
            if( null != toFullScreenCtrl) {
                toFullScreenCtrl.getBounds().x = toFullScreenCtrl.getBounds().x - deltaX;
            }
            if( null != toHalfScreenCtrl){
                toHalfScreenCtrl.getBounds().x = toHalfScreenCtrl.getBounds().x - deltaX;
            }
        }

        // Runs after any branch above: type 12 swaps the x positions of the previous-switch and
        // space keys.
        if(rowCnt == 12 ) {
            if (null != switchPreviousCtrl && null != spaceCtrl) {
                float x3 = switchPreviousCtrl.getBounds().getX();
                switchPreviousCtrl.getBounds().x = spaceCtrl.getBounds().getX();
                spaceCtrl.getBounds().x = x3;
            }

        }
    }

    /**
     * Null-tolerant helper, so visibility code can name keys that the current layout lacks.
     */
    private void setCtrlVisible(IQSCtrl ctrl, boolean visible) {
        if(ctrl != null) {
            ctrl.setShown(visible);
        }
    }

    @Override
    public IQSCtrl findChildByName(String name) {
        if (layout == null)
            return null;
        for(int j = 0; j < layout.keyboardMode; j++) {
            IQSCtrl ret = children[j].findChildByName(name);
            if(ret != null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * These three group helpers are used by message 501 so that only one s_ group is visible per
     * input mode.
     */
    private void setSECtrlsVisible(boolean visible) {
        for(int i = 0; i < sEnglishCtrls.size(); i++) {
            sEnglishCtrls.get(i).setShown(visible);
        }
    }

    private void setSICtrlsVisible(boolean visible) {
        for(int i = 0; i < sInputCtrls.size(); i++) {
            sInputCtrls.get(i).setShown(visible);
        }
    }

    private void setSGeneralCtrlsVisible(boolean visible) {
        for(int i = 0; i < sGeneralCtrls.size(); i++) {
            sGeneralCtrls.get(i).setShown(visible);
        }
    }

    /**
     * Afterwards, layout and children are null and getKeyboardType returns -1. Methods that loop over
     * layout.keyboardMode would throw until bindStyle runs again. Single-control fields keep their
     * old references.
     */
    @Override
    public void releaseLayout() {
        for(int i = 0; i < layout.keyboardMode; i++) {
            children[i].releaseLayout();
        }
        letterCtrls.clear();
        sGeneralCtrls.clear();
        sEnglishCtrls.clear();
        sInputCtrls.clear();
        children = null;
        layout = null;
    }

    @Override
    public boolean hitTest(FloatRect b) {
        if(b == null) {
            canvas.strokeRect(layout.config);
        } else {
            FloatRect b2 = new FloatRect(b.x + layout.config.x, b.y + layout.config.y, b.width, b.height);
            canvas.strokeRect(b2);
        }
        host3.getControlStyles().put(this, layout.config);
        return true;
    }

    @Override
    public SkinComponents getEventTarget() {
        return host3;
    }

    @Override
    public List<IQSCtrl> getChildren() {
        List<IQSCtrl> list = new ArrayList<>();
        if(children == null)
            return list;
        for (IQSCtrl ctrl : children) {
            if (ctrl instanceof PanelCtrl)
                list.addAll (ctrl.getChildren ());
            else
                list.add(ctrl);
        }
        return list;
    }

    @Override
    public IQSCtrl findChild(String path, int index) {
        if(path == null || children == null) {
            return null;
        }
        for(IQSCtrl ctrl : children) {
            if(ctrl == null) {
                continue;
            }
            if(ctrl instanceof PanelCtrl) {
                IQSCtrl node = ctrl.findChild(path, index);
                if(node != null) {
                    return node;
                }
            } else if(ctrl instanceof SkinCtrlView){
                if(path.equals(host3.getComponentRegistry().getKeyValueStore().getStringAt(ctrl.getStateValue(index)))) {
                    return ctrl;
                }
            }
        }
        return null;
    }

    @Override
    public IQSCtrl getDefaultControl() {
        return enterCtrl;
    }

    @Override
    public IQSCtrl[] getControls() {
        return new IQSCtrl[]{commaCharacterCtrl, commaAbcCtrl};
    }

    /**
     * Recurses through panels. Dual buttons switch to the upper-case form of their string for case
     * bits 128 or 32 and to the lower-case form otherwise; toUpperCase and toLowerCase use the
     * default locale. An empty or null string is left alone.
     */
    private void applyCase(IQSCtrl ctrl) {
        if(null == ctrl)
            return ;
        if(ctrl instanceof PanelCtrl) {
            PanelCtrl panel = (PanelCtrl)ctrl;
            List<IQSCtrl> list = panel.getChildren();
            for(IQSCtrl c: list) {
                applyCase(c);
            }
        } else if(ctrl instanceof DualButtonCtrl) {
            DualButtonCtrl btn = (DualButtonCtrl)ctrl;
            String key = btn.getStringValue();
            if(TextUtils.isEmpty(key)) {
                return ;
            }
            if((modeFlags & 0xf0) == 128) {
                btn.setIndexByName(key.toUpperCase());
            } else if((modeFlags & 0xf0) == 32) {
                btn.setIndexByName(key.toUpperCase());
            } else {
                btn.setIndexByName(key.toLowerCase());
            }
        }
    }

    @Override
    public void layoutPanel() {
        host3.getClipboard().reset();
    }

    @Override
    public int getKeyboardFlag() {
        return layout == null ? -1 : layout.getSelectedIndex();
    }

    @Override
    public void setItemCount(int pageCnt) {
        if (layout != null)
            layout.setSelectedIndex(pageCnt);
    }
}
