/*
 * Gives the candidate bar and its expanded candidate panel an accessibility layer on top of
 * AccessibilityProvider. Hover events from its own listener go through findControlAt, which tries
 * three places in order: the vertically scrolled main candidate grid, then the top-level controls,
 * then the horizontally scrolled expand grid. A lookup may leave ready-made spoken text in
 * overrideDescription; getDescription then returns that text or builds one from key labels and the
 * session's temporary mode. While hovering, handleTouchEvent and the hover-exit branch send
 * synthetic touch events to the candidate view, with pressedCtrl, pendingCtrl and lastPoint
 * carrying state between events.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.HorizontalScrollGridView;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

import java.util.ArrayList;
import java.util.List;

public class CandAccessibilityProvider extends AccessibilityProvider {
    private SkinPanelBase page2 = null;
    private AccessibilityManager accessibilityManager3;
    protected List<IQSCtrl> candControls = new ArrayList<>();
    protected List<IQSCtrl> expandControls = new ArrayList<>();
    private View rootView;
    private CandidateController expandPanel;
    private CandidateController candPanel;
    private Context context2;

    GridCtrl expandGroup;
    /**
     * Text chosen by findControlAt for a main-grid candidate; while it is non-blank,
     * getDescription returns it unchanged. It is cleared at the start of every lookup.
     */
    private String overrideDescription = null;
    /**
     * Set to true by each lookup and back to false when a main-grid candidate is hit; while false,
     * getDescription uses the control's mapped text.
     */
    boolean hoverActive = false;

    /**
     * Touch point translated into main-grid coordinates, including the vertical scroll.
     */
    int offsetX;
    int offsetY;
    /**
     * Point of the last lookup, truncated to int.
     */
    int touchX;
    int touchY;

    IQSCtrl hoveredCtrl = null;

    GridCtrl mainGroup;
    /**
     * Previous bounds of the grid, used as the origin when translating touches into grid space.
     */
    FloatRect mainOffset;
    FloatRect expandOffset;
    int expandOffsetX;
    int expandOffsetY;
    List<IQSCtrl> mainCtrls = new ArrayList<IQSCtrl>();
    List<IQSCtrl> expandCtrls = new ArrayList<IQSCtrl>();
    private SkinComponents skinHost;
    /**
     * Only remembered by attachControl; when non-null it enables the main-grid lookup and supplies
     * the vertical scroll.
     */
    private View scrollView = null;
    /**
     * Enables the expand-grid lookup and supplies the horizontal scroll, and must be set before
     * setExpandPanel caches the grid.
     */
    private View horizontalScrollView = null;

    public CandAccessibilityProvider(Context context,
                                     AccessibilityManager accessibilityManager, SkinComponents skinComponents) {
        super(context, accessibilityManager);
        context2 = context;
        accessibilityManager3 = accessibilityManager;
        skinHost = skinComponents;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // touchSlop is compared against a squared distance in isMovedBeyondThreshold. At density
        // 2.0 it is (int)800.5 = 800, so a hover move counts once dx=20 and dy=20 (400+400=800) or
        // more.
        touchSlop = (int) (400 * metrics.density + 0.5f);
    }

    @Override
    public void setPanel(SkinPanelBase page) {
        if (page == null) {
            return;
        }
        this.page2 = page;
        // Also switches the skin host to the page's event target, which all later key-label
        // lookups go through.
        skinHost = page.getEventTarget();
        // controls becomes the page's own child list, or an empty list when there is none, so ids
        // restart from that list.
        controls = new ArrayList<IQSCtrl>();
        List<IQSCtrl> children = this.page2.getChildren();
        if (children != null) {
            controls = children;
        }
    }

    @Override
    public void setControls(IQSCtrl control) {
        // A null control leaves the current list untouched; this is the path taken by the hover
        // listener's setControls(null) calls.
        if (control == null) {
            return;
        }
        controls = new ArrayList<IQSCtrl>();

        List<IQSCtrl> children = control.getChildren();
        if (children != null) {
            controls = children;
        }
    }

    @Override
    public void attachView(View view, Class hostClass) {
        // This class's hover listener is set before the base attach, because the base hands the
        // listener to install at that point.
        setHoverListener(hoverListener2);
        rootView = view;
        super.attachView(view, hostClass);
    }

    @Override
    public void attachControl(IQSCtrl control, View view) {
        // Scroll grid views are only remembered, never attached as hosts; findControlAt later
        // reads their scroll offsets. The horizontal type is checked first.
        if (view instanceof HorizontalScrollGridView) {
            horizontalScrollView = view;
            return;
        }
        if (view instanceof ScrollGridView) {
            scrollView = view;
            return;
        }
        setControls(control);
        this.attachView(view, view.getClass());
    }

    public void setExpandControls(IQSCtrl control) {
        if (control == null) {
            return;
        }
        // A CandidateController also becomes the expand panel, which caches its grid if a
        // horizontal scroll view is known; expandControls then holds the control's children.
        if (control instanceof CandidateController) {
            setExpandPanel((CandidateController) control);
        }
        expandControls = control.getChildren();
    }

    public void setCandControls(IQSCtrl control) {
        if (control == null) {
            return;
        }
        if (control instanceof CandidateController) {
            setCandPanel((CandidateController) control);
        }
        candControls = control.getChildren();
    }

    public void clearExpandPanel() {
        // The panel reference is dropped only while expandControls is non-null; the control lists
        // themselves are kept.
        if (expandControls != null) {
            expandPanel = null;
        }
    }

    public void clearCandPanel() {
        if (candControls != null) {
            candPanel = null;
        }
    }

    public void setCandPanel(CandidateController candGroup) {
        this.candPanel = candGroup;
    }

    public void setExpandPanel(CandidateController expandPanel) {
        this.expandPanel = expandPanel;
        // Grid data is cached only if the horizontal scroll view was attached earlier. Otherwise
        // expandGroup keeps whatever value it had, and the expand step of findControlAt depends on
        // it.
        if (horizontalScrollView != null && expandPanel != null) {
            expandGroup = expandPanel.getCandGrid();
            if (expandGroup != null) {
                expandOffset = expandGroup.getPrevBounds();
                expandCtrls = expandGroup.getChildren();
            }
        }
    }

    @Override
    public String getDescription(IQSCtrl ctrl) {
        // Precedence starts with a non-blank override from findControlAt, such as a candidate word
        // found in the main grid.
        if (overrideDescription != null && !"".equals(overrideDescription.trim())) {
            return overrideDescription;
        }
        // Without an active hover, including right after a main-grid hit reset the flag, the item
        // is invalidated and its mapped control text is used.
        if (!hoverActive) {
            invalidateItem(ctrl);
            return AccessibilityText.getInstance().getCtrlMappedText(ctrl);
        }

        String description = AccessibilityText.getInstance().getBestLabel(ctrl);
        // A missing best label yields the generic default string before any mode checks run.
        if (description == null || "".equals(description)) {
            return context2.getString(R.string.default_accessibility);
        }
        // m stays 0 without a skin host, so the mode 2 and mode 4 branches below, including the
        // theme-loader call, only run when skinHost is set.
        short m = 0;
        if (skinHost != null) {
            m = skinHost.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
        }
        if (skinHost != null) {
            int id2 = ctrl.getStateValue(1);
            String keyLabel = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id2);
            // In temp mode 2, the temporary English switch key reads as the edit-back label when
            // that label exists; otherwise the code falls through to the later checks.
            if ("\\temp_switch_en".equals(keyLabel)) {
                invalidateItem(ctrl);
                if (m == 2) {
                    String back = AccessibilityText.getInstance().getMappedLabel("method_qwerty_english_edit_back");
                    if (back != null && !"".equals(back)) {
                        return back;
                    }
                }
            }
        }
        // In mode 4 on keyboard type 2, a SingleButtonCtrl whose key string is one of five fixed
        // characters gets the matching *_cand2 label; any other key falls through.
        if (m == 4) {
            if (page2 == null) {
                page2 = skinHost.getThemeLoader().getCurrentPanel();
            }
            if (page2 != null) {
                if (page2.getKeyboardType() == 2) {
                    if (ctrl instanceof SingleButtonCtrl) {
                        int id = ((SingleButtonCtrl) ctrl).getKeyId();
                        String s = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
                        if ("\u4e28".equals(s)) {
                            return AccessibilityText.getInstance().getMappedLabel("shu_cand2");
                        } else if ("\u4e3f".equals(s)) {
                            return AccessibilityText.getInstance().getMappedLabel("pie_cand2");
                        } else if ("\u4e36".equals(s)) {
                            return AccessibilityText.getInstance().getMappedLabel("dian_cand2");
                        } else if ("\u4e5b".equals(s)) {
                            return AccessibilityText.getInstance().getMappedLabel("gou_cand2");
                        } else if ("\u4e00".equals(s)) {
                            return AccessibilityText.getInstance().getMappedLabel("heng_cand2");
                        }
                    }
                }
            }
        }
        // Candidate-panel keys are looked up by the id from getColumnCount. Page up and down,
        // expand word and phrase, and hybrid keys are invalidated and, when not focused, read as
        // their label plus the onclickdisable string. A focused hybrid key is voiced by
        // resolveHybridText instead of its label.
        if (candPanel != null) {
            if (ctrl == null) {
                return "";
            }
            if (skinHost == null) {
                return "";
            }
            int id = ctrl.getColumnCount();
            String s = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
            if ("btn_expend_pageup".equals(s)) {
                invalidateItem(ctrl);
                if (!ctrl.isFocused()) {
                    return description + context2.getString(R.string.onclickdisable);
                }
            }
            if ("btn_expend_pagedown".equals(s)) {
                invalidateItem(ctrl);
                if (!ctrl.isFocused()) {
                    return description + context2.getString(R.string.onclickdisable);
                }
            }
            if (s != null && s.startsWith("s_expend_word")) {
                invalidateItem(ctrl);
                if (!ctrl.isFocused()) {
                    return description + context2.getString(R.string.onclickdisable);
                }
            }
            if (s != null && s.startsWith("s_expend_phrase")) {
                invalidateItem(ctrl);
                if (!ctrl.isFocused()) {
                    return description + context2.getString(R.string.onclickdisable);
                }
            }
            if ("btn_hybrid_input".equals(s)) {
                invalidateItem(ctrl);
                if (!ctrl.isFocused()) {
                    return description + context2.getString(R.string.onclickdisable);
                }
                return resolveHybridText(s);
            }
        }
        return description;
    }

    /**
     * Picks the hybrid key's text from the current temp mode. A null session or mode 3 gives null,
     * mode 2 gives the edit-variant label, and any other mode gives the plain label; any key other
     * than btn_hybrid_input gives null. page2 is refreshed from the theme loader on every call.
     */
    private String resolveHybridText(final String keyLabel) {
        final ImeSession session = skinHost.getViewConfig().getSession();
        page2 = skinHost.getThemeLoader().getCurrentPanel();
        if (session == null) {
            return null;
        } else if (session.getContext().GetInfoContext().mTempMode == 2) {
            if ("btn_hybrid_input".equals(keyLabel)) {
                return AccessibilityText.getInstance().getMappedLabel("btn_hybrid_input_edit");
            } else {
                return null;
            }
        } else if (session.getContext().GetInfoContext().mTempMode == 3) {
            return null;
        } else {
            if ("btn_hybrid_input".equals(keyLabel)) {
                return AccessibilityText.getInstance().getMappedLabel("btn_hybrid_input");
            } else {
                return null;
            }
        }
    }

    @Override
    public IQSCtrl findControlAt(float x, float y, boolean hitTest) {
        // Lookup state is reset first, so an old override or hovered control never carries into
        // this hit.
        overrideDescription = null;
        hoverActive = true;
        touchX = (int) x;
        touchY = (int) y;
        hoveredCtrl = null;
        // First step: the main candidate grid, tried only when both the vertical scroll view and
        // the candidate panel are known.
        if (scrollView != null && candPanel != null) {
            // check mainGroup first
            mainGroup = candPanel.getCandGrid();
            // Grid data is re-read on every lookup, so a rebuilt grid is picked up.
            if (mainGroup != null) {
                mainOffset = mainGroup.getPrevBounds();
                mainCtrls = mainGroup.getChildren();
            }

            if ((mainGroup != null) && mainOffset.containsPoint(touchX, touchY)) {
                // Translate into grid space and add the scroll: a touch at (150, 40) with grid
                // origin (100, 20) and scrollY 60 gives (50, 80).
                offsetX = (int) (touchX - mainOffset.x);
                offsetY = (int) (touchY - mainOffset.y);
                if (scrollView != null) {
                    offsetY += scrollView.getScrollY();
                }
                for (IQSCtrl ctrl : mainCtrls) {
                    if (ctrl.getBounds().containsPoint(offsetX, offsetY)) {
                        final String word = AccessibilityText.getInstance().getCtrlText(ctrl);
                        // The control's alternative label wins when present; otherwise its text is
                        // spoken through getBlindText with -1.
                        if (AccessibilityText.getInstance().getAltLabel(ctrl) == null) {
                            if (page2 == null) {
                                page2 = skinHost.getThemeLoader().getCurrentPanel();
                            }
                            overrideDescription = AccessibilityText.getInstance().getBlindText(word, -1);
                        } else {
                            overrideDescription = AccessibilityText.getInstance().getAltLabel(ctrl);
                        }
                        // With hoverActive false and the override set, getDescription returns
                        // exactly this text.
                        hoverActive = false;
                        return ctrl;
                    }
                }
            }
        }

        // Second step: top-level controls in list order; the first shown control containing the
        // raw point wins, so overlapping controls resolve to the earlier one.
        for (IQSCtrl ctrl : controls) {
            if (ctrl.isShown() && ctrl.getBounds().containsPoint(touchX, touchY)) {
                // In hit-test mode the match is returned without being recorded in hoveredCtrl.
                if (hitTest) {
                    if (ctrl instanceof IQSCtrl) {
                        return ctrl;
                    }
                    continue;
                }
                hoveredCtrl = ctrl;
                return hoveredCtrl;
            }
        }

        // Third step: the expand grid, translated by its cached origin plus the horizontal scroll.
        // For example, touch x 30 with origin x 10 and scrollX 200 gives grid x 220.
        if (horizontalScrollView != null && expandPanel != null && expandGroup != null) {
            expandOffsetX = (int) (touchX - expandOffset.x);
            expandOffsetY = (int) (touchY - expandOffset.y);
            if (horizontalScrollView != null) {
                expandOffsetX += horizontalScrollView.getScrollX();
            }
            for (IQSCtrl ctrl : expandCtrls) {
                if (ctrl.getBounds().containsPoint(expandOffsetX, expandOffsetY)) {
                    return ctrl;
                }
            }
        }
        // hoveredCtrl was cleared at entry and is only set right before an early return, so
        // reaching this line yields null.
        return hoveredCtrl;
    }

    /**
     * Handles hover events only while touch exploration is on; with it off it returns false,
     * leaving the event unhandled.
     */
    private final View.OnHoverListener hoverListener2 = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            if (!AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager3)) {
                return false;
            }

            // Hover moves below the threshold are consumed without a lookup, and lastPoint does
            // not move, so slow drift adds up until it crosses the threshold.
            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                PixelPoint pt = new PixelPoint((int)event.getX(), (int)event.getY());
                if (!isMovedBeyondThreshold(pt)) {
                    return true;
                }
            }

            // Runs the lookup without hit-test mode, which also updates overrideDescription and
            // hoverActive for getDescription.
            IQSCtrl ctrl = findControl(event.getX(), event.getY());
            // With nothing under the finger, setControls(null) leaves the list as it is and the
            // event is not consumed.
            if (ctrl == null) {
                setControls((IQSCtrl) null);
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    // Move and enter both record the point for the next threshold check and let
                    // handleTouchEvent try a simulated press first; the hovered item changes only
                    // if it declines.
                    lastPoint = new PixelPoint((int)event.getX(), (int)event.getY());
                    if (!handleTouchEvent(ctrl, event)) {
                        setHoveredItem(ctrl);
                    }
                    return true;
                case MotionEvent.ACTION_HOVER_ENTER:
                    lastPoint = new PixelPoint((int)event.getX(), (int)event.getY());
                    // Enter starts with no pressed control, so a fresh backspace press can begin.
                    pressedCtrl = null;
                    if (!handleTouchEvent(ctrl, event)) {
                        setHoveredItem(ctrl);
                    }
                    return true;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // An exit not consumed by a press makes this control pendingCtrl and sends a
                    // DOWN then UP pair at the exit position to the candidate view, acting as a
                    // tap on the last hovered spot.
                    if (!handleTouchEvent(ctrl, event)) {
                        setControls((IQSCtrl) null);
                        pendingCtrl = ctrl;
                        pressedCtrl = null;
                        if (skinHost != null) {
                            if (skinHost.getAnimator().getCandidateView() != null) {
                                MotionEvent e = MotionEvent.obtain(event);
                                e.setAction(MotionEvent.ACTION_DOWN);
                                skinHost.getAnimator().getCandidateView().dispatchTouchEvent(e);
                                MotionEvent eu = MotionEvent.obtain(event);
                                eu.setAction(MotionEvent.ACTION_UP);
                                skinHost.getAnimator().getCandidateView().dispatchTouchEvent(eu);
                                eu.recycle();
                            }
                        }
                    } else {
                        // A press released by handleTouchEvent clears pendingCtrl, so another
                        // plain exit is needed before the next press.
                        pendingCtrl = null;
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Control held down by a synthetic DOWN until an UP is sent.
     */
    IQSCtrl pressedCtrl = null;
    /**
     * Control under the last unconsumed hover exit; handleTouchEvent only acts while this is set.
     */
    IQSCtrl pendingCtrl = null;
    private final int touchSlop;
    /**
     * Point of the last accepted enter or move, used as the origin for the movement threshold;
     * while it is null, every move passes.
     */
    PixelPoint lastPoint = null;

    /**
     * Decides whether a hover event becomes a simulated press of the backspace key, and returns
     * true when it consumed the event.
     */
    private boolean handleTouchEvent(IQSCtrl ctrl, MotionEvent event) {
        // Fake touch event!
        if (ctrl == null || skinHost == null) {
            return false;
        }
        // Declines until the first plain exit has set pendingCtrl, so the very first hover never
        // presses.
        if (pendingCtrl == null) {
            // no involved controls
            return false;
        }
        if (pendingCtrl != null) {
            // The pending control must have no known label or be backspace; any other known key
            // stops the simulation.
            int id = pendingCtrl.getStateValue(1);
            String keyLabel = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
            // having known keylabel
            // AND (known keylabel is not backspace)
            if (keyLabel != null && !keyLabel.equals("\\key_backspace")) {
                return false;
            }
        }
        int id = ctrl.getStateValue(1);
        // The control under the finger needs a known label to continue.
        String keyLabel = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
        // having known keylabel
        if (keyLabel == null) {
            return false;
        }
        // Enter on backspace with nothing pressed sends DOWN and holds it; another enter while a
        // key is pressed is declined.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && keyLabel.equals("\\key_backspace")) {
            if (pressedCtrl == null) {
                MotionEvent e = MotionEvent.obtain(event);
                e.setAction(MotionEvent.ACTION_DOWN);
                skinHost.getAnimator().getCandidateView().dispatchTouchEvent(e);
                pressedCtrl = ctrl;
                e.recycle();
                return true;
            } else {
                return false;
            }
        } else if (pressedCtrl != null && event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            // Moving outside the pressed key's bounds sends UP and declines, so the hover moves on
            // to the new control.
            if (!pressedCtrl.getBounds().containsPoint((int) event.getX(), (int) event.getY())) {
                MotionEvent e = MotionEvent.obtain(event);
                e.setLocation((int) event.getX(), (int) event.getY());
                e.setAction(MotionEvent.ACTION_UP);
                skinHost.getAnimator().getCandidateView().dispatchTouchEvent(e);
                pressedCtrl = null;
                e.recycle();
                return false;
            }
        } else if (pressedCtrl != null && event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            // Exit while a key is pressed releases it with UP and consumes the event, which makes
            // the listener clear pendingCtrl.
            MotionEvent e = MotionEvent.obtain(event);
            e.setAction(MotionEvent.ACTION_UP);
            skinHost.getAnimator().getCandidateView().dispatchTouchEvent(e);
            pressedCtrl = null;
            e.recycle();
            return true;
        }
        return false;
    }

    private boolean isMovedBeyondThreshold(final PixelPoint newPt) {
        if (lastPoint == null) {
            return true;
        }
        // Squared distance is compared with touchSlop unsquared: moving from (0,0) to (30,0) gives
        // 900, which passes the 800 threshold at density 2.0.
        return ((newPt.x-lastPoint.x) * (newPt.x-lastPoint.x)) + ((newPt.y-lastPoint.y) * (newPt.y-lastPoint.y)) >= touchSlop;
    }

}
