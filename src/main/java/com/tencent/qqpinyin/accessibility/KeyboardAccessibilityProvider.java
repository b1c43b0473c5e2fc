/*
 * Makes the keyboard usable with touch exploration by turning hover events into spoken
 * descriptions and synthetic taps. A hover is hit-tested against the candidate grid first and then
 * the panel's child controls. Each control's description is built from mapped labels chosen by
 * panel mode bits, panel type and IME session state. A hover exit becomes an ACTION_DOWN/ACTION_UP
 * pair followed by an announcement. The fields panel, skinHost and controls are filled by setPanel
 * or setControls and read by every later step, so setPanel must run before descriptions or hover
 * handling can work, and before setCandidateHost.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.controller.KeyMapping;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.keyboard.KeyboardPanel;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责键盘无障碍支持类
 */
public class KeyboardAccessibilityProvider extends AccessibilityProvider {

    /**
     * The view handed to attachView; it receives synthetic touches directly when no panel is set.
     */
    private View keyboardView;
    /**
     * Reassigned by setPanel and again by resolveHint and lookupKeyHint from the theme loader, so
     * it follows whichever panel is currently shown.
     */
    private SkinPanelBase panel = null;
    /**
     * The panel's event target, taken in setPanel; getDescription and handleCtrlClick return early
     * while it is null.
     */
    private SkinComponents skinHost;
    private CandidateController candidateHost;
    /**
     * Only remembered so its vertical scroll offset can be added when candidate cells are
     * hit-tested.
     */
    private View scrollView = null;
    /**
     * Result of the last non-firstMatch scan in findControlAt; it is reset to null on every call,
     * and the last matching control in list order wins.
     */
    IQSCtrl hoveredCtrl = null;
    /**
     * Children of the candidate grid, whose bounds are relative to candidateRegion rather than to
     * the keyboard view.
     */
    List<IQSCtrl> candidateCtrls = new ArrayList<IQSCtrl>();
    GridCtrl candidateCtrl;
    /**
     * Last hit-test point in view coordinates, and the same point relative to candidateRegion with
     * the scroll offset included.
     */
    int touchX, touchY, relativeX, relativeY;
    PixelPoint lastTouchPoint = null;
    /**
     * True while a hover that began on the space key is being forwarded to VoiceInputManager as a
     * slide; cleared on hover enter and hover exit.
     */
    boolean spaceSlideActive = false;
    /**
     * The backspace control held down by a synthetic ACTION_DOWN; while it is non-null, a matching
     * ACTION_UP is still owed to the keyboard view.
     */
    IQSCtrl longPressCtrl = null;
    /**
     * Control tapped by the last hover exit, or set through setPressedCtrl; a backspace hold can
     * only start when this is the backspace key.
     */
    IQSCtrl pressedCtrl = null;
    /**
     * Bounds of the candidate grid in view coordinates, read once in setCandidateHost.
     */
    FloatRect candidateRegion;

    private Context context;

    private AccessibilityManager accessibilityManager;

    /**
     * Keeps the context for string resources and the manager for the touch-exploration check in
     * the hover listener.
     */
    public KeyboardAccessibilityProvider(Context context, AccessibilityManager accessibilityManager) {
        super(context, accessibilityManager);
        this.context = context;
        this.accessibilityManager = accessibilityManager;
    }

    /**
     * Installs this provider's hover listener through the base class setter before the base attach
     * runs, and records the view as the fallback tap target.
     */
    @Override
    public void attachView(View view, Class svClass) {
        setHoverListener(hoverListener);
        keyboardView = view;
        super.attachView(view, svClass);
    }
    /**
     * A ScrollGridView is only kept for its scroll offset. Any other view makes ctrl's children
     * the hit-test list and is then attached.
     */
    @Override
    public void attachControl(IQSCtrl ctrl, View view) {

        if (view instanceof ScrollGridView)
            scrollView = view;
        else {
            setControls(ctrl);
            attachView(view, view.getClass());
        }
    }

    /**
     * The order of the checks matters: an empty base label returns the default string before ctrl
     * or skinHost are checked. A usable label goes through resolveHint, whose result is only
     * case-adjusted when it is non-empty. For example, a plain letter key with no special action
     * gets its own label back from resolveHint, and applyCaseMode then adapts it to the panel's
     * case.
     */
    @Override
    public String getDescription(IQSCtrl ctrl)
    {
        String desc = AccessibilityText.getInstance().getBestLabel(ctrl);
        if (desc == null || "".equals(desc))
            return context.getString(R.string.default_accessibility);
        if (ctrl == null)
            return "";
        if (skinHost == null)
            return "";



        // resolveHint also refreshes panel, so applyCaseMode below sees the panel currently shown.
        String newDesc = resolveHint(ctrl, desc);
        if (newDesc == null || "".equals(newDesc))
            return desc;

        return InputEditorHelper.applyCaseMode(panel, newDesc, ctrl);
    }

    /**
     * Runs through a fixed chain of key checks, and the first rule that yields non-empty text
     * wins. Each matched key is also made the hovered item. When no rule yields text, oldDesc is
     * returned unchanged.
     */
    public String resolveHint(IQSCtrl ctrl, String oldDesc)
    {
        panel = skinHost.getThemeLoader().getCurrentPanel();
        if (panel != null) {
            // 解析 * 键
            if ((panel.getKeyboardMode() & 1) != 0 && panel.getKeyboardType() == 5  &&
                    "*".equals(AccessibilityText.getInstance().getCtrlText(ctrl))) {
                setHoveredItem(ctrl);
                return AccessibilityText.getInstance().getMappedLabel("xin");
            }
            // 解析 ; 键
            if (panel != null && (panel.getKeyboardMode() & 2) != 0 && panel.getKeyboardType() == 31) {
                int id = ctrl.getStateValue(1);
                String action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
                if (";".equals(action)) {
                    setHoveredItem(ctrl);
                    return AccessibilityText.getInstance().getMappedLabel("semicolons");
                }
            }
        }
        // This id comes from getColumnCount, unlike the state-value id used from the space check
        // onward; both ids are looked up in the same string store.
        int id = ctrl.getColumnCount();
        String action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
        // For expand keys, only an unfocused control gets the disabled suffix appended to its
        // label. A focused one falls through to the later checks.
        if (action != null && action.startsWith("s_expend_word")) {
            setHoveredItem(ctrl);
            if (!ctrl.isFocused()) {
                return oldDesc + context.getString(R.string.onclickdisable);
            }
        }
        if (action != null && action.startsWith("s_expend_phrase")) {
            setHoveredItem(ctrl);
            if (!ctrl.isFocused()) {
                return oldDesc + context.getString(R.string.onclickdisable);
            }
        }

        // lookupKeyHint may return null here. In that case the chain continues, and the
        // state-value checks below still run with a freshly read action.
        if (KeyboardPanel.digitSwitchKeys.contains(action)) {
            setHoveredItem(ctrl);
            String digitSwitch = lookupKeyHint(action);
            if (digitSwitch != null && !"".equals(digitSwitch)) {
                return digitSwitch;
            }
        }

        if (KeyboardPanel.englishSwitchKeys.contains(action)) {
            setHoveredItem(ctrl);
            String ss = lookupKeyHint(action);
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        // 空格键
        id = ctrl.getStateValue(1);
        action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
        if ("\\key_space".equals(action)) {
            setHoveredItem(ctrl);
            String ss = lookupKeyHint(action);
            if (ss != null && !"".equals(ss))
                return ss;
        }

        // 回车键
        if ("\\key_enter".equals(action)) {
            setHoveredItem(ctrl);
            String ss = lookupKeyHint(action);
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        // abc键
        if ("\\key_abc".equals(action)) {
            setHoveredItem(ctrl);
            String ss = AccessibilityText.getInstance().getMappedLabel("key_abc");
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        // 字符键
        if ("\\key_character".equals(action)) {
            setHoveredItem(ctrl);
            String ss = AccessibilityText.getInstance().getMappedLabel("key_character");
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        // 数字分隔键
        if ("\\key_digitsplit".equals(action)) {
            setHoveredItem(ctrl);
            String ss = lookupKeyHint(action);
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        // 小写键
        if ("\\key_lower".equals(action)) {
            setHoveredItem(ctrl);
            String ss = lookupKeyHint(action);
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        // 首字母大写键
        if ("\\key_firstupper".equals(action)) {
            setHoveredItem(ctrl);
            String ss = lookupKeyHint(action);
            if (ss != null && !"".equals(ss)) {
                return ss;
            }
        }

        return oldDesc;
    }

    /**
     * 不同的键盘布局对同一个按键的解析不同
     */
    private String lookupKeyHint(String action) {
        ImeSession session = skinHost.getViewConfig().getSession();
        // panel is refreshed before the null-session return, so it is updated even when no hint
        // results.
        panel = skinHost.getThemeLoader().getCurrentPanel();
        if (session == null)
            return null;

        if (session.getContext().GetInfoContext().mTempMode == 3) {
            if (KeyboardPanel.digitSwitchKeys.contains(action)) {
                return AccessibilityText.getInstance().getMappedLabel("method_digit_digit_edit_back");
            }
        } else if (session.getContext().GetInfoContext().mTempMode == 2) {
            if (KeyboardPanel.englishSwitchKeys.contains(action)) {
                return AccessibilityText.getInstance().getMappedLabel("method_qwerty_english_edit_back");
            }
        } else {
            IMContext imContext = session.getContext();
            int edit = imContext.GetInfoContext().mStateId;
            int tempMode = imContext.GetInfoContext().mTempMode;
            // Within this block, digit switch keys are told apart by mode bit 1 versus mode bit 2
            // on type 2 panels. If neither bit matches, the method continues to the checks below.
            if (edit == 2 || tempMode == 3 ||
                    tempMode == 2) {
                if (KeyboardPanel.digitSwitchKeys.contains(action)) {
                    if (panel != null && (panel.getKeyboardMode() & 1) != 0 && panel.getKeyboardType() == 2) {
                        return AccessibilityText.getInstance().getMappedLabel("method_digit_digit_edit_success");
                    }
                    if (panel != null && (panel.getKeyboardMode() & 2) != 0 && panel.getKeyboardType() == 2) {
                        return AccessibilityText.getInstance().getMappedLabel("method_digit_digit_edit_fail");
                    }
                }
                if (KeyboardPanel.englishSwitchKeys.contains(action)) {
                    if (panel != null && panel.getKeyboardType() == 2) {
                        return AccessibilityText.getInstance().getMappedLabel("method_qwerty_english_edit");
                    }
                }
                if ("\\key_space".equals(action)) {
                    return AccessibilityText.getInstance().getMappedLabel("key_space_edit");
                }
                if ("\\key_enter".equals(action)) {
                    return AccessibilityText.getInstance().getMappedLabel("key_enter_edit");
                }
            }
            if ("\\key_digitsplit".equals(action)) {
                return AccessibilityText.getInstance().getMappedLabel("s_lower_quanjian");
            }
            // The first-upper and lower keys only get a label on type 4 panels; on other panels
            // the method returns null for them.
            if ("\\key_firstupper".equals(action)) {
                if (panel != null && panel.getKeyboardType() == 4) {
                    return AccessibilityText.getInstance().getMappedLabel("s_lower_wubi");
                }
            }
            if ("\\key_lower".equals(action)) {
                if (panel != null && panel.getKeyboardType() == 4) {
                    return AccessibilityText.getInstance().getMappedLabel("s_capsLock_wubi");
                }
            }
        }
        return null;
    }

    /**
     * A null panel is ignored, so the previous panel, skinHost and controls stay in place.
     * controls is assigned the panel's own children list, and falls back to an empty list when
     * there are none, so findControlAt never iterates null.
     */
    @Override
    public void setPanel(SkinPanelBase panel) {
        if (panel == null)
            return;

        this.panel = panel;
        skinHost = panel.getEventTarget();
        controls = new ArrayList<IQSCtrl>();
        List<IQSCtrl> list = this.panel.getChildren();
        if (list != null)
            controls = list;
    }

    /**
     * A null ctrl leaves controls untouched, so the hover listener's setControls(null) calls do
     * not change the list.
     */
    @Override
    public void setControls(IQSCtrl ctrl) {
        if (ctrl == null)
            return;

        controls = new ArrayList<IQSCtrl>();
        List<IQSCtrl> list = ctrl.getChildren();
        if (list != null)
            controls = list;
    }

    /**
     * 设置候选区域相关
     */
    public void setCandidateHost(CandidateController candidateHost) {
        this.candidateHost = candidateHost;
        if (panel == null)
            return;

        if (((panel.getKeyboardMode() & 1) != 0 && panel.getKeyboardType() != 12)
                || panel.getKeyboardType() == 30) {
            if (this.candidateHost != null)
                candidateCtrl = this.candidateHost.getCandGrid();
            if (candidateCtrl != null) {
                candidateRegion = candidateCtrl.getPrevBounds();
                candidateCtrls = candidateCtrl.getChildren();
            }
        }
    }

    /**
     * Candidate cells are tested first and returned immediately on a hit, which also marks them
     * hovered. Otherwise only shown controls are considered. With firstMatch, the first hit in
     * list order is returned; without it, the last hit is returned.
     */
    @Override
    public IQSCtrl findControlAt(float x, float y, boolean firstMatch) {
        touchX = (int) x;
        touchY = (int) y;
        hoveredCtrl = null;

        if ((panel != null && ((panel.getKeyboardMode() & 1) != 0 && panel.getKeyboardType() != 12 ||
                panel.getKeyboardType() == 30)) && candidateCtrl != null) {
            if (candidateRegion.containsPoint(touchX, touchY)) {
                // Converts to grid-local coordinates. For example, with the region at (0,100), a
                // touch at (40,130) and scrollY 60, the point becomes (40,30), then (40,90) after
                // the scroll offset is added.
                relativeX = (int) (touchX - candidateRegion.x);
                relativeY = (int) (touchY - candidateRegion.y);
                if (scrollView != null)
                    relativeY += scrollView.getScrollY();

                for (IQSCtrl ctrl : candidateCtrls) {
                    if (ctrl.getBounds().containsPoint(relativeX, relativeY)) {
                        setHoveredItem(ctrl);
                        return ctrl;
                    }
                }
            }
        }

        for (IQSCtrl ctrl : controls) {
            if (ctrl.isShown() && ctrl.getBounds().containsPoint(touchX, touchY)) {
                if (firstMatch) {
                    if (ctrl instanceof IQSCtrl)
                        return ctrl;
                } else
                    hoveredCtrl = ctrl;
            }
        }
        return hoveredCtrl;
    }

    /**
     * Handles each hover event for the attached view. ENTER announces the control and may start a
     * backspace hold or a space slide. MOVE keeps the announcement and slide in step with the
     * pointer. EXIT is treated as lifting the finger and becomes a tap on the control under the
     * pointer.
     */
    private View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent motionEvent) {
            // Returning false when touch exploration is off leaves hover events to normal
            // handling.
            if (!AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager))
                return false;
            IQSCtrl ctrl = findControl(motionEvent.getX(), motionEvent.getY());
            if (ctrl == null) {
                // With nothing under the pointer, an exit still has to release a pending backspace
                // hold, otherwise the keyboard view would keep a key down.
                if (longPressCtrl != null && motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    MotionEvent upTouch = MotionEvent.obtain(motionEvent);
                    upTouch.setAction(MotionEvent.ACTION_UP);
                    panel.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(upTouch);
                    longPressCtrl = null;
                    spaceSlideActive = false;
                }
                setControls((IQSCtrl) null);
                return  false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Every new hover gesture starts with no hold and no slide; the backspace
                    // handler gets the first chance to consume the event.
                    longPressCtrl = null;
                    spaceSlideActive = false;
                    lastTouchPoint = new PixelPoint((int) motionEvent.getX(), (int) motionEvent.getY());
                    if (handleBackspaceLongPress(ctrl, motionEvent))
                        return true;
                    setHoveredItem(ctrl);
                    int id = ctrl.getStateValue(1);
                    String action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
                    // On the space key, the hover start is forwarded as a touch-down so a slide
                    // over the key can be tracked.
                    if (action != null && action.equals("\\key_space")) {
                        VoiceInputManager.create(skinHost).onKeyTouchDown(ctrl, lastTouchPoint);
                        spaceSlideActive = true;
                    }
                    return true;
                case MotionEvent.ACTION_HOVER_EXIT:
                    if (handleBackspaceLongPress(ctrl, motionEvent)) {
                        pressedCtrl = null;
                        return true;
                    }
                    setControls((IQSCtrl)null);
                    // pressedCtrl is recorded before the tap is dispatched, so the next hover
                    // enter can start a backspace hold only if this tap was on backspace.
                    pressedCtrl = ctrl;
                    spaceSlideActive = false;
                    longPressCtrl = null;
                    if (panel != null) {
                        // Touch is enabled only for the synthetic down/up pair and disabled again
                        // afterwards. handleCtrlClick then announces the result of the tap.
                        setTouchEnabled(true);
                        MotionEvent down = MotionEvent.obtain(motionEvent);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        panel.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(down);
                        MotionEvent up = MotionEvent.obtain(motionEvent);
                        up.setAction(MotionEvent.ACTION_UP);
                        panel.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(up);
                        handleCtrlClick(ctrl);
                        setTouchEnabled(false);
                    } else {
                        setTouchEnabled(true);
                        MotionEvent down = MotionEvent.obtain(motionEvent);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        keyboardView.onTouchEvent(down);
                        MotionEvent up = MotionEvent.obtain(motionEvent);
                        up.setAction(MotionEvent.ACTION_UP);
                        keyboardView.onTouchEvent(up);
                        setTouchEnabled(false);
                    }
                    return true;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (!handleBackspaceLongPress(ctrl, motionEvent)) {
                        setHoveredItem(ctrl);
                        id = ctrl.getStateValue(1);
                        action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
                        if (action != null) {
                            // A slide starts the first time the pointer is on space. Once a slide
                            // is active, each move is passed to onTouchMove, and its return value
                            // decides whether the slide continues, even over other keys.
                            if (action.equals("\\key_space") && !spaceSlideActive) {
                                VoiceInputManager.create(skinHost).onKeyTouchDown(ctrl,
                                        new PixelPoint((int) motionEvent.getX(), (int) motionEvent.getY()));
                                spaceSlideActive = true;
                            } else if (spaceSlideActive)
                                spaceSlideActive = VoiceInputManager.create(skinHost).onTouchMove(
                                        new PixelPoint((int) motionEvent.getX(), (int) motionEvent.getY()));
                        }
                    }
                    // Updated even when the backspace handler consumed the move.
                    lastTouchPoint = new PixelPoint((int) motionEvent.getX(), (int) motionEvent.getY());
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     *  处理按键长按行为
     */
    private boolean handleBackspaceLongPress(IQSCtrl ctrl, MotionEvent motionEvent) {
        if (ctrl == null || skinHost == null || pressedCtrl == null) {
            return false;
        }

        /* 上次点按的不是删除键时不进行长按处理 */
        if (pressedCtrl != null) {
            int id = pressedCtrl.getStateValue(1);
            String action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
            if (action != null && !action.equals("\\key_backspace"))
                return false;
        }

        int id = ctrl.getStateValue(1);
        String action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
        // 如果悬浮到删除键上，进行长按操作
        if (action != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER &&
                    action.equals("\\key_backspace") && longPressCtrl == null) {
                MotionEvent down = MotionEvent.obtain(motionEvent);
                down.setAction(MotionEvent.ACTION_DOWN);
                panel.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(down);
                longPressCtrl = ctrl;
                announce(context.getString(R.string.long_delete));
                return true;
            }
            // 移出长按按键时取消长按操作
            else if (longPressCtrl != null && motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                if (!longPressCtrl.getBounds().containsPoint((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    MotionEvent up = MotionEvent.obtain(motionEvent);
                    // The release is placed at the current pointer position rather than the
                    // position copied from the original event.
                    up.setLocation((int) motionEvent.getX(), (int) motionEvent.getY());
                    up.setAction(MotionEvent.ACTION_UP);
                    panel.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(up);
                    longPressCtrl = null;
                    return false;
                }
            }
            // 手指抬起时结束长按
            else if (longPressCtrl != null && motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                MotionEvent up = MotionEvent.obtain(motionEvent);
                up.setAction(MotionEvent.ACTION_UP);
                panel.getEventTarget().getAnimator().getKeyboardView().dispatchTouchEvent(up);
                longPressCtrl = null;
                return true;
            }
        }
        return false;
    }

    /**
     * 设置pressedCtrl
     */
    public void setPressedCtrl(IQSCtrl ctrl) {
        pressedCtrl = ctrl;
    }

    /**
     * 点按按键后朗读相应内容
     */
    public void handleCtrlClick(IQSCtrl ctrl) {
        if (ctrl == null)
            return;
        if (skinHost == null)
            return;

        int id = ctrl.getStateValue(1);
        String key = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
        KeyMapping.ParseResult result = skinHost.getSkinLayout().findResource(key);
        switch (result.type) {
            case 4:
                if (isSymbolKey(key))
                    break;
                if (panel == null || (panel.getKeyboardMode() & 2) == 0 || (panel.getKeyboardType() != 14 && panel.getKeyboardType() != 1002)) {
                    IMCandItem item = new IMCandItem();
                    ImeSession session = skinHost.getViewConfig().getSession();
                    if (session == null)
                        return;
                    // Candidate 0 is read back. Pure letters are spoken as they are, and anything
                    // else goes through getBlindText.
                    session.selectCandidate(2, 0, item);
                    announce((CharSequence) (InputEditorHelper.isLetters(item.mCandBuffer) ? item.mCandBuffer : AccessibilityText.getInstance().getBlindText(item.mCandBuffer, 0)));
                    break;
                }
                break;
            case 1:
                if (result.code != 8 && result.code != 231 && result.code != 232
                        || skinHost.getAnimator().getOverlayView().getVisibility() == View.VISIBLE) {
                    if (panel != null && (panel.getKeyboardMode() & 2) != 0 && (panel.getKeyboardType() == 14 || panel.getKeyboardType() == 1002)) {
                        // The shift and caps action is looked up through the column-count id, as
                        // in resolveHint, not through the state value.
                        int stateId = ctrl.getColumnCount();
                        String action = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(stateId);
                        if (action == null)
                            break;
                        if ("s_lower".equals(action) || "s_lower_9".equals(action))
                            skinHost.getAccessibilityHelper().announceSymbolPanel(skinHost);
                        else if ("s_capsTemp".equals(action) || "s_capsTemp_9".equals(action)) {
                            announce(context.getString(R.string.s_capsTemp_tips));
                        } else if ("s_capsLock".equals(action) || "s_capsLock_9".equals(action))
                            skinHost.getAccessibilityHelper().announceSymbolPanel(skinHost);
                    }
                    break;
                }
                if (panel != null && (panel.getKeyboardMode() & 2) != 0 && (panel.getKeyboardType() == 14 || panel.getKeyboardType() == 1002))
                    break;
                IMCandItem item = new IMCandItem();
                ImeSession session = skinHost.getViewConfig().getSession();
                if (session == null)
                    return;
                // A missing session returns without announcing anything; otherwise candidate 0 is
                // read back in the same way as for type 4 keys.
                session.selectCandidate(2, 0, item);
                announce((CharSequence) (InputEditorHelper.isLetters(item.mCandBuffer) ? item.mCandBuffer : AccessibilityText.getInstance().getBlindText(item.mCandBuffer, 0)));
                break;
                default:
                    break;
        }
    }

    /**
     * 判断是否为符号键
     */
    private boolean isSymbolKey(String keyValue) {
        char symbol = keyValue.toLowerCase().charAt(0);
        if (panel != null && (panel.getKeyboardMode() & 2) != 0 &&
                panel.getKeyboardType() == 31 && symbol == ';')
            return false;

        if (symbol >= 'a' && symbol <= 'z')
            return false;

        if (symbol >= '0' && symbol <= '9')
            return false;

        return true;
    }

}
