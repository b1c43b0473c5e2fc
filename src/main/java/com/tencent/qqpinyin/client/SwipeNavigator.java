/*
 * Turns a horizontal drag across a key into cursor steps or, in one input state, into a change of
 * the active control's value. Calls come in the order start, then move for each point, then end.
 * start records the key and points and decides whether the gesture may swipe. move marks swiped
 * once the point leaves the key sideways at under about 30 degrees, and emits a step each time x
 * travels over a tenth of the keyboard width. One instance is shared, and it keeps the skinHost
 * given to the first getInstance call.
 */
package com.tencent.qqpinyin.client;

import android.view.KeyEvent;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.balloon.BalloonHint;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.BalloonHost;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.voice.VoiceInputManager;

/**
 * 左右滑动移动光标的处理类
 *
 */
public class SwipeNavigator {
    /**
     * Key under the current gesture; null after end or after a multi-touch start, and move checks
     * for null before reading it.
     */
    private IQSCtrl currentCtrl = null;
    // 是否已经移动超过控件的边缘
    private boolean swiped;
    private SkinComponents skinHost;

    /**
     * 是否可以开始滑动Moving
     */
    private boolean canSwipe;
    /**
     * 上次触发的点
     */
    private PixelPoint lastPoint;
    /**
     * 开始的点
     */
    private PixelPoint startPoint;

    // 左右
    private final int leftDirection = 0;
    private final int rightDirection = 1;
    /**
     * Limits the b95 pingback to the first cursor step of each gesture; start resets it.
     */
    private boolean hasLogged = false;

    /**
     * 单例变量
     */
    private static SwipeNavigator instance;

    private SwipeNavigator(SkinComponents skinHost) {
        this.skinHost = skinHost;
    }

    /**
     * 获取一个单例
     *
     * @return SwipeNavigator 滑动变量
     */
    public static SwipeNavigator getInstance(SkinComponents skinHost) {
        // Later calls return the existing instance and ignore their argument.
        if (instance == null) {
            instance = new SwipeNavigator(skinHost);
        }

        return instance;
    }

    public void start(IQSCtrl ctrl, PixelPoint point) {
        // With more than one touch the gesture never swipes, and currentCtrl is cleared.
        if (skinHost.getSkinResources().getEventCount() > 1) {
            canSwipe = false;
            swiped = false;
            currentCtrl = null;
            return;
        }
        currentCtrl = ctrl;
        // State value 1 of the control is an index into the key value store that gives the key's
        // name.
        int id = currentCtrl.getStateValue(1);

        String txt = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);

        swiped = false;
        canSwipe = true;

        if (txt != null && txt.equals("\\key_backspace")) { // 退格键不参与滑动
            canSwipe = false;
        }

        // canSwipe() adds the input-state rule, so backspace and unsupported states both leave the
        // flag false until the next start.
        if (!canSwipe()) {
            canSwipe = false;
        }
        hasLogged = false;
        // Both points start at the DOWN position: startPoint fixes the angle test, and lastPoint
        // moves forward on each cursor step.
        lastPoint = point;
        startPoint = point;
    }

    public void move(IQSCtrl ctrl, PixelPoint point) {
        // 如果不可以Moving的话，直接退出
        if (!canSwipe) {
            return;
        }

        // Moves are ignored while the voice popup shows, without ending the gesture.
        if (VoiceInputManager.create(skinHost).isPopupShowing()) {
            return;
        }

        BalloonHost balloonHost = skinHost.getCandidateView();
        // With a fixed balloon, an ongoing swipe refreshes it; before swiping, a balloon pointing
        // up or down, or an enabled balloon, cancels swiping for the rest of the gesture.
        if (balloonHost != null && balloonHost.isBalloonFixed()) { // 气泡锁定
            if (swiped) {
                balloonHost.updateBalloon();
            } else {
                if (balloonHost.getPointDirection() == BalloonHint.PointDirection.up
                        || balloonHost.getPointDirection() == BalloonHint.PointDirection.down
                        || balloonHost.isBalloonEnabled()) {
                    canSwipe = false;

                    return;
                }
            }
        }

        // 针对回车&箭头键
        String value = "";
        if (currentCtrl != null) {
            int id = currentCtrl.getStateValue(1);
            if (skinHost.getComponentRegistry() != null && skinHost.getComponentRegistry().getKeyValueStore() != null) {
                value = skinHost.getComponentRegistry().getKeyValueStore().getStringAt(id);
            }

            // For the nav-left and enter keys whose control lacks bit 0x2000000 in getPageCount,
            // points inside the key enlarged by 5 scaled units on each side are ignored; with x
            // 100, width 50 and scaleWidth 2, x from 90 to 160 does nothing.
            if (value != null
                    && (value.equals("\\key_navigation_left") || value.equals("\\key_enter"))) {
                if ((currentCtrl.getPageCount() & 0x2000000) != 0x2000000) {
                    float adjustX = 5 * ImeSkinController.scaleWidth;
                    float adjustY = 5 * ImeSkinController.scaleHeight;
                    FloatRect adjustRect = new FloatRect();
                    if (currentCtrl.getContentRect() != null) {
                        adjustRect.x = currentCtrl.getContentRect().x - adjustX;
                        adjustRect.y = currentCtrl.getContentRect().y - adjustY;
                        adjustRect.width = currentCtrl.getContentRect().width + adjustX * 2;
                        adjustRect.height = currentCtrl.getContentRect().height + adjustY * 2;

                        if (adjustRect.containsPoint(point.x, point.y)) {
                            return;
                        }
                    }
                }
            }

        }

        // 判断是否已滑出控件范围
        if (!swiped) {
            // This test runs until it first succeeds. A point must clear the key's side by more
            // than 5 scaled units and keep |dy| < 0.577 × |dx| from the start; from (100, 50), a
            // point at (180, 70) passes since 20 < 46.2.
            if (currentCtrl != null && currentCtrl.getContentRect() != null) {
                if (!currentCtrl.getContentRect().containsPoint(point.x, point.y)) {

                    // 光标向右滑动，滑动的点在控件的右边，并且距离大于一个范值，并且夹角小于三十度才算做滑动
                    // 0.577 接近30度的tan值
                    if (point.x > currentCtrl.getContentRect().x
                            + currentCtrl.getContentRect().width
                            && point.x > currentCtrl.getContentRect().x
                            + currentCtrl.getContentRect().width
                            + 5 * ImeSkinController.scaleWidth
                            && Math.abs(point.y - startPoint.y) < Math
                            .abs(point.x - startPoint.x) * 0.577) {
                        swiped = true;
                    }

                    // 光标向左滑动，滑动的点在控件的左边，并且距离大于一个范值，并且夹角小于三十度才算做滑动
                    // 0.577 接近30度的tan值
                    if (point.x < currentCtrl.getContentRect().x
                            && point.x < currentCtrl.getContentRect().x
                            - 5 * ImeSkinController.scaleWidth
                            && Math.abs(point.y - startPoint.y) < Math
                            .abs(point.x - startPoint.x) * 0.577) {
                        swiped = true;
                    }

                    // 开始滑动时设置控件标记并刷新气泡
                    if (swiped) {
                        // On the first swiped move, the balloon is shown at this point, and a
                        // space key ends its voice touch.
                        if ((currentCtrl.getPageCount() & 0x2000000) != 0x2000000) {
                            currentCtrl.isFlagSet(0x2000000);
                            currentCtrl.getCanvas().save();

                            if (balloonHost != null) {
                                balloonHost.showBalloonFor(point, ctrl);
                                balloonHost.updateBalloon();
                            }

                            if (value != null && value.equals("\\key_space")) {
                                VoiceInputManager.create(skinHost).onTouchUp();
                            }
                        }

                        // In info state 5, callback 5034 is raised once, on the move that sets
                        // swiped.
                        if (skinHost.getViewConfig() != null) {
                            ImeSession session = skinHost.getViewConfig()
                                    .getSession();
                            if (session != null && session.getContext() != null
                                    && session.getContext().GetInfoContext() != null
                                    && session.getContext().GetInfoContext().mStateId == 5) {
                                if (skinHost.getMessageHandler() != null) {
                                    skinHost.getMessageHandler()
                                            .handleCallback(5034,
                                                    0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        // 每滑过视图宽度的十分之一移动一次光标
        if (skinHost.getAnimator() != null && skinHost.getAnimator().getKeyboardView() != null) {
            // Steps are measured from lastPoint, not startPoint, and do not depend on swiped; with
            // a 1080 px keyboard view the step is 108 px, and a jump of 250 px still yields a
            // single step because lastPoint then moves to this point.
            int spaceCount = skinHost.getAnimator().getKeyboardView().getWidth() / 10;
            if (Math.abs(point.x - lastPoint.x) > spaceCount) {
                int cursorDirection;
                if (point.x - lastPoint.x >= 0) {
                    cursorDirection = rightDirection;
                } else {
                    cursorDirection = leftDirection;
                }
                moveCursor(cursorDirection);
                lastPoint = point;
                if (!hasLogged) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b95");
                    hasLogged = true;
                }
            }
        }
    }

    public void end(IQSCtrl ctrl, PixelPoint point) {
        // swiped is not cleared, so isSwiping keeps reporting the last gesture until the next
        // start.
        lastPoint = point;
        currentCtrl = null;
        canSwipe = false;
    }

    /**
     * @return boolean 是否在滑动
     */
    public boolean isSwiping() {
        // 有滑动效果的情况下，就是有在滑动的动作
        return swiped;
    }

    /**
     * @return boolean 是否可以滑动
     */
    public boolean canSwipe() {
        // Returns true with no session, in info states 1 and 5, and in state 2 when the keyboard
        // state's control is active; any other state gives false.
        ImeSession session = skinHost.getViewConfig().getSession();
        boolean b = false;
        if (session == null
                || (session != null && session.getContext().GetInfoContext().mStateId == 1)
                || (session != null && session.getContext().GetInfoContext().mStateId == 5)) {
            b = true;
        }

        if (session == null
                || (session != null && session.getContext().GetInfoContext().mStateId != 2)
                || (session != null
                && session.getContext().GetInfoContext().mStateId == 2 && !skinHost.getKeyboardState()
                .getControl().isActive())) {
            b = b;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 移动光标，具体根据当前的输入方式来
     *
     * @param cursorDirection 方向
     */
    private void moveCursor(int cursorDirection) {
        // Follows the same state rules as canSwipe: no session or states 1 and 5 send DPAD left or
        // right without shift; state 2 with an active control sets its value to 0 for left and 1
        // for right; other states do nothing.
        ImeSession session = skinHost.getViewConfig().getSession();
        int key = 0;

        if (session == null
                || ((session != null && session.getContext().GetInfoContext().mStateId == 1) || (session != null && session
                .getContext().GetInfoContext().mStateId == 5))) {
            if (cursorDirection == leftDirection) { // 按下左的情况
                key = KeyEvent.KEYCODE_DPAD_LEFT;

            } else {
                key = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            skinHost.getInputController().sendKeyWithShift(key, false);

        } else if (session != null
                && session.getContext().GetInfoContext().mStateId == 2
                && skinHost.getKeyboardState().getControl().isActive()) { // 左右滑动切换模式
            if (cursorDirection == leftDirection) {
                skinHost.getKeyboardState().getControl().setStateValue(0);
            } else {
                skinHost.getKeyboardState().getControl().setStateValue(1);
            }
        }
    }
}
