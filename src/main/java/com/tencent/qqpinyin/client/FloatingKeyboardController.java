/*
 * Runs a floating, movable keyboard panel for the input method service. It sizes and places the
 * panel from per-orientation settings and makes the service window pass touches through. A
 * transparent drag popup over the panel routes each touch to the toolbar, the keyboard,
 * handwriting or a drag. show() toggles the mode; when it enables floating, a delayed handler
 * message and showRunnable lead to applyLayout, and hide() undoes the window flags, padding and
 * alpha. windowPos (the full panel) and dragPos (a one-fifth mini panel) are clamped by
 * clampPosition and saved to settings when the finger lifts. Much of the state is static and
 * shared by every instance.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.anim.KeyAnimEvent;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.tip.AutoDismissPopupWindow;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.CommonApiWrapper;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.WindowUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Needs a SkinComponents host and an ImeSkinController from its constructor. All popup references
 * and the active flags are static, so they belong to whichever instance last touched them. Most
 * methods assume host.getAnimator() and host.getThemeLoader().getCurrentPanel() return non-null
 * objects.
 */
public class FloatingKeyboardController {

    /**
     * Set only by dismissFullView(true), which is the pause path. The resize popup's dismiss
     * listener then skips savePosition once and clears the flag.
     */
    private static boolean skipOutsideDismiss;
    /**
     * Set by dismissPopup just before it dismisses the drag popup, so the popup's dismiss listener
     * skips its delayed refresh message. The listener clears it again each time it runs.
     */
    private static boolean suppressRecover;
    private static AutoDismissPopupWindow handwritePopup;
    private static PopupWindow dragPopup;
    /**
     * Lets hide, revealPanel, refreshIfResized and onPause act as if floating were on, even when
     * isFloatMode is false. onPause clears it at the end of its work.
     */
    public static boolean pendingShow;
    private boolean dragging = false;
    private static PopupWindow alphaPopup;
    private static PopupWindow fullPopup;
    /**
     * Set per orientation by applyLayout and both cleared by hide. isFloatingActive reports their
     * OR, which is what tells other code that the panel is actually laid out as floating.
     */
    private static boolean portraitActive;
    private static boolean landscapeActive;
    private float alphaValue = 0;
    /**
     * Kept in the 0..255 range. Every change is pushed to setRowCount/setMaxCount and, divided by
     * 255, to the translate layout's alpha. It is reset to 255 on hide.
     */
    private static int keyboardAlpha = 255;
    /**
     * Whole-view alpha of the input view, either 1 (resetAlpha) or 0 (zeroAlpha while the mini
     * panel is dragged). It is exposed through getAlpha.
     */
    private static float panelAlpha = 1f;
    private int panelWidth;
    private int panelHeight;
    /**
     * Location of the input view inside its window. layoutListener refreshes both values;
     * captureOrigin resets offsetY to 0 and takes offsetX only. clampPosition shifts all its
     * bounds by them.
     */
    int offsetX;
    int offsetY;
    /**
     * Static so isPinned can read it. It is set on a down in the bottom strip while the toolbar is
     * visible, and cleared on any up, on hide, on showFullView and by reset().
     */
    private static boolean stripPressed;
    /**
     * Panel height before the per-orientation height factor is applied. For portrait it is (base
     * height + 88) times the skin scale; for landscape it is the skin's landscape height.
     */
    private float keyboardHeightF;
    /**
     * Candidate view height minus the skin-scale bar, refreshed on each clampPosition call. A
     * third of it is the move slop for taps, and a tenth is the jitter threshold for drags.
     */
    private float toolbarHeight;
    private float alphaBarHeight;

    private static QQPYInputMethodService service;
    private SkinComponents host;
    private ImeSkinController platform;
    private KeyboardDragView dragView;
    private KeyboardResizeView resizeView;
    /**
     * While its animating flag is set, gestures move dragPos (the mini panel) through onDragTouch
     * instead of moving windowPos. applyLayout and cancelAnimation clear the flag.
     */
    private KeyPressAnimator slideAnimator = new KeyPressAnimator();
    /**
     * Top-left of the full floating panel in the coordinates used to place the popups. It is
     * clamped by clampPosition(false) and saved as the OneHand X/Y settings.
     */
    private IntPoint windowPos = new IntPoint(0, 0);
    /**
     * Top-left of the mini panel, which is drawn at a fifth of full size. It is clamped by
     * clampPosition(true) and saved as the OneHand icon X/Y settings.
     */
    private IntPoint dragPos = new IntPoint(0, 0);
    /**
     * Snapshot, taken at ACTION_DOWN, of whichever position is being dragged. Each move sets the
     * new position to this snapshot plus the raw finger delta, so errors do not add up between
     * moves.
     */
    private IntPoint downStartPos = new IntPoint(0, 0);
    private IntPoint touchDownPos = new IntPoint();
    /**
     * Factors for the default placement used when nothing is saved. The panel sits in from the
     * right and bottom edges by 10% and 15% of its own size.
     */
    private float edgeScaleX = 1.1f;
    private float edgeScaleY = 1.15f;
    private boolean touchEnabled = true;
    /**
     * Extra 0.75 factor applied to the alpha slider's heights in landscape.
     */
    private float landscapeBarScale = 0.75f;
    private boolean dragged = false;
    /**
     * Posted by hide once the window is restored. If floating became active again before it runs
     * (applyLayout ran in between), it does nothing rather than reapply the fullscreen layout.
     */
    private Runnable fullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFloatingActive()) {
                return;
            }
            service.updateFullscreenLayout(service.isFullscreenMode());
        }
    };
    /**
     * Posted by revealPanel and refreshIfResized, each of which removes any pending copy first, so
     * at most one applyLayout runs per frame. After the layout it resets the input view's gravity
     * and redraws the keyboard.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            applyLayout();
            host.getAnimator().getInputView().updateGravity(false);
            host.getAnimator().getKeyboardView().invalidate();
        }
    };
    private boolean hideOnDragPortrait;
    private boolean hideOnDragLandscape;
    private boolean gestureEnabled = true;
    private float minTop;
    /**
     * Registered by captureOrigin. It acts only when the input view's position in the window
     * really changed, which keeps its own relayout from looping. The re-clamp, padding and popup
     * update are posted so they run after the current layout pass.
     */
    View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int[] location = new int[2];
            host.getAnimator().getInputView().getLocationInWindow(location);
            if (location[0] != offsetX || location[1] != offsetY) {
                offsetX = location[0];
                offsetY = location[1];
                host.getAnimator().getInputView().post(new Runnable() {

                    @Override
                    public void run() {
                        clampPosition(false);
                        layoutPanel();
                        showPopup();
                    }
                });
            }
        }
    };
    private boolean animating = false;
    /**
     * Debounced through scheduleRefresh (200 ms on the candidate view). It shows or updates the
     * drag popup, then runs the layout step that matches the panel type. It stops early if the
     * panel type cannot be read or the resize popup is open.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showPopup();
            int sType;
            try {
                sType = host.getThemeLoader().getCurrentPanel().getKeyboardType();
            }
            catch (Exception e) {
                return;
            }
            if (isFullViewShowing()) {
                return;
            }
            if (sType == 34) {
                host.getAnimator().prepareLayout();
            }
            else if (sType == 30) {
                host.getAnimator().onLayoutChanged();
            }
        }
    };
    private boolean sliderTouched = false;
    /**
     * Snapshot of the candidate/keyboard panel. While the mini panel is dragged, the drag view
     * draws it at a fifth of its size. hide recycles it.
     */
    private Bitmap blurBitmap = null;
    private Thread blurThread = null;
    /**
     * Set from the blur thread and cleared by handler message 4 after the capture. While it is
     * set, startBlur refuses to start another capture.
     */
    private boolean blurBusy = false;
    private float screenWidthF;
    private int screenHeight;
    private int screenWidth;
    private float heightDelta;
    private boolean ignoreLayout = false;
    /**
     * Handler message codes used in this class: 1 schedules a refresh; 2 adds the current panel
     * back to the animator; 3 finishes enabling floating; 4 captures the blur bitmap; 6 places the
     * mini panel; 7 and 8 switch the animator's animation on or off.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: {
                    scheduleRefresh();
                    break;
                }

                case 2: {
                    host.getAnimator().addPanel(
                            host.getThemeLoader().getCurrentPanel());
                    break;
                }

                case 3:
                    ToolboardManager.dismissBoard();
                    host.getAnimator().finishLayout();
                    revealPanel();
                    break;

                case 4:
                    // Runs on the handler's thread, so the view capture happens there rather than
                    // on the blur thread. blurBusy is cleared only after the capture, which lets
                    // the next startBlur proceed.
                    captureBlur();
                    blurBusy = false;
                    break;

                case 6:
                    // Message 6 needs a loaded current panel. Otherwise it is dropped without
                    // persisting anything.
                    if (host == null || host.getThemeLoader() == null
                            || host.getThemeLoader().getCurrentPanel() == null) {
                        return;
                    }
                    // arg1 1 only refreshes the popup. Any other value may first snap dragPos.x to
                    // an edge (4 right, 3 left), then saves the icon position for the current
                    // orientation and resizes the drag popup to one fifth of the panel.
                    if (msg.arg1 == 1) {
                        updatePopup();
                        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
                            host.getAnimator().detachPanel(host.getThemeLoader().getCurrentPanel());
                        }
                    } else {
                        if (msg.arg1 == 4) {
                            // Puts the mini panel flush with the right edge. For example,
                            // screenWidth 1080 and panelWidth 800 give 1080 - 160 = 920.
                            dragPos.x = (int) (screenWidth - panelWidth * 0.2f);
                        } else if (msg.arg1 == 3) {
                            dragPos.x = 0;
                        }
                        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            SettingsManager.getInstance().setOneHandPortIconX(dragPos.x);
                            SettingsManager.getInstance().setOneHandPortIconY(dragPos.y);
                        } else {
                            SettingsManager.getInstance().setOneHandLandIconX(dragPos.x);
                            SettingsManager.getInstance().setOneHandLandIconY(dragPos.y);
                        }
                        SettingsManager.getInstance()
                                .resetKeyboardState();
                        if (dragPopup != null) {
                            // Unlike the other drag-popup updates here, this one adds the window
                            // offsets to both coordinates.
                            dragPopup.update(dragPos.x + offsetX, dragPos.y + offsetY,
                                    (int) (panelWidth * 0.2f),
                                    (int) (panelHeight * 0.2f));
                        }
                        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
                            host.getAnimator().finishLayout();
                        }
                    }
                    break;

                case 7:
                    // moveBy sends arg1 2 on each move, which turns animation off, and arg1 1 on
                    // release, which turns it on. Message 8, delayed 200 ms and restarted by every
                    // move, turns it back on once moves stop.
                    if (msg.arg1 == 1) {
                        host.getAnimator().setAnimated(true);
                    } else {
                        host.getAnimator().setAnimated(false);
                    }
                    break;

                case 8:
                    host.getAnimator().setAnimated(true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Long-press machinery for the toolbar strip. A Timer task posts to longPressHandler, which
     * opens the resize view. longPressScheduled tells cancelLongPress whether a timer is live.
     */
    protected Timer longPressTimer = null;
    protected TimerTask longPressTask = null;
    protected boolean longPressScheduled = false;
    protected Handler longPressHandler = null;
    /**
     * True only inside setDocked. While it is set, layoutPanel, showPopup and updatePopup treat a
     * zero animator state as the scaled 88-unit height.
     */
    private boolean dockedMode = false;
    private WindowManager mWM;

    /**
     * Content view of the drag popup. On each down it classifies the touch into one of four zones
     * (top, toolbar strip, bottom area, or outside), then routes the whole gesture by that zone.
     */
    class KeyboardDragView extends View {
        boolean touchOnPanel;
        boolean touchOnSide;
        boolean touchOnCandidate;
        boolean touchOnTop;
        boolean actionDown;
        /**
         * Private copies made with MotionEvent.obtain. The previous copy is recycled first, so
         * each field holds at most one copy.
         */
        private MotionEvent downEvent;
        private MotionEvent upEvent;
        boolean usingHandwrite = false;
        boolean movedBeyondSlop = false;
        private boolean directionLocked = false;
        private boolean swipeLocked = false;
        private SkinComponents host;

        public KeyboardDragView(Context context,
                                SkinComponents controller) {
            super(context);
            this.host = controller;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The action is masked so that a second finger's down or up is handled like the first
            // finger's.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (downEvent != null) {
                        downEvent.recycle();
                    }
                    downEvent = MotionEvent.obtain(event);
                    // A new gesture resets the slop and lock flags. actionDown stays false until
                    // routeTouch sees the down outside the mini state.
                    movedBeyondSlop = false;
                    actionDown = false;
                    directionLocked = false;
                    swipeLocked = false;
                    // The toolbar rectangle (the right sixth of the strip) is tested before the
                    // strip, which overlaps it, so it wins. touchOnCandidate is set there only
                    // while the toolbar is visible.
                    if (getToolbarRect().contains(event.getX(),
                            event.getY())) {
                        touchOnSide = false;
                        touchOnTop = false;
                        if (host.getAnimator().getToolbar().getVisibility() == View.VISIBLE) {
                            touchOnCandidate = true;
                            touchOnPanel = true;
                        } else {
                            touchOnCandidate = false;
                            touchOnPanel = true;
                        }
                    } else if (getTopRect().contains(event.getX(),
                            event.getY())) {
                        touchOnTop = true;
                        touchOnSide = false;
                        touchOnPanel = false;
                        touchOnCandidate = false;
                    }
                    // bottom strip
                    else if (getStripRect().contains(event.getX(),
                            event.getY())) {
                        touchOnTop = false;
                        touchOnSide = false;
                        touchOnPanel = true;
                        touchOnCandidate = false;
                        if (host.getAnimator().getToolbar().getVisibility() == View.VISIBLE) {
                            stripPressed = true;
                        }
                        // The candidate view is redrawn so it can show the pressed strip state
                        // that isPinned reports.
                        host.getAnimator().getCandidateView().invalidate();
                    } else if (getBottomRect().contains(event.getX(),
                            event.getY())) {
                        touchOnTop = false;
                        touchOnPanel = false;
                        touchOnSide = true;
                        touchOnCandidate = false;
                    } else {
                        touchOnTop = false;
                        touchOnPanel = false;
                        touchOnSide = false;
                        touchOnCandidate = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (upEvent != null) {
                        upEvent.recycle();
                    }
                    upEvent = MotionEvent.obtain(event);
                    stripPressed = false;
                    host.getAnimator().getCandidateView().invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The gesture counts as moved once either axis drifts at least a third of
                    // toolbarHeight from the down point. For example, toolbarHeight 120 gives a 40
                    // px threshold in each direction.
                    if ((event.getRawY() - downEvent.getRawY()) >= toolbarHeight / 3
                            || (event.getRawY() - downEvent.getRawY()) <= -toolbarHeight / 3) {
                        movedBeyondSlop = true;
                    }
                    if ((event.getRawX() - downEvent.getRawX()) >= toolbarHeight / 3
                            || (event.getRawX() - downEvent.getRawX()) <= -toolbarHeight / 3) {
                        movedBeyondSlop = true;
                    }
                    break;

                default:
                    break;
            }
            // Every event is routed after classification, and true is returned, so the popup
            // consumes all touches over the panel.
            routeTouch(this, event);
            return true;
        }

        private void routeTouch(View view, MotionEvent event) {
            int sType = host.getThemeLoader().getCurrentPanel().getKeyboardType();
            HandwriteTouchView hwView = host.getAnimator().getHandwriteView();
            // Handwriting routing applies only when keyboard handwriting is on and the panel type
            // is not 30, 34 or 12. While a stroke is in progress, the handwriting view gets the
            // raw event and nothing else runs.
            if (SettingsManager.getInstance().isKeyboardHandwriting() && sType != 30
                    && sType != 34 && sType != 12) {
                usingHandwrite = true;
                // an active handwriting stroke takes every event
                if (hwView != null && hwView.getHWState() != HWView.HWState.HW_IDLE) {
                    // A positive animator state is a band above the keyboard inside this view.
                    // Subtracting it turns the y value into the handwriting view's own
                    // coordinates.
                    if (host.getAnimator().getState() > 0) {
                        event.setLocation(event.getX(), event.getY()
                                - host.getAnimator().getState());
                    }
                    hwView.dispatchTouchEvent(event);
                    return;
                }
            } else {
                usingHandwrite = false;
            }
            routeGesture(view, event);
            // A tap in the toolbar zone logs a pingback, but only in portrait. The tap must stay
            // under 30 px between down and up and never pass the move slop.
            if (touchOnCandidate && event.getAction() == MotionEvent.ACTION_UP
                    && isTap(downEvent, upEvent) && !movedBeyondSlop
                    && host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b96");
            }

            // In the mini state (animating), a gesture that did not begin with a down seen here is
            // ignored. Its only effect is that a clean tap on release expands the panel.
            if (animating && !actionDown) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && isTap(downEvent, upEvent) && !movedBeyondSlop) {
                    expandPanel();
                    dragging = false;
                }
                return;
            }
            // Marks that this gesture's down passed the mini-state gate. A release of the same
            // gesture that is a tap while animating also expands.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                actionDown = true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP
                    && isTap(downEvent, upEvent) && animating) {
                expandPanel();
                dragging = false;
            }
            if (touchOnTop) {
                host.getAnimator().getOverlayView().dispatchTouchEvent(event);
            } else if (touchOnPanel) {
                // Once a vertical move has locked the gesture into a drag, the keyboard and
                // handwriting view get no more events. routeGesture has already sent them a
                // cancel.
                if (!directionLocked) {
                    if (usingHandwrite) {
                        if (host.getAnimator().getState() > 0) {
                            event.setLocation(event.getX(), event.getY()
                                    - host.getAnimator().getState());
                        }
                        if (hwView != null) {
                            hwView.dispatchTouchEvent(event);
                        }
                    } else {
                        dispatchToPanel(event);
                    }
                }
            } else if (touchOnSide) {
                // For type 30, the bottom area goes to the mode indicator while it is active or
                // when the finger is inside it. Otherwise the event goes to the panel view through
                // dispatchToApp.
                if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
                    HwModeIndicator hwBar = host.getAnimator().getModeIndicator();
                    if ((hwBar != null && hwBar.getHWState() == HWView.HWState.HW_ACTIVE)
                            || UiUtils.isPointInView(hwBar,
                            event.getRawX(), event.getRawY())) {
                        if (host.getAnimator().getState() > 0) {
                            event.setLocation(event.getX(), event.getY()
                                    - host.getAnimator().getState());
                        }
                        hwBar.dispatchTouchEvent(event);
                    } else {
                        dispatchToApp(event);
                    }
                } else {
                    if (usingHandwrite) {
                        if (host.getAnimator().getState() > 0) {
                            event.setLocation(event.getX(), event.getY()
                                    + toolbarHeight - host.getAnimator().getState());
                        } else {
                            event.setLocation(event.getX(), event.getY()
                                    + toolbarHeight);
                        }
                        if (hwView != null) {
                            hwView.dispatchTouchEvent(event);
                        }
                    } else {
                        dispatchToApp(event);
                    }
                }
            }
        }

        /**
         * Runs before the zone dispatch. With the toolbar hidden, the first move past the slop
         * locks the gesture as a horizontal swipe (kept by the keyboard) or a vertical drag
         * (handed to onGestureTouch). With the toolbar visible, touches in the panel zones feed
         * the drag directly.
         */
        private void routeGesture(View view, MotionEvent event) {
            if (touchOnPanel) {
                if (host.getAnimator().getToolbar().getVisibility() != View.VISIBLE
                        && event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (downEvent != null && movedBeyondSlop) {
                        float xDiff = downEvent.getX() - event.getX();
                        float yDiff = downEvent.getY() - event.getY();
                        if (!directionLocked && !swipeLocked && gestureEnabled) {
                            // The axis with the larger travel decides the lock. For example, xDiff
                            // -50 and yDiff 10 give a swipe, and the lock holds until the next
                            // down.
                            if (Math.abs(xDiff) > Math.abs(yDiff)) {
                                swipeLocked = true;
                            } else {
                                directionLocked = true;
                                if (touchOnPanel) {
                                    // cancel the press already delivered to the keyboard
                                    MotionEvent cancelEvent = MotionEvent
                                            .obtain(event);
                                    // A copy of the current event, turned into ACTION_CANCEL, ends
                                    // the press the keyboard or handwriting view has already
                                    // received, so no key fires once the gesture becomes a drag.
                                    cancelEvent.setLocation(0, 0);
                                    cancelEvent
                                            .setAction(MotionEvent.ACTION_CANCEL);
                                    if (usingHandwrite) {
                                        HandwriteTouchView hwView = host
                                                .getAnimator().getHandwriteView();
                                        if (hwView != null) {
                                            hwView.dispatchTouchEvent(cancelEvent);
                                        }
                                    } else {
                                        host.getAnimator().getCandidateView()
                                                .dispatchTouchEvent(cancelEvent);
                                    }
                                }
                            }
                        }
                        if (directionLocked) {
                            onGestureTouch(view, event);
                        }
                    }
                    // After a toolbar-hidden gesture ends, message 2 adds the current panel back
                    // to the animator 50 ms later.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessageDelayed(msg, 50);
                    }
                } else if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
                    HwModeIndicator hwBar = host.getAnimator()
                            .getModeIndicator();
                    if (hwBar != null
                            && hwBar.getHWState() == HWView.HWState.HW_IDLE) {
                        onGestureTouch(view, event);
                    }
                } else {
                    onGestureTouch(view, event);
                }
            } else if (touchOnSide) {
                // Bottom-area touches lose toolbarHeight in y here. routeTouch adds it back before
                // handing them to the handwriting view.
                event.setLocation(event.getX(), event.getY()
                        - toolbarHeight);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawHighlight(canvas);
        }

        /**
         * Draws the captured panel snapshot at one fifth of its size, and only while the mini
         * panel is being dragged.
         */
        private void drawHighlight(Canvas canvas) {
            if (dragging) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(0.2f, 0.2f);
                if (blurBitmap != null) {
                    canvas.drawBitmap(blurBitmap, scaleMatrix, paint);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
            // Measures to the panel plus the skin-scale bar plus any animator state band above it.
            int barH = (int) SkinManager.getInstance().getSkinScale();
            setMeasuredDimension(panelWidth, panelHeight + barH + host.getAnimator().getState());
        }

        /**
         * Strip directly under the bar, as tall as the toolbar. When a state band exists, the band
         * replaces the bar padding. For example, state 0, bar 6 and toolbarHeight 120 give 6..126.
         */
        private RectF getStripRect() {
            int barH = (int) SkinManager.getInstance().getSkinScale();
            int stateOffset = host.getAnimator().getState();
            int stripPaddingY = stateOffset > 0 ? 0 : barH;
            RectF stripRect = new RectF();
            stripRect.left = 0;
            stripRect.right = panelWidth + 0;
            stripRect.top = stateOffset + stripPaddingY;
            stripRect.bottom =
                    stripRect.top + toolbarHeight;
            return stripRect;
        }

        /**
         * Band above the keyboard; it is empty when the animator state is 0.
         */
        private RectF getTopRect() {
            int offset = host.getAnimator().getState();
            RectF topRect = new RectF();
            topRect.left = 0;
            topRect.right = panelWidth + 0;
            topRect.top = 0;
            topRect.bottom = offset + 0;
            return topRect;
        }

        /**
         * Right sixth of the strip; for example, panelWidth 600 puts its left edge at 500. Its
         * bottom is stateOffset + toolbarHeight, without the bar padding that the strip adds.
         */
        private RectF getToolbarRect() {
            int barH = (int) SkinManager.getInstance().getSkinScale();
            int stateOffset = host.getAnimator().getState();
            int stripPaddingY = stateOffset > 0 ? 0 : barH;
            RectF toolbarRect = new RectF();
            toolbarRect.left = panelWidth * 5.0f / 6.0f;
            toolbarRect.right = panelWidth + 0;
            toolbarRect.top = stripPaddingY
                    + stateOffset;
            toolbarRect.bottom = stateOffset
                    + toolbarHeight;
            return toolbarRect;
        }

        /**
         * Everything below the strip, down to stripTop + panelHeight.
         */
        private RectF getBottomRect() {
            int barH = (int) SkinManager.getInstance().getSkinScale();
            int stateOffset = host.getAnimator().getState();
            int stripPaddingY = stateOffset > 0 ? 0 : barH;
            RectF bottomRect = new RectF();
            bottomRect.left = 0;
            bottomRect.right = panelWidth + 0;
            int stripTop = stateOffset + stripPaddingY;
            bottomRect.top = stripTop + toolbarHeight;
            bottomRect.bottom = stripTop + panelHeight;
            return bottomRect;
        }
    }

    /**
     * Edge labels for the resize view. This class only assigns outside, which it sets on the
     * resize view when that popup closes.
     */
    enum SnapEdge {
        top, bottom, left, right, outside, kv, leftop, rightop, leftbottom, rightbottom
    }

    public FloatingKeyboardController(SkinComponents controller,
                                      ImeSkinController skin) {
        host = controller;
        // service is static, so each new controller replaces the service reference seen by every
        // instance.
        service = host.getInputController().getInputService();
        platform = skin;

        slideAnimator.setCallback(host);

        mWM = (WindowManager) service
                .getSystemService(QQPYInputMethodService.WINDOW_SERVICE);

        // The starting alpha comes from the saved setting only if floating is enabled for the
        // current orientation; otherwise it is fully opaque. For example, a saved 0.9 gives 229.
        keyboardAlpha = (int) (isFloatingEnabled() ? 255 * SettingsManager
                .getInstance().getOneHandAlpha() : 255);
    }

    public static boolean isFloatingEnabled() {
        // Floating needs an application context whose configuration reports the hardware keyboard
        // as hidden. Any other hardKeyboardHidden value, a missing context or a missing
        // configuration gives false; otherwise the answer is the setting for the current
        // orientation.
        Context ctx = AppContext.getAppContext();
        if (ctx == null || ctx.getResources() == null || ctx.getResources().getConfiguration() == null) {
            return false;
        }
        int hardKeyboardHidden = ctx.getResources().getConfiguration().hardKeyboardHidden;
        int orientation = ctx.getResources().getConfiguration().orientation;
        if (hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
            return false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return SettingsManager.getInstance().isOneHandPortOpen();
        } else {
            return SettingsManager.getInstance().isOneHandLandOpen();
        }
    }

    // ---- Activation ----

    public void show() {
        // Works as a toggle. If floating is on for the current orientation, it turns the setting
        // off and calls hide. Otherwise it turns the setting on and, 40 ms later, message 3
        // dismisses any tool board, finishes the animator layout and calls revealPanel, which
        // posts showRunnable and so applyLayout.
        handler.removeMessages(7);
        host.getAnimator().onRefresh();
        host.getAnimator().setAnimated(true);

        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
                && host.getAnimator().isPanelActive()) {
            host.getAnimator().onLayoutChanged();
        }
        // Tip 7 is marked shown on the first activation only, so the data store is committed once.
        if (!SettingsManager.getInstance().isTipShowed(7)) {
            SettingsManager.getInstance().setTipShown(7, true);
            SettingsManager.getInstance().hasPendingWrites(16);
        }
        boolean portraitEnabled = SettingsManager.getInstance().isOneHandPortOpen();
        boolean landscapeEnabled = SettingsManager.getInstance().isOneHandLandOpen();
        int currentOrientation = host.getContext().getResources().getConfiguration().orientation;
        // The ternary picks the portrait or landscape setting, so each orientation toggles on its
        // own.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT ? portraitEnabled
                : landscapeEnabled) {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                SettingsManager.getInstance().setOneHandPortOpen(false);
            } else {
                SettingsManager.getInstance().setOneHandLandOpen(false);
            }
            // Cached bitmaps are cleared before hide, so the docked keyboard redraws at full size.
            host.getComponentRegistry().getBitmapCache().clear();
            hide();
        } else {
            DisplayModeHelper.resetDisplayMode();
            host.getAnimator().setHintText(false, (CharSequence) "");
            host.getAnimator().getInputView()
                    .setBackgroundDrawable(null);
            // The input view is made invisible until applyLayout's resetAlpha restores it, which
            // hides the jump to the floating position.
            setViewAlpha(host.getAnimator().getInputView(), 0);
            InputController.getInstance(null).dismissTimedTips(true);
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                SettingsManager.getInstance().setOneHandPortOpen(true);
            } else {
                SettingsManager.getInstance().setOneHandLandOpen(true);
            }
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessageDelayed(msg, 40);
        }
        SettingsManager.getInstance().resetKeyboardState();
        host.getAnimator().showToolbar();
    }

    // Keeps this device's landscape editor from switching to fullscreen while floating.
    private void applyHuaweiImeFix() {
        boolean isHuaweiP8MAX = "HUAWEI P8max"
                .equals(DeviceProfile.Holder.get(service).getModel());
        // Applies only to one device model in landscape, and only when the editor has not already
        // asked for no fullscreen. The label marks the flag as added here, so clearHuaweiImeFix
        // undoes only its own change.
        if (isHuaweiP8MAX && service.getCurrentInputEditorInfo() != null
                && host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && (service.getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) == 0) {
            EditorInfo editorInfo = service.getCurrentInputEditorInfo();
            editorInfo.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | editorInfo.imeOptions;
            service.getCurrentInputEditorInfo().label = "huawei_fix";
        }
    }

    private void clearHuaweiImeFix() {
        boolean isHuaweiP8MAX = "HUAWEI P8max"
                .equals(DeviceProfile.Holder.get(service).getModel());
        if (isHuaweiP8MAX && service.getCurrentInputEditorInfo() != null
                && host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && (service.getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0
                && "huawei_fix".equals(service.getCurrentInputEditorInfo().label)) {
            EditorInfo editorInfo = service.getCurrentInputEditorInfo();
            // XOR clears the bit, because the condition above has checked that it is set.
            editorInfo.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN ^ editorInfo.imeOptions;
            service.getCurrentInputEditorInfo().label = null;
        }
    }

    private void setViewAlpha(View v, float alpha) {
        if (v == null) {
            return;
        }
        v.setAlpha(alpha);
    }

    public void hide() {
        // Does nothing unless floating is on, still active, or pendingShow is set.
        if (!isFloatMode() && !pendingShow) {
            return;
        }
        // The layout listener and any pending showRunnable are removed first, so no late callback
        // puts the panel back into floating layout.
        host.getAnimator().getInputView().removeOnLayoutChangeListener(layoutListener);
        host.getAnimator().getInputView().removeCallbacks(showRunnable);

        // The active flags are cleared before updateFullscreenMode and before fullscreenRunnable
        // runs, so both see a docked keyboard.
        portraitActive = false;
        landscapeActive = false;
        host.getAnimator().getInputView().clearAnimation();
        stripPressed = false;
        dismissPopup();
        clearHuaweiImeFix();

        host.getInputController().getInputService().updateFullscreenMode();
        resetAlpha();

        keyboardAlpha = 255;
        host.getAnimator().setRowCount(keyboardAlpha);
        host.getAnimator().setMaxCount(keyboardAlpha);
        TranslateManager.getInstance().getLayout()
                .setAlpha(keyboardAlpha / 255f);

        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        InputController.getInstance(null).dismissKeyboardTip(true);
        host.getInputController()
                .getInputService()
                .onConfigurationChanged(service.getResources().getConfiguration());
        SkinPanelBase currentPanel = host.getThemeLoader()
                .getCurrentPanel();
        if (currentPanel != null) {
            platform.clearKeyboardCache(currentPanel);
            host.getMessageHandler().handleCallback(6004, null, null);
        }
        WindowManager.LayoutParams wndParams = service.getWindow().getWindow().getAttributes();
        // The service window is reset to full size at the origin and made touchable again; the -1
        // values are MATCH_PARENT. While floating, applyLayout had set FLAG_NOT_TOUCHABLE on it.
        wndParams.width = -1;
        wndParams.height = -1;
        wndParams.x = 0;
        wndParams.y = 0;
        wndParams.flags = wndParams.flags
                & (~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        service.getWindow().getWindow().setAttributes(wndParams);
        host.getAnimator().getInputView().removeCallbacks(fullscreenRunnable);
        host.getAnimator().getInputView().post(fullscreenRunnable);
        // screenHeight excludes the window's top offset, the same as in applyLayout.
        screenWidth = host.getInputController().getDisplayWidth();
        screenHeight = host.getInputController().getDisplayHeight() - host.getInputController().getWindowTop();
        int panelMargin;
        int panelStart;
        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Docked portrait width comes from the adjust-width setting, rounded to the nearest
            // pixel; for example, 1080 × 0.9 + 0.5 = 972.5 gives 972. The right margin is what
            // remains: 1080 - left - 972.
            panelWidth = (int) (screenWidth
                    * SettingsManager.getInstance().getAdjustWidthResize() + 0.5f);
            panelStart = SettingsManager.getInstance().getAdjustLeft();
            panelMargin = screenWidth - panelStart - panelWidth;
        } else {
            panelWidth = screenWidth;
            panelStart = 0;
            panelMargin = 0;
        }
        host.getAnimator().getInputView().applySidePadding(panelStart, panelMargin);
        host.getAnimator().getInputView()
                .setKeyboardBackgroundDrawable(host.getClientAdapter().background);
        ToolboardManager.clearBoardCache();
        host.getExpressionPanel().sendRefreshBroadcast();
        HandwriteTouchView hwView = platform.getComponents().getAnimator().getHandwriteView();
        // Handwriting strokes drawn at the floating size are cleared so they do not carry over to
        // the docked layout.
        if (SettingsManager.getInstance().isKeyboardHandwriting() && hwView != null) {
            hwView.clearAndReset();
        }
        host.getAnimator().getToolbar().refreshToolbar(true);
        host.getAnimator().getToolbar().refreshItem(10);
        animating = false;
    }

    public void dimKeyboard() {
        // 229 is 0.9 × 255 truncated. The same 0.9 is saved, so the next applyLayout gives the
        // same value.
        keyboardAlpha = 229;
        SettingsManager.getInstance().setOneHandAlpha(0.9f);
        host.getAnimator().setRowCount(keyboardAlpha);
        host.getAnimator().setMaxCount(keyboardAlpha);
        TranslateManager.getInstance().getLayout()
                .setAlpha(keyboardAlpha / 255f);
    }

    public void revealPanel() {
        if (!isFloatMode() && !pendingShow) {
            return;
        }
        // Clears the background and, if the panel is not already floating, hides the input view.
        // The actual layout is posted as showRunnable so it runs after the current frame.
        host.getAnimator().getInputView().setBackgroundDrawable(null);
        if (!isFloatingActive()) {
            setViewAlpha(host.getAnimator().getInputView(), 0);
        }
        host.getAnimator().getInputView().removeCallbacks(showRunnable);
        host.getAnimator().getInputView().post(showRunnable);
    }

    public void showAlphaPopup() {
        // The slider is shown only while the input view is visible. It replaces the drag popup,
        // which dismissPopup removes first.
        if (!host.getInputController().isInputViewShown()) {
            return;
        }
        dismissPopup();
        AlphaSliderView slider = new AlphaSliderView(service, host);
        alphaPopup = new PopupWindow(slider);
        alphaPopup.setWidth(panelWidth);
        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Slider height is 54 dp scaled by the height factor, and by 0.75 more in landscape.
            // For example, 54 dp at density 3 is 162 px, which at factor 0.8 gives 129.6, stored
            // as 129.
            alphaBarHeight = CommonApiWrapper.dpToPx(service, 54)
                    * SettingsManager.getInstance().getOneHandPortHeight();
        } else {
            alphaBarHeight = CommonApiWrapper.dpToPx(service, 54)
                    * SettingsManager.getInstance().getOneHandLandHeight()
                    * landscapeBarScale;
        }
        alphaPopup.setHeight((int) alphaBarHeight);
        alphaPopup.setFocusable(true);
        alphaPopup.setOutsideTouchable(true);
        alphaPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        alphaPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Placed at the panel's left edge, starting 2 px above the panel's bottom so the two
        // overlap slightly.
        WindowUtil.showPopupSafely(alphaPopup, host.getAnimator().getPanelView(),
                Gravity.LEFT | Gravity.TOP, windowPos.x, (int) (windowPos.y
                        + panelHeight - 2));
        alphaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The slider's constructor sets alphaValue to 0, so 0 here means the slider was
                // never touched and the saved alpha is kept.
                if (alphaValue != 0) {
                    SettingsManager.getInstance().setOneHandAlpha(alphaValue);
                    // Any alpha that rounds to 0.9 counts as the default. For example, 0.87 gives
                    // round(8.7) = 9, which is true, while 0.84 gives 8, which is false.
                    if (Math.round(alphaValue * 10) == 9) {
                        SettingsManager.getInstance().setOneHandAlphaDefault(true);
                    } else {
                        SettingsManager.getInstance().setOneHandAlphaDefault(false);
                    }
                }
                // After the slider closes, the drag popup is rebuilt through a delayed refresh,
                // unless the animator reports an active touch.
                if (FloatingKeyboardController.isFloatingEnabled() && !host.getAnimator().isTouchActive()) {
                    scheduleRefresh();
                }
                if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
                        && host.getAnimator().isPanelActive()
                        && !host.getAnimator().isTouchActive()) {
                    host.getAnimator().prepareLayout();
                } else if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30
                        && !host.getAnimator().isPanelActive()) {
                    host.getAnimator().finishLayout();
                    host.getAnimator().detachPanel(host.getThemeLoader().getCurrentPanel());
                }
                if (sliderTouched) {
                    sliderTouched = false;
                }
            }
        });
    }

    public void refreshIfResized() {
        if (!isFloatMode() && !pendingShow) {
            return;
        }
        Rect outRect1 = new Rect();
        host.getAnimator().getPanelView()
                .getWindowVisibleDisplayFrame(outRect1);
        // The layout is rerun only when the visible frame's height differs from the screenHeight
        // captured at the last layout, or when the panel is type 30.
        if (screenHeight != outRect1.height() || host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
            host.getAnimator().getInputView().removeCallbacks(showRunnable);
            host.getAnimator().getInputView().post(showRunnable);
        }
    }

    private void hideIme() {
        // Only while floating is active does this switch the service's fullscreen layout off.
        if (!isFloatingActive()) {
            return;
        }
        service.updateFullscreenLayout(false);
    }

    private void captureOrigin() {
        // offsetY is reset to 0 and only the x position is taken from the window location. The
        // listener is removed before it is added so it is never registered twice.
        offsetX = 0;
        offsetY = 0;
        int[] testloc = new int[2];
        host.getAnimator().getInputView().getLocationInWindow(testloc);
        offsetX = testloc[0];
        host.getAnimator()
                .getInputView()
                .removeOnLayoutChangeListener(layoutListener);
        host.getAnimator()
                .getInputView()
                .addOnLayoutChangeListener(layoutListener);
    }

    public static float getAlpha() {
        return panelAlpha;
    }

    private void applyLayout() {
        // Main floating layout. It reads size and position from settings, makes the service window
        // pass touches through, pads the input view to place the keyboard, and marks the
        // orientation active. It requires a loaded skin and current panel.
        if (dragView != null) {
            dragView.invalidate();
        }
        captureOrigin();

        // Alpha is reapplied from the saved setting each time floating is laid out; for example,
        // 0.6 gives 153.
        keyboardAlpha = (int) (SettingsManager.getInstance()
                .getOneHandAlpha() * 255);
        host.getAnimator().setRowCount(keyboardAlpha);
        host.getAnimator().setMaxCount(keyboardAlpha);
        TranslateManager.getInstance().getLayout()
                .setAlpha(keyboardAlpha / 255f);

        applyHuaweiImeFix();

        host.getInputController().getInputService().updateFullscreenMode();
        dragging = false;
        int offsetBottom = host.getInputController().getWindowTop();
        screenWidth = host.getInputController().getDisplayWidth();
        screenHeight = host.getInputController().getDisplayHeight() - offsetBottom;
        int defaultX;
        int defaultY;
        int dockX;
        int dockY;
        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitActive = true;
            landscapeActive = false;

            // For example, base height 300 and scale 2 give 776. With height factor 0.8, 776 × 0.8
            // + 0.5 = 621.3, so panelHeight is 621.
            keyboardHeightF = (host.getSkinMetrics().getBaseHeight() + 88)
                    * host.getSkinMetrics().getScale();
            screenWidthF = screenWidth;

            panelWidth = (int) (screenWidthF
                    * SettingsManager.getInstance().getOneHandPortWidth() + 0.5f);
            panelHeight = (int) (keyboardHeightF
                    * SettingsManager.getInstance().getOneHandPortHeight() + 0.5f);
            defaultX = SettingsManager.getInstance().getOneHandPortIconX();
            defaultY = SettingsManager.getInstance().getOneHandPortIconY();
            dockX = SettingsManager.getInstance().getOneHandPortX();
            dockY = SettingsManager.getInstance().getOneHandPortY();
        } else {
            host.getMessageHandler().handleCallback(6004, null, null);
            portraitActive = false;
            landscapeActive = true;
            keyboardHeightF = host.getSkinMetrics().getLandscapeHeight();
            screenWidthF = screenWidth;
            panelWidth = (int) (screenWidthF
                    * SettingsManager.getInstance().getOneHandLandWidth() + 0.5f);
            panelHeight = (int) (keyboardHeightF
                    * SettingsManager.getInstance().getOneHandLandHeight() + 0.5f);
            defaultX = SettingsManager.getInstance().getOneHandLandIconX();
            defaultY = SettingsManager.getInstance().getOneHandLandIconY();
            dockX = SettingsManager.getInstance().getOneHandLandX();
            dockY = SettingsManager.getInstance().getOneHandLandY();
        }
        // The keyboard is resized before the positions are computed, because the clamping below
        // uses panelWidth and panelHeight.
        platform.resizeKeyboard(panelWidth, panelHeight);
        host.getInputController().getInputService().setExtractViewShown(false);

        // minTop must be current before clampPosition, since it is the upper bound for
        // windowPos.y.
        updateMinTop();

        // negative stored positions mean nothing was saved yet
        if (dockX < 0) {
            windowPos.x = (int) (screenWidthF - panelWidth * edgeScaleX);
            windowPos.y = (int) (screenHeight - panelHeight * edgeScaleY);
        } else {
            windowPos.x = dockX;
            windowPos.y = dockY;
        }

        if (defaultX < 0) {
            // The mini panel's default uses the same margins at one fifth the width; for example,
            // 700 × 0.2 × 1.1 = 154 gives x 926.
            dragPos.x = (int) (screenWidthF - (panelWidth * 0.2f)
                    * edgeScaleX);
            dragPos.y = (int) (screenHeight - panelHeight
                    * edgeScaleY);
        } else {
            dragPos.x = defaultX;
            dragPos.y = defaultY;
        }
        WindowManager.LayoutParams wrapper = service.getWindow()
                .getWindow().getAttributes();
        // The service window stays full size but becomes untouchable, so touches reach the app
        // below. The drag popup, a separate window, receives the touches meant for the keyboard.
        wrapper.width = -1;
        wrapper.height = -1;
        wrapper.x = 0;
        wrapper.y = 0;
        wrapper.flags = wrapper.flags
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        service.getWindow().getWindow().setAttributes(wrapper);
        // Removes any fullscreenRunnable left by an earlier hide, which would otherwise restore
        // the fullscreen layout after this one.
        host.getAnimator().getInputView().removeCallbacks(fullscreenRunnable);
        hideIme();
        host.getAnimator().getInputView().setBackgroundDrawable(null);
        // The position is clamped before layoutPanel, because the padding is computed from
        // windowPos.
        clampPosition(false);
        layoutPanel();
        resetAlpha();
        host.getAnimator().getInputView().clearAnimation();
        slideAnimator.animating = false;
        host.getAnimator().setAnimated(true);

        // When input is active, the drag popup is shown by the delayed refresh rather than at
        // once, after the padding has been laid out.
        if (ImeSkinController.inputActive) {
            scheduleRefresh();
        }
        setIgnoreLayout(true);
        host.getAnimator().getToolbar().refreshToolbar(true);
        host.getAnimator().getToolbar().refreshItem(10);
        ToolboardManager.clearBoardCache();
        host.getExpressionPanel().sendRefreshBroadcast();
        ToolbarViewNew.setEventSyncFalg(false);
        animating = false;
    }

    public void updateMinTop() {
        // The panel may not rise above the bottom of the composing bar.
        FloatRect composeArea = host.getKeyboardState().getControl().getBounds();
        // For example, a composing bar at y 0 with height 80 gives minTop 80.
        minTop = composeArea.y + composeArea.height;
    }

    /**
     * Floating is on for this orientation, or the panel is still floating while it is being
     * turned off.
     */
    private static boolean isFloatMode() {
        return isFloatingEnabled() || isFloatingActive();
    }

    /**
     * Places the keyboard inside the full-size input view by padding it. The left and top padding
     * bring it to windowPos, and the right padding takes up the rest of the view's width. For
     * example, windowPos (100, 900), bar 6, state 0 and no offsets give padding 100 and 894.
     */
    private void layoutPanel() {
        int topOffset = (int) (SkinManager.getInstance().getSkinScale());
        int stateOffset = host.getAnimator().getState();
        if (stateOffset == 0 && dockedMode) {
            stateOffset = (int) (ImeSkinController.scaleHeight * 88);
        }
        // When a state band exists, it replaces the bar, so the two are never subtracted together.
        if (stateOffset > 0) {
            topOffset = 0;
        }
        int padLeft = windowPos.x - this.offsetX;
        int padTop = windowPos.y - topOffset - stateOffset - this.offsetY;
        host.getAnimator().getInputView()
                .applyPadding(padLeft, padTop,
                        host.getAnimator().getInputView().getWidth()
                                - (panelWidth + padLeft), 0);
        PanelManager manager = host.getThemeLoader();
        if (manager == null) {
            return;
        }
        SkinPanelBase panel = manager.getCurrentPanel();
        if (panel == null) {
            return;
        }
        // A type 30 panel is detached here unless the mini-panel slide is running.
        if (panel.getKeyboardType() == 30
                && !slideAnimator.animating) {
            host.getAnimator().detachPanel(panel);
        }
        host.getAnimator().showToolbar();
    }

    public void expandFromMini() {
        // Acts only in the mini state: it expands the panel and queues a refresh to rebuild the
        // drag popup.
        if (slideAnimator.animating) {
            expandPanel();
            dragging = false;
            Message msg1 = new Message();
            msg1.what = 1;
            handler.sendMessage(msg1);
        }
    }

    private void resetAlpha() {
        panelAlpha = 1.0f;
        setViewAlpha(host.getAnimator().getInputView(), panelAlpha);
        host.getAnimator().getInputView().invalidate();
    }

    private void zeroAlpha() {
        panelAlpha = 0f;
        setViewAlpha(host.getAnimator().getInputView(), panelAlpha);
    }

    public void expandPanel() {
        animating = false;
        resetAlpha();
        // Leaves the mini state and makes the view opaque before the slide starts.
        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
                && host.getAnimator().isPanelActive()
                && !host.getAnimator().isTouchActive()) {
            host.getAnimator().prepareLayout();
        }
        // the mini panel is drawn at a fifth of the full size
        if (dragPos.x + panelWidth * 0.2f / 2 >= screenWidth / 2) {
            slideAnimator.animateExpandRight(host.getAnimator().getInputView(),
                    handler, (screenWidth - windowPos.x - panelWidth) * 0.2f, dragPos.y - windowPos.y * 0.2f);
        } else {
            slideAnimator.animateExpandLeft(host.getAnimator().getInputView(),
                    handler, -windowPos.x * 0.2f, dragPos.y - windowPos.y * 0.2f);
        }
    }

    public void shrinkPanel() {
        // A fresh snapshot is forced because delay is true. animating makes routeTouch accept only
        // a tap, which expands the panel.
        startBlur(true);
        animating = true;
        if (dragPos.x + panelWidth * 0.2f / 2 >= screenWidth / 2) {
            slideAnimator.animateShrinkRight(host.getAnimator().getInputView(),
                    handler, (screenWidth - windowPos.x - panelWidth) * 0.2f, dragPos.y - windowPos.y * 0.2f);
        } else {
            slideAnimator.animateShrinkLeft(host.getAnimator().getInputView(),
                    handler, -windowPos.x * 0.2f, dragPos.y - windowPos.y * 0.2f);
        }
    }

    public void requestRefresh() {
        if (!isFloatingActive()) {
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    // --- Window Layout ---

    public void setCenter(int centerX, int centerY) {
        // For example, center (540, 1200) with a 700×600 panel gives (190, 900) before clamping.
        // The clamped result is saved for the current orientation, unlike setPosition.
        windowPos.x = centerX - panelWidth / 2;
        windowPos.y = centerY - panelHeight / 2;
        clampPosition(false);
        layoutPanel();
        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SettingsManager.getInstance().setOneHandPortX(windowPos.x);
            SettingsManager.getInstance().setOneHandPortY(windowPos.y);
        } else {
            SettingsManager.getInstance().setOneHandLandX(windowPos.x);
            SettingsManager.getInstance().setOneHandLandY(windowPos.y);
        }
        SettingsManager.getInstance().resetKeyboardState();
    }

    public void setPosition(int x, int y) {
        // Moves and redraws the panel without persisting the position.
        windowPos.x = x;
        windowPos.y = y;
        clampPosition(false);
        layoutPanel();
        showPopup();
    }

    public int getCenterX() {
        return windowPos.x + panelWidth / 2;
    }

    public void scheduleRefresh() {
        // Removing the pending copy before posting again collapses rapid calls into one refresh,
        // run 200 ms after the last call.
        host.getAnimator().getCandidateView().removeCallbacks(refreshRunnable);
        host.getAnimator().getCandidateView().postDelayed(refreshRunnable, 200);
    }

    private void showPopup() {
        // Shows the drag popup only while floating is active, no resize popup is open, the input
        // view is shown and a candidate view exists.
        if (!isFloatingActive()) {
            return;
        }
        if (isFullViewShowing()) {
            return;
        }
        if (!host.getInputController().isInputViewShown()
                || host.getAnimator().getCandidateView() == null) {
            return;
        }
        if (dragPopup == null) {
            int offset = host.getAnimator().getState();
            if (dockedMode && offset == 0) {
                offset = (int) (ImeSkinController.scaleHeight * 88);
            }
            int topOffset = (int) (SkinManager.getInstance().getSkinScale());
            dragView = new KeyboardDragView(service, host);
            dragPopup = new PopupWindow(service);
            dragPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            UiUtils.setPopupWindowLayoutType(dragPopup, 1999);
            dragPopup.setFocusable(false);
            dragPopup.setClippingEnabled(false);
            dragPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // When the panel reaches past the screen bottom, the popup height is cut to the
            // visible part. For example, screenHeight 1800, panelHeight 600 and y 1300 give a
            // height of 500 plus the bar and state band.
            if (windowPos.y >= screenHeight - panelHeight) {
                dragPopup.setHeight(screenHeight - windowPos.y + topOffset
                        + offset);
            } else {
                dragPopup.setHeight(panelHeight + topOffset + offset);
            }
            dragPopup.setWidth(panelWidth);
            dragPopup.setContentView(dragView);
            // Clears both references so the next showPopup builds a new popup, and restores input
            // view alpha. Only on SDK below 11, and only when the dismiss did not come from
            // dismissPopup, does it queue a refresh 80 ms later.
            dragPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (Build.VERSION.SDK_INT < 11 && !suppressRecover) {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        handler.sendMessageDelayed(msg1, 80);
                    }
                    suppressRecover = false;
                    setViewAlpha(host.getAnimator().getInputView(), 1);
                    dragView = null;
                    dragPopup = null;
                }
            });
            // The popup is shown only when the candidate view is attached to a window, since it
            // needs a window token to anchor to.
            if (host.getAnimator().getCandidateView() != null
                    && host.getAnimator().getCandidateView().getWindowToken() != null) {
                WindowUtil.showPopupSafely(dragPopup, host.getAnimator().getCandidateView(),
                        Gravity.LEFT | Gravity.TOP, windowPos.x, windowPos.y
                                - topOffset - offset);
            }
        } else {
            updatePopup();
            if (dragView != null) {
                dragView.invalidate();
            }
        }
        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30
                && !host.getAnimator().isPanelActive()) {
            host.getAnimator().detachPanel(host.getThemeLoader().getCurrentPanel());
        }
        // The keyboard tip is posted on the drag view, so it appears after the popup's view is
        // handled.
        dragView.post(new Runnable() {

            @Override
            public void run() {
                InputController.getInstance(null).showKeyboardTip(host);
            }
        });
    }

    public static void dismissPopup() {
        // suppressRecover is set before dismiss, because the dismiss listener reads it.
        if (dragPopup != null && dragPopup.isShowing()) {
            suppressRecover = true;
            dragPopup.dismiss();
            dragPopup = null;
        }
    }

    public static void dismissAlphaPopup() {
        if (alphaPopup != null && alphaPopup.isShowing()) {
            alphaPopup.dismiss();
            alphaPopup = null;
        }
    }

    public static boolean isPopupShowing() {
        if (dragPopup != null) {
            return dragPopup.isShowing();
        } else {
            return false;
        }
    }

    public void onConfigChanged() {
        // Configuration changes make the view opaque again only while a drag view exists, then
        // relayout and refresh the popup.
        if (dragView != null) {
            resetAlpha();
        }
        host.getAnimator().getInputView().updateGravity(false);
        layoutPanel();
        scheduleRefresh();
        animating = false;
    }

    public void onSizeChanged() {
        if (!isFloatMode()) {
            return;
        }
        // After a height change, the top edge moves so the panel's bottom stays where it was. The
        // first call, with height 0, only records the height.
        float height1 = panelHeight;
        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardHeightF = (host.getSkinMetrics().getBaseHeight() + 88)
                    * host.getSkinMetrics().getScale();
            panelHeight = (int) (keyboardHeightF
                    * SettingsManager.getInstance().getOneHandPortHeight() + 0.5f);
        } else {
            keyboardHeightF = host.getSkinMetrics().getLandscapeHeight();
            panelHeight = (int) (keyboardHeightF
                    * SettingsManager.getInstance().getOneHandLandHeight() + 0.5f);
        }
        if (height1 == 0) {
            return;
        }
        heightDelta = panelHeight - height1;
        if (heightDelta == 0) {
            return;
        }
        // For example, a height going from 600 to 660 gives a delta of 60, so y 1000 becomes 940.
        // At or above minTop the top edge stays and the panel grows downward.
        if (windowPos.y > minTop) {
            windowPos.y = (int) (windowPos.y - heightDelta);
        }

        clampPosition(false);
        layoutPanel();
        if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SettingsManager.getInstance().setOneHandPortY(windowPos.y);
        } else {
            SettingsManager.getInstance().setOneHandLandY(windowPos.y);
        }
        SettingsManager.getInstance().resetKeyboardState();
        updatePopup();
    }

    public void dismissOnModeChange(int oldMode, int oldSubMode, int newMode,
                                    int newSubMode) {
        // Both popups are dismissed when the old or new mode is 30 or 34; the sub modes are not
        // used.
        if (oldMode == 30) {
            dismissPopup();
            dismissAlphaPopup();
        } else if (oldMode == 34) {
            dismissPopup();
            dismissAlphaPopup();
        } else if (newMode == 30) {
            dismissPopup();
            dismissAlphaPopup();
        } else if (newMode == 34) {
            dismissPopup();
            dismissAlphaPopup();
        }
    }

    private void updatePopup() {
        // Three cases: a showing popup is moved and resized, a missing one is built by showPopup,
        // and an existing hidden one is shown again if the candidate view is attached.
        if (dragPopup != null && dragPopup.isShowing()) {
            int topOffset = (int) (SkinManager.getInstance().getSkinScale());
            int offset = host.getAnimator().getState();
            if (dockedMode && offset == 0) {
                offset = (int) (ImeSkinController.scaleHeight * 88);
            }
            if (offset > 0) {
                topOffset = 0;
            }
            if (dragView != null) {
                dragView.requestLayout();
            }
            // This rewrites windowPos.y so the panel does not start below screenHeight -
            // panelHeight - 1. For example, 1800 - 600 - 1 = 1199.
            if (windowPos.y >= screenHeight - panelHeight) {
                windowPos.y = screenHeight - panelHeight - 1;
            }
            dragPopup.update(windowPos.x, windowPos.y - topOffset - offset,
                    panelWidth, panelHeight + topOffset + offset);
        } else if (dragPopup == null) {
            showPopup();
        } else {
            if (host.getAnimator().getCandidateView() == null
                    || host.getAnimator().getCandidateView().getWindowToken() == null) {
                return;
            }
            int offset = host.getAnimator().getState();
            int topOffset = (int) (SkinManager.getInstance().getSkinScale());
            if (offset > 0) {
                topOffset = 0;
            }
            dragPopup.showAtLocation(host.getAnimator().getCandidateView(),
                    Gravity.LEFT | Gravity.TOP, windowPos.x, windowPos.y
                            - topOffset - offset);
        }
    }

    public static boolean isPinned() {
        // The strip press counts only while floating is enabled for the current orientation.
        return isFloatingEnabled() && stripPressed;
    }

    /**
     * Drops a strip press that no touch-up ended, so the next input does not start pinned.
     */
    public static void reset() {
        stripPressed = false;
    }

    public static int getAlphaValue() {
        return keyboardAlpha;
    }

    public static void resetAlphaValue() {
        keyboardAlpha = 255;
    }

    public static void dismissHandwritePopup() {
        if (handwritePopup != null && handwritePopup.isShowing()) {
            handwritePopup.dismiss();
            handwritePopup = null;
        }
    }

    public synchronized void captureBlur() {
        // Synchronized, and run from handler message 4. It captures nothing unless the candidate
        // view and panel view are both shown and attached. Otherwise the previous bitmap is kept.
        if (!host.getAnimator().getCandidateView().isShown()) {
            return;
        }
        if (host.getAnimator().getCandidateView().getWindowToken() == null) {
            return;
        }
        if (!host.getAnimator().getPanelView().isShown()) {
            return;
        }
        if (host.getAnimator().getPanelView().getWindowToken() == null) {
            return;
        }

        View view = host.getAnimator().getInputView()
                .findViewById(R.id.candkeyboradpanel);
        blurBitmap = captureView(view);
    }

    private void startBlur(boolean delay) {
        // Returns while a capture is pending. When delay is false, an existing usable bitmap is
        // kept. The thread only marks busy and posts message 4 at 250 ms, so the capture happens
        // on the handler's thread after the invalidated views have redrawn.
        if (blurThread != null && blurBusy) {
            return;
        }
        if (!delay) {
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                return;
            }
        }
        host.getAnimator().getCandidateView().invalidate();
        host.getAnimator().getPanelView().invalidate();

        blurThread = new Thread(new Runnable() {

            @Override
            public void run() {
                blurBusy = true;
                Message msg1 = new Message();
                msg1.what = 4;
                handler.sendMessageDelayed(msg1, 250);
            }
        });
        blurThread.setName("blurThread");
        blurThread.start();
    }

    public static Bitmap captureView(View v) {
        // Draws the view into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap
        // throws if the view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.draw(c);
        return bitmap;
    }

    private void dispatchToApp(MotionEvent event) {
        // Moves the event from screen coordinates into the panel view's local coordinates. For
        // example, raw (300, 1500) with the panel at (0, 1200) gives (300, 300). Only a down also
        // posts a key animation event, with y measured from minTop.
        MotionEvent outerEvent = MotionEvent.obtain(event);
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int[] innerLocation = new int[2];
        host.getAnimator().getPanelView()
                .getLocationOnScreen(innerLocation);
        outerEvent.setLocation(rawX - innerLocation[0], rawY
                - innerLocation[1]);
        outerEvent.setAction(event.getAction());
        host.getAnimator().getPanelView()
                .dispatchTouchEvent(outerEvent);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new KeyAnimEvent(rawX, rawY - minTop));
        }
    }

    private void dispatchToPanel(MotionEvent event) {
        // Same screen-to-local conversion as dispatchToApp, but into the candidate view and
        // without the animation event.
        MotionEvent outerEvent = MotionEvent.obtain(event);
        outerEvent.setAction(event.getAction());
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int[] innerLocation = new int[2];
        host.getAnimator().getCandidateView()
                .getLocationOnScreen(innerLocation);
        outerEvent.setLocation(rawX - innerLocation[0], rawY
                - innerLocation[1]);
        host.getAnimator().getCandidateView().dispatchTouchEvent(outerEvent);
    }

    public static boolean isFloatingActive() {
        return portraitActive || landscapeActive;
    }

    public boolean isTap(MotionEvent downEvent, MotionEvent upEvent) {
        // A press counts as a tap when it moves less than 30 px (squared distance under 900). For
        // example, 20,20 gives 800, a tap; 25,20 gives 1025, not a tap.
        if (downEvent == null || upEvent == null) {
            return false;
        }
        int deltaX = (int) upEvent.getX() - (int) downEvent.getX();
        int deltaY = (int) upEvent.getY() - (int) downEvent.getY();
        return (deltaX * deltaX + deltaY * deltaY < 900);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * The full panel's screen rectangle, without the bar or the state band above it.
     */
    public RectF getBounds() {
        RectF rect = new RectF();
        rect.left = windowPos.x;
        rect.right = windowPos.x + panelWidth;
        rect.top = windowPos.y;
        rect.bottom = windowPos.y + panelHeight;
        return rect;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * Content of the alpha popup: a track across 70% of the panel width whose thumb maps 0.2..1.0
     * alpha. Dragging it changes keyboard alpha live, and the popup's dismiss listener saves the
     * result.
     */
    class AlphaSliderView extends View {
        private float barTop = CommonApiWrapper.dpToPx(service, 26);
        private float barHeight = CommonApiWrapper.dpToPx(service, 1.5f);
        private float barWidth = panelWidth * 0.7f;
        private float textSize = CommonApiWrapper.sp2px(service, 18);
        private float label20X = CommonApiWrapper.dpToPx(service, 24);
        private float label100X = CommonApiWrapper.dpToPx(service, 28);
        private float thumbOffset = CommonApiWrapper.dpToPx(service, 5);
        private SkinComponents host;
        private float thumbX;
        private HomeKeyWatcher homeKeyWatcher;

        private void updateSizes() {
            float widthScale;
            float heightScale;
            // Landscape doubles the width factor and scales the height by 0.75. The smaller of the
            // two factors scales the text.
            if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthScale = SettingsManager.getInstance().getOneHandPortWidth();
                heightScale = SettingsManager.getInstance().getOneHandPortHeight();
            } else {
                widthScale = SettingsManager.getInstance().getOneHandLandWidth() * 2;
                heightScale = SettingsManager.getInstance().getOneHandLandHeight()
                        * landscapeBarScale;
            }
            barTop = CommonApiWrapper.dpToPx(service, 26) * heightScale;
            barHeight = CommonApiWrapper.dpToPx(service, 1.5f) * heightScale;
            textSize = CommonApiWrapper.sp2px(service, 18)
                    * (heightScale > widthScale ? widthScale : heightScale);
            label20X = CommonApiWrapper.dpToPx(service, 24) * widthScale;
            label100X = CommonApiWrapper.dpToPx(service, 28) * widthScale;
            barWidth = panelWidth * 0.7f;
            thumbOffset = CommonApiWrapper.dpToPx(service, 5)
                    * heightScale;
        }

        private void drawSlider(Canvas canvas) {
            Paint barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);
            // The fill runs from a white at the top to light grey at the bottom over
            // alphaBarHeight, and night mode tints it.
            Shader barShader = new LinearGradient(0, 0, 0,
                    alphaBarHeight, NightModeFilter.tintColor(0xF2FFFFFF), NightModeFilter.tintColor(0xF2E5E8EC),
                    Shader.TileMode.CLAMP);
            barPaint.setShader(barShader);
            Rect bgRect = new Rect(0, 0, panelWidth, (int) alphaBarHeight);
            canvas.drawRect(bgRect, barPaint);

            Paint lineTop = new Paint();
            lineTop.setAntiAlias(true);
            lineTop.setColor(NightModeFilter.tintColor(0xFFC4C8CD));
            lineTop.setStyle(Paint.Style.FILL);
            // Grey track, centered but shifted left by thumbOffset. For example, panelWidth 1000,
            // barWidth 700 and thumbOffset 15 give 135..835. The blue part below covers the same
            // start up to thumbX.
            Rect topRect = new Rect(
                    (int) (panelWidth / 2 - barWidth / 2f - thumbOffset),
                    (int) barTop,
                    (int) (panelWidth / 2 + barWidth / 2f - thumbOffset),
                    (int) (barTop + barHeight));
            canvas.drawRect(topRect, lineTop);
            Paint lineBottom = new Paint();
            lineBottom.setAntiAlias(true);
            lineBottom.setColor(NightModeFilter.tintColor(0xFF3399FF));
            lineBottom.setStyle(Paint.Style.FILL);
            Rect bottomRect = new Rect(
                    (int) (panelWidth / 2 - barWidth / 2f - thumbOffset),
                    (int) barTop,
                    (int) (panelWidth / 2 - barWidth / 2f + thumbX - thumbOffset),
                    (int) (barTop + barHeight));
            canvas.drawRect(bottomRect, lineBottom);
        }

        private void drawLabels(Canvas canvas) {
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(NightModeFilter.tintColor(0xFFB2B8BF));
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
            // The y value centers the text line on the track, using the font's top and bottom
            // metrics.
            canvas.drawText("20%", label20X, barTop + barHeight
                    / 2f + fontTotalHeight / 2 - fontMetrics.bottom, textPaint);
            canvas.drawText("100%", panelWidth - label100X, barTop
                    + barHeight / 2f + fontTotalHeight / 2 - fontMetrics.bottom, textPaint);
        }

        private void drawThumb(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(NightModeFilter.getColorFilter());
            // The thumb image is decoded and scaled on every draw. It is scaled by the smaller of
            // the width and height ratios; for example, portrait factors 0.6 and 0.9 give 0.8 and
            // 1.2, so 0.8.
            Bitmap source = BitmapFactory.decodeResource(
                    service.getResources(), R.drawable.onehand_alpha_button);
            Matrix matrix = new Matrix();
            float widthScale;
            float heightScale;
            if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthScale = SettingsManager.getInstance().getOneHandPortWidth() / 0.75f;
                heightScale = SettingsManager.getInstance().getOneHandPortHeight() / 0.75f;
            } else {
                widthScale = SettingsManager.getInstance().getOneHandLandWidth() / 0.5f;
                heightScale = SettingsManager.getInstance().getOneHandLandHeight() / 0.75f;
            }
            if (widthScale > heightScale) {
                widthScale = heightScale;
            }
            matrix.postScale(widthScale, widthScale);
            Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            // keep the thumb inside the bar
            float adjThumbX =
                    thumbX >= scaled.getWidth() / 3 ? thumbX < barWidth
                            - scaled.getWidth() / 3 ? thumbX : barWidth
                            - scaled.getWidth() / 3 : scaled.getWidth() / 3;
            canvas.drawBitmap(scaled, panelWidth/2-barWidth/2f-thumbOffset+adjThumbX-scaled.getWidth()/2, barTop+barHeight/2f-scaled.getHeight()/2, paint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawSlider(canvas);
            drawLabels(canvas);
            drawThumb(canvas);
            // The border is drawn last, so it stays on top of the track and the thumb.
            drawBorder(canvas);
        }

        private void drawBorder(Canvas canvas) {
            Paint framePaint = new Paint();
            framePaint.setStrokeWidth(1);
            framePaint.setColor(NightModeFilter.tintColor((!BoardSwitches.isDefaultSkinActive() ? 0x26000000 : 0xFFBFC5D1)));
            framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(0, 0, 0,
                    alphaBarHeight - 0.5f, framePaint);
            canvas.drawLine(0, alphaBarHeight - 0.5f, panelWidth
                    - 0.5f, alphaBarHeight - 0.5f, framePaint);
            canvas.drawLine(panelWidth - 0.5f, 0, panelWidth
                    - 0.5f, alphaBarHeight - 0.5f, framePaint);
            canvas.drawLine(0, 0, panelWidth - 0.5f, 0, framePaint);
        }

        public AlphaSliderView(Context context, SkinComponents controller) {
            super(context);
            this.host = controller;
            updateSizes();
            // alphaValue is set to 0 to mark the slider as untouched. The popup's dismiss listener
            // then skips saving.
            alphaValue = 0;

            // alpha 0.2..1.0 maps onto the bar width
            thumbX =
                    (SettingsManager.getInstance().getOneHandAlpha() - 0.2f) / 0.8f
                            * barWidth;

            // Pressing or long-pressing the Home key closes the slider and stops the watcher.
            homeKeyWatcher = new HomeKeyWatcher(service);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    dismissAlphaPopup();
                    homeKeyWatcher.stopWatch();
                }

                @Override
                public void onHomeLongPressed() {
                    dismissAlphaPopup();
                    homeKeyWatcher.stopWatch();
                }
            });
            homeKeyWatcher.startWatch();
        }

        private void updateThumb(MotionEvent event) {
            // The finger's x is mapped onto the track and held within 0..barWidth. For example,
            // panelWidth 1000 and barWidth 700 give a track from 150 to 850. x 500 gives thumbX
            // 350, alpha 0.6 and keyboardAlpha 153.
            if (event.getX() <= panelWidth / 2 + barWidth / 2f) {
                thumbX =
                        event.getX() > panelWidth / 2 - barWidth / 2f ? event
                                .getX()
                                - (panelWidth / 2 - barWidth / 2f)
                                : 0;
            } else {
                thumbX = barWidth;
            }
            alphaValue = thumbX / barWidth * 0.8f + 0.2f;
            keyboardAlpha = (int) (alphaValue * 255);
            host.getAnimator().setRowCount(keyboardAlpha);
            host.getAnimator().setMaxCount(keyboardAlpha);
            TranslateManager.getInstance().getLayout().setAlpha(keyboardAlpha / 255f);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateThumb(event);
                    sliderTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    updateThumb(event);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    // Reached because the popup is outside-touchable, so a tap elsewhere closes
                    // it.
                    alphaPopup.dismiss();
                    break;

                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
            setMeasuredDimension(panelWidth, (int) alphaBarHeight);
        }

    }

    public IntPoint getWindowPosition() {
        // Returns a copy, so callers cannot move the panel through it. It is (0,0) when floating
        // is not enabled for the current orientation.
        if (isFloatingEnabled()) {
            return new IntPoint(windowPos.x, windowPos.y);
        }
        return new IntPoint(0, 0);
    }

    protected void setWindowPos(int x, int y) {
        windowPos.x = x;
        windowPos.y = y;
    }

    public void onPause() {
        // Every popup is dismissed first. dismissFullView(true) marks the resize popup so its
        // dismiss listener does not save a position.
        dismissFullView(true);
        dismissPopup();
        dismissAlphaPopup();
        dismissHandwritePopup();
        if (!isFloatMode() && !pendingShow) {
            return;
        }
        // If floating was turned off but the panel is still active or pending, it is torn down. If
        // it is still enabled with the hardware keyboard hidden, the layout is rerun.
        if (!isFloatingEnabled()) {
            if (isFloatingActive() || pendingShow) {
                hide();
            }
        } else {
            int hardKeyboardHidden = service.getResources()
                    .getConfiguration().hardKeyboardHidden;
            if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                revealPanel();
            }
        }
        pendingShow = false;
    }

    private void resetWindow() {
        // Restores a docked window: full size, touchable again, no padding, fully opaque. Unlike
        // hide, it does not touch settings or the toolbar.
        WindowManager.LayoutParams wrapper = service.getWindow()
                .getWindow().getAttributes();
        wrapper.width = -1;
        wrapper.height = -1;
        wrapper.x = 0;
        wrapper.y = 0;
        wrapper.flags = wrapper.flags
                & (~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        service.getWindow().getWindow().setAttributes(wrapper);
        host.getAnimator().getInputView().clearAnimation();
        resetAlpha();
        host.getAnimator().setRowCount(255);
        host.getAnimator().setMaxCount(255);
        host.getAnimator().getInputView()
                .setPadding(0, 0, 0, 0);
        animating = false;
    }

    public void onResume() {
        dismissFullView(false);
        dismissPopup();
        dismissAlphaPopup();
        // Only when the hardware keyboard is reported exposed is the floating window state dropped
        // on resume.
        if (service.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            resetWindow();
        }
    }

    public void setDocked(boolean b) {
        // dockedMode is true only for these two calls, so the substituted band height affects just
        // this relayout.
        dockedMode = b;
        updatePopup();
        layoutPanel();
        dockedMode = false;
    }

    public void cancelAnimation() {
        // Stops any slide and re-enables the animator. Removing pending message 7 keeps a queued
        // disable from undoing this.
        host.getAnimator().getInputView().clearAnimation();
        handler.removeMessages(7);
        slideAnimator.animating = false;
        host.getAnimator().setAnimated(true);
    }

    public void setGestureEnabled(boolean b) {
        gestureEnabled = b;
    }

    private void moveDrag(int deltaX, int deltaY, MotionEvent event) {
        // Same jitter filter as moveBy, against dragPos. The first move that passes it starts the
        // drag, hides the full view and redraws the drag view so it shows the snapshot.
        int dx = downStartPos.x + deltaX - dragPos.x;
        int dy = (downStartPos.y - deltaY) - dragPos.y;
        if (((dx <= 0 ? -dx : dx) + (dy <= 0 ? -dy : dy)) < toolbarHeight / 10) {
            return;
        }

        if (!dragging) {
            dragging = true;
            zeroAlpha();
            if (dragView != null) {
                dragView.invalidate();
            }
        }

        dragPos.x = downStartPos.x + deltaX;
        dragPos.y = downStartPos.y + deltaY;
        clampPosition(true);
        if (dragPopup != null) {
            // The popup shrinks to one fifth of the panel plus bar. For example, a 700×600 panel
            // with bar 6 gives 140 × 121.
            dragPopup.update(dragPos.x, dragPos.y,
                    (int) (panelWidth * 0.2f),
                    (int) ((panelHeight + (int) SkinManager.getInstance().getSkinScale()) * 0.2f));
        }
    }

    public void setIgnoreLayout(boolean b) {
        ignoreLayout = b;
    }

    public void onGestureTouch(View v, MotionEvent event) {
        // Drag gestures are dropped while the symbol board or a tool board is showing, or while
        // the resize view has turned touch off. In the mini state they move dragPos instead.
        if (host.getAnimator().isSymbolShowing()) {
            return;
        }
        if (ToolboardManager.isAnyBoardShowing()) {
            return;
        }
        if (!touchEnabled) {
            return;
        }
        if (slideAnimator.animating) {
            onDragTouch(v, event);
            return;
        }
        dispatchDragEvent(v, event);
    }

    /**
     * Moves the full panel by the raw finger delta and saves the position on UP. The resize view
     * calls this directly, since it turns touchEnabled off while it shows.
     */
    public void dispatchDragEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isFullViewShowing()
                        && host.getAnimator().getToolbar().getVisibility() == View.VISIBLE
                        && !slideAnimator.animating) {
                    int barH = (int) SkinManager.getInstance()
                            .getSkinScale();
                    int offset = host.getAnimator().getState();
                    // Strip hit area from the top of the view, including the bar; for example,
                    // state 0, toolbarHeight 120 and bar 6 give 0..126. A long press there opens
                    // the resize view.
                    RectF stripRect = new RectF(0, 0 + offset, panelWidth,
                            toolbarHeight + barH + offset);
                    // long press on the toolbar strip opens the resize view
                    if (stripRect.contains(event.getX(), event.getY())) {
                        ensureHandler();
                        createHideTask();
                        startLongPress();
                    }
                }
                touchDownPos.x = (int) event.getRawX();
                touchDownPos.y = (int) event.getRawY();
                // The drag's starting point: raw finger position and current window position. The
                // hide-on-drag settings are read once per gesture.
                downStartPos.copyFrom(windowPos);
                dragged = false;
                hideOnDragPortrait = SettingsManager.getInstance()
                        .isHideOnDragPortrait();
                hideOnDragLandscape = SettingsManager.getInstance()
                        .isHideOnDragLandscape();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                ignoreLayout = false;
                cancelLongPress();
                // The release applies a final move, then saves the clamped position for the
                // current orientation. Message 2 re-adds the panel 50 ms later.
                moveBy((int) event.getRawX() - touchDownPos.x,
                        (int) event.getRawY() - touchDownPos.y, event);
                downStartPos.copyFrom(windowPos);
                int orientation = host.getContext().getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SettingsManager.getInstance().setOneHandPortX(
                            windowPos.x);
                    SettingsManager.getInstance().setOneHandPortY(
                            windowPos.y);
                } else {
                    SettingsManager.getInstance().setOneHandLandX(
                            windowPos.x);
                    SettingsManager.getInstance().setOneHandLandY(
                            windowPos.y);
                }
                GameBoardView.positionAuto = true;
                SettingsManager.getInstance().resetKeyboardState();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessageDelayed(msg, 50);
                // Only a gesture that actually moved the panel logs a pingback, with a different
                // code per orientation.
                if (dragged) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        PingbackLogger
                                .getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b97");
                    } else {
                        PingbackLogger
                                .getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b435");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move also resumes the animator and hides the toolbar tip.
                moveBy((int) event.getRawX() - touchDownPos.x,
                        (int) event.getRawY() - touchDownPos.y, event);
                host.getAnimator().onResume();
                host.getAnimator().getToolbar().hideTip();
                break;

            default:
                break;
        }
    }

    private void moveBy(int deltaX, int deltaY, MotionEvent event) {

        // Moving stops as soon as floating is disabled for the orientation, for example after the
        // show() call below.
        if (!FloatingKeyboardController.isFloatingEnabled()) {
            return;
        }
        // Avoid jitter.
        int dx = downStartPos.x + deltaX - windowPos.x;
        int dy = (downStartPos.y - deltaY) - windowPos.y;

        if ((dx <= 0 ? -dx : dx) + (dy <= 0 ? -dy : dy) < toolbarHeight / 10) {
            return;
        }
        // Animation is turned off at once for each move and turned on again 200 ms after moves
        // stop. On release it is turned on at once, after the pending message 7 is dropped.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Message msg4 = new Message();
            msg4.what = 7;
            msg4.arg1 = 2;
            handler.sendMessage(msg4);
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 200);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.removeMessages(7);
            Message msg4 = new Message();
            msg4.what = 7;
            msg4.arg1 = 1;
            handler.sendMessage(msg4);
        }

        // Any real movement cancels the pending long press, so a drag never opens the resize view.
        cancelLongPress();

        // The new position is the snapshot plus the raw delta, then clamped.
        windowPos.x = downStartPos.x + deltaX;
        windowPos.y = downStartPos.y + deltaY;
        clampPosition(false);

        if (dragPopup != null && dragPopup.isShowing()) {
            updatePopup();
        }
        layoutPanel();

        dragged = true;

        int ori = host.getContext().getResources().getConfiguration().orientation;
        boolean hideOnDrag = ori == Configuration.ORIENTATION_PORTRAIT ? hideOnDragPortrait
                : hideOnDragLandscape;
        // dragging below the screen bottom docks the keyboard again
        if (downStartPos.y + deltaY + panelHeight >= screenHeight + toolbarHeight
                && hideOnDrag && isFloatingEnabled()) {
            if (isFullViewShowing()) {
                return;
            }
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                PingbackLogger
                        .getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b409");
            } else {
                PingbackLogger
                        .getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b434");
            }
            show();
        }
    }

    private void clampPosition(boolean forDragHandle) {
        // toolbarHeight is refreshed here on every clamp.
        try {
            int topOffset = (int) (SkinManager.getInstance().getSkinScale());
            toolbarHeight = host.getAnimator().getCandidateView().getHeight()
                    - topOffset;
        } catch (Exception e) {
            // keep the previous toolbar height
        }

        if (forDragHandle) {
            // The mini panel stays inside the screen, shifted by the window offsets, and below
            // minTop.
            if (dragPos.x < 0 + offsetX)
                dragPos.x = 0 + offsetX;
            if (dragPos.x > (screenWidth - panelWidth * 0.2f) + offsetX)
                dragPos.x = (int) (screenWidth - panelWidth * 0.2f)
                        + offsetX;
            if (dragPos.y < minTop + offsetY)
                dragPos.y = (int) minTop + offsetY;
            if (dragPos.y > screenHeight - panelHeight * 0.2f + offsetY) {
                dragPos.y = (int) (screenHeight - panelHeight * 0.2f)
                        + offsetY;
            }
        } else {
            if (windowPos.x < 0 + offsetX)
                windowPos.x = 0 + offsetX;
            // For example, screenWidth 1080, panelWidth 700 and offsetX 0 allow x from 0 to 380.
            if (windowPos.x > screenWidth - panelWidth + offsetX)
                windowPos.x = screenWidth - panelWidth + offsetX;
            if (windowPos.y < minTop + offsetY)
                windowPos.y = (int) minTop + offsetY;
            int barH = (int) (SkinManager.getInstance().getSkinScale());
            // When the bar is taller than minTop, it becomes the top limit instead.
            if (barH > minTop && windowPos.y <= barH + offsetY) {
                windowPos.y = barH + offsetY;
            }
            // The panel may start one pixel lower than a fully visible position.
            if (windowPos.y > screenHeight - panelHeight + 1 + offsetY) {
                windowPos.y = screenHeight - panelHeight + 1 + offsetY;
            }
        }
    }

    public float getVisibleHeight() {
        // Returns how much of the panel is above the screen bottom. For example, screenHeight
        // 1800, panelHeight 600 and y 1300 give 500; y at 1800 or more gives 0.
        if (windowPos.y >= screenHeight - panelHeight) {
            if (screenHeight - windowPos.y > 0) {
                return screenHeight - windowPos.y;
            } else {
                return 0;
            }
        }
        return panelHeight;
    }

    public float getOffsetFor(FloatRect rect) {
        // Returns the visible height of a rectangle placed toolbarHeight below the panel top, or 0
        // for null. For example, screenHeight 1800, y 1200, toolbarHeight 120, rect.y 300 and
        // height 300 give 1800 - 1620 = 180.
        if (rect == null)
            return 0;

        if (windowPos.y + toolbarHeight + rect.y >= screenHeight - rect.height) {
            if (screenHeight - windowPos.y - toolbarHeight - rect.y > 0) {
                return screenHeight - windowPos.y - toolbarHeight - rect.y;
            } else {
                return 0;
            }
        }
        return rect.height;
    }

    private void createHideTask() {
        longPressTask = null;
        // Runs on the Timer thread, so it only posts to longPressHandler, which opens the resize
        // view on that handler's thread.
        longPressTask = new TimerTask() {

            @Override
            public void run() {
                longPressScheduled = false;
                Message msg = new Message();
                msg.what = 1;
                longPressHandler.sendMessage(msg);
            }
        };
    }

    private void ensureHandler() {
        // Created lazily, on the thread of the first long press, and reused afterwards.
        if (longPressHandler == null) {
            longPressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    showFullView();
                }
            };
        }
    }

    private void startLongPress() {
        try {
            // Each press gets a new Timer that fires after the system long-press timeout. A
            // failure to schedule is printed and leaves the press unscheduled.
            longPressTimer = new Timer();
            longPressTimer.schedule(longPressTask,
                    ViewConfiguration.getLongPressTimeout());
            longPressScheduled = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void cancelLongPress() {
        // Cancels the whole Timer, and only when a press is pending.
        if (longPressScheduled) {
            longPressTimer.cancel();
            longPressScheduled = false;
        }
    }

    public void showFullView() {
        // The resize view is refused for panel types 34 and 30, which get a toast instead.
        // Otherwise any tool board and older resize popup are closed, and a new one covers the
        // visible display frame.
        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() != 34
                && host.getThemeLoader().getCurrentPanel().getKeyboardType() != 30) {
            if (ToolboardManager
                    .isAnyBoardShowing()) {
                ToolboardManager.dismissBoard();
            }

            dismissFullView(false);
            Rect outRect1 = new Rect();
            host.getAnimator().getPanelView()
                    .getWindowVisibleDisplayFrame(outRect1);
            this.resizeView = new KeyboardResizeView(service,
                    host);
            fullPopup = new PopupWindow(resizeView);
            fullPopup.setWidth(outRect1.width());
            fullPopup.setHeight(outRect1.height());
            fullPopup.setClippingEnabled(false);
            fullPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            if (fullPopup != null && !fullPopup.isShowing()) {
                View popupView = host.getAnimator().getInputView();
                if (popupView.getWindowToken() != null) {
                    popupView.getLocationOnScreen(new int[2]);
                    WindowUtil.showPopupSafely(fullPopup, host.getAnimator().getCandidateView(),
                            Gravity.LEFT | Gravity.TOP, 0, 0);
                }

                // touchEnabled is turned off while the resize view is open, so onGestureTouch
                // ignores panel drags. The drag popup is dismissed.
                touchEnabled = false;

                dismissPopup();
                if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
                        && host.getAnimator().isPanelActive()) {
                    host.getAnimator().onLayoutChanged();
                }
                stripPressed = false;
                host.getAnimator().getCandidateView().invalidate();
            }
            fullPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    touchEnabled = true;
                    resizeView.activeEdge = SnapEdge.outside;
                    if (skipOutsideDismiss) {
                        skipOutsideDismiss = false;
                    } else {
                        resizeView.savePosition();
                    }
                    if (FloatingKeyboardController.isFloatingEnabled() && !host.getAnimator().isTouchActive()
                            && !resizeView.alphaPressed) {
                        scheduleRefresh();
                    }
                    if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
                            && host.getAnimator().isPanelActive()
                            && !host.getAnimator().isTouchActive()) {
                        host.getAnimator().prepareLayout();
                    } else if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30
                            && !host.getAnimator().isPanelActive()) {
                        host.getAnimator().finishLayout();
                        host.getAnimator().detachPanel(host.getThemeLoader().getCurrentPanel());
                    }
                }
            });
            // Any key event closes the resize view and is consumed.
            View.OnKeyListener keyListener = new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    dismissFullView(false);
                    return true;
                }
            };
            resizeView.setOnKeyListener(keyListener);
            return;
        }
        ToastUtil.getInstance(host).show((CharSequence) "手写面板不支持键盘大小调节功能", 100);
    }

    public static void dismissFullView(boolean fromPause) {
        // fromPause marks the dismiss so the listener does not save the resize position.
        if (fullPopup != null && fullPopup.isShowing()) {
            if (fromPause) {
                skipOutsideDismiss = true;
            }
            fullPopup.dismiss();
        }
    }

    public static boolean isFullViewShowing() {
        if (fullPopup != null) {
            return fullPopup.isShowing();
        } else {
            return false;
        }
    }

    public void onDragTouch(View v, MotionEvent event) {
        // Drags the mini panel from the dragPos snapshot taken at down. On release it snaps to the
        // nearer screen edge and, if the panel really moved, saves the icon position.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownPos.x = (int) event.getRawX();
            touchDownPos.y = (int) event.getRawY();
            downStartPos.copyFrom(dragPos);
        } else if (action == MotionEvent.ACTION_MOVE) {
            moveDrag((int) event.getRawX() - touchDownPos.x,
                    (int) event.getRawY() - touchDownPos.y, event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
            moveDrag((int) event.getRawX() - touchDownPos.x,
                    (int) event.getRawY() - touchDownPos.y, event);
            // the mini panel sticks to the nearer screen edge
            if (dragPos.x + panelWidth * 0.2f / 2 < screenWidth / 2) {
                dragPos.x = 0;
                if (dragPopup != null && dragPopup.isShowing()) {
                    dragPopup.update(dragPos.x + offsetX, dragPos.y,
                            (int) (panelWidth * 0.2f),
                            (int) ((panelHeight + (int) SkinManager.getInstance().getSkinScale()) * 0.2f));
                }
            } else {
                dragPos.x = (int) (screenWidth - panelWidth * 0.2f);
                if (dragPopup != null && dragPopup.isShowing()) {
                    dragPopup.update(dragPos.x + offsetX, dragPos.y,
                            (int) (panelWidth * 0.2f),
                            (int) ((panelHeight + (int) SkinManager.getInstance().getSkinScale()) * 0.2f));
                }
            }

            if (dragView != null) {
                dragView.invalidate();
            }
            // Layout and saving run only if the drag passed the jitter filter.
            if (dragging) {
                layoutPanel();
                if (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SettingsManager.getInstance().setOneHandPortIconX(
                            dragPos.x);
                    SettingsManager.getInstance().setOneHandPortIconY(
                            dragPos.y);
                } else {
                    SettingsManager.getInstance().setOneHandLandIconX(
                            dragPos.x);
                    SettingsManager.getInstance().setOneHandLandIconY(
                            dragPos.y);
                }
                SettingsManager.getInstance().resetKeyboardState();
            }
        }
    }
}
