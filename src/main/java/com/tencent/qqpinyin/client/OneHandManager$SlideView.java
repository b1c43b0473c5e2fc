/*
 * Puts a transparent touch layer the size of kvWidth by kvHeight over the one-handed keyboard. On
 * each press it decides whether the touch landed in the hide corner, the candidate strip or the
 * keyboard area, then passes the gesture to the candidate view or keyboard view, to the manager's
 * window-drag handling, or uses a tap to undo the collapse. After a release it starts a timer that
 * fires 3 seconds later, sets isIconMove and calls collapseAnimation; a new press cancels that
 * timer. Flags such as isMove and the two direction locks are reset on every press and read by the
 * dispatch methods for the rest of that gesture.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.voice.VoiceLongManager;

import java.util.Timer;
import java.util.TimerTask;

    class OneHandManager$SlideView extends View {
        /**
         * Set by a press seen while transparentKeyboard is above zero, and cleared on every press;
         * it keeps the rest of that gesture on the forwarding path even if transparentKeyboard
         * changes mid-gesture.
         */
        boolean isDown;
        /**
         * True only for a press in the hide corner while the toolbar is visible; a still single
         * tap from there logs the close count.
         */
        boolean isHideRect = false;
        /**
         * Picks which child view gets forwarded events; a press in the hide corner also counts as
         * a candidate press.
         */
        boolean isCandidate;
        boolean isKeyboard;
        /**
         * Set once the pointer has drifted at least candHeight / 3 on either axis from the press
         * point.
         */
        boolean isMove = false;
        /**
         * Private copies made with MotionEvent.obtain; the old copy is recycled before it is
         * replaced so only one copy of each is held.
         */
        private MotionEvent mDownEvent;
        private MotionEvent mUpEvent;
        /**
         * While the timer is pending this holds the expected collapse moment (start + 3000 ms);
         * setViewNotTransparent turns it into elapsed milliseconds and logs whole seconds.
         */
        private long aliveTime = System.currentTimeMillis();
        /**
         * Direction locks, decided once per drag in dispatchWindowMove: a mostly vertical drag
         * moves the window, a mostly horizontal one stays with the candidate strip.
         */
        private boolean isAssWindowMove = false;
        private boolean isAssCandMove = false;
        private IQSParam mParams;
        final OneHandManager oneHandManager;

        public OneHandManager$SlideView(OneHandManager oneHandManager, Context context, IQSParam params) {
            super(context);
            this.oneHandManager = oneHandManager;
            mParams = params;
        }

        public OneHandManager$SlideView(OneHandManager oneHandManager, Context context, AttributeSet attrs) {
            super(context, attrs);
            this.oneHandManager = oneHandManager;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measure specs are ignored, so the layer always covers the candidate strip and the
            // keyboard together.
            setMeasuredDimension((int) oneHandManager.kvWidth, (int) oneHandManager.kvHeight);
        }

        protected void onDraw(Canvas canvas) {
            iconButton(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            event.getAction();
            // Masking the action lets secondary-finger downs and ups take the same paths as the
            // first finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (mDownEvent != null) {
                        mDownEvent.recycle();
                    }
                    // Kept as the gesture origin for the move threshold, the drag direction and
                    // the single-tap tests.
                    mDownEvent = MotionEvent.obtain(event);
                    isMove = false;
                    isDown = false;
                    isAssWindowMove = false;
                    isAssCandMove = false;

                    // The hide corner lies inside the candidate strip (its right sixth), so it
                    // must be tested first or the candidate branch would claim it.
                    if (getHideRectF().contains(event.getX(), event.getY())) {
                        isKeyboard = false;
                        if (mParams.getViewManager().getToolbarView().getVisibility() == View.VISIBLE) {
                            isHideRect = true;
                            isCandidate = true;
                        } else {
                            isHideRect = false;
                            isCandidate = true;
                        }
                    } else if (getCandidateRectF().contains(event.getX(), event.getY())) {
                        isKeyboard = false;
                        isCandidate = true;
                        isHideRect = false;
                        if (mParams.getViewManager().getToolbarView().getVisibility() == View.VISIBLE) {
                            // The static flag is cleared on the next release, when the candidate
                            // view is redrawn again.
                            OneHandManager.isDownCand = true;
                        }
                        mParams.getViewManager().getCandidateView().invalidate();
                    } else if (getKeyboardRectF().contains(event.getX(), event.getY())) {
                        isCandidate = false;
                        isKeyboard = true;
                        isHideRect = false;
                    } else {
                        isCandidate = false;
                        isKeyboard = false;
                        isHideRect = false;
                    }

                    if (this.oneHandManager.mSlideView != null) {
                        // A press cancels any pending collapse, so the keyboard does not shrink
                        // while it is being used.
                        stopTransAnimationTimerTask();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (mUpEvent != null) {
                        mUpEvent.recycle();
                    }
                    mUpEvent = MotionEvent.obtain(event);
                    OneHandManager.isDownCand = false;
                    mParams.getViewManager().getCandidateView().invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used, so a window that moves during the drag does
                    // not skew the distance. With candHeight 120 the threshold is 40 px, so a 45
                    // px drag down from the press sets isMove.
                    if (event.getRawY() - mDownEvent.getRawY() >= oneHandManager.candHeight / 3.0f
                            || event.getRawY() - mDownEvent.getRawY() <= -oneHandManager.candHeight / 3.0f) {
                        isMove = true;
                    }
                    if (event.getRawX() - mDownEvent.getRawX() >= oneHandManager.candHeight / 3.0f
                            || event.getRawX() - mDownEvent.getRawX() <= -oneHandManager.candHeight / 3.0f) {
                        isMove = true;
                    }
                    break;
            }
            // Every event is forwarded after classification, and returning true keeps the rest of
            // the gesture coming to this view.
            dispatchTouchEventToInputView(this, event);
            return true;
        }

        private void setViewNotTransparent() {
            // Acts only when transparentKeyboard differs from fullTransparent. It sets that value,
            // logs the activation, runs the expand animation and clears isIconMove so iconButton
            // stops drawing the blurred bitmap.
            if (OneHandManager.transparentKeyboard != OneHandManager.fullTransparent) {
                // Example: timer started at T gives aliveTime T + 3000; a tap at T + 8000 leaves
                // 5000 here, logged as 5 seconds.
                aliveTime = System.currentTimeMillis() - aliveTime;
                DataLogger.getInstance().log(DataLogger.ONE_HAND_KB_ACTIVATE_COUNT);
                DataLogger.getInstance().log(DataLogger.ONE_HAND_KB_ALPHA_CHANGE_TIME_SUM, (int) (aliveTime/1000));
                OneHandManager.transparentKeyboard = OneHandManager.fullTransparent;
                oneHandManager.expandAnimation();
                oneHandManager.isIconMove = false;
            }

        }

        private void dispatchTouchEventToInputView(View v, MotionEvent event) {
            // Drag handling runs first; for keyboard presses in transparent mode it also shifts
            // the event's y before the keyboard view sees it.
            dispatchWindowMove(v, event);

            // Only counts the close: a press in the hide corner with the toolbar visible, released
            // as a single tap with no movement.
            if (isHideRect
                    && event.getAction() == MotionEvent.ACTION_UP
                    && oneHandManager.isConsideredSingleTap(mDownEvent, mUpEvent)
                    && isMove == false) {

                DataLogger.getInstance().log(DataLogger.ONE_HAND_KB_CLOSE_COUNT);
            }
            // Forwarding path: taken while transparentKeyboard is above zero, or for the rest of a
            // gesture whose press arrived in that state.
            if (OneHandManager.transparentKeyboard > 0 || isDown) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isDown = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        && oneHandManager.isConsideredSingleTap(mDownEvent, mUpEvent)) {
                    setViewNotTransparent();
                }
                if (isCandidate) {

                    // Once a vertical drag has locked onto a window move, the candidate view stops
                    // getting raw events; it got a synthetic up instead.
                    if (!isAssWindowMove) {
                        mParams.getViewManager().getCandidateView().dispatchTouchEvent(event);
                    }

                } else if (isKeyboard) {
                    mParams.getViewManager().getKeyboardView().dispatchTouchEvent(event);
                }

                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                    // The collapse timer restarts after each release unless the voice dialog is
                    // showing.
                    if (this.oneHandManager.mSlideView != null
                            && !VoiceLongManager.getInstance(mParams).isDialogShow()) {
                        startTransAnimationTimerTask(); // 启动浮动键盘定时器
                    }
                }

            } else {
                // Otherwise nothing is forwarded: only a still single tap does anything, restoring
                // the keyboard and restarting the collapse timer.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && oneHandManager.isConsideredSingleTap(mDownEvent, mUpEvent)
                        && isMove == false) {
                    setViewNotTransparent();
                    if (this.oneHandManager.mSlideView != null) {
                        startTransAnimationTimerTask();
                    }
                }
            }

        }

        private void dispatchWindowMove(View v, MotionEvent event) {
            // Drag handling applies to candidate-strip presses, or to any press when
            // transparentKeyboard is zero or below.
            if (isCandidate || OneHandManager.transparentKeyboard <= 0) {
                // With the toolbar hidden, a drag is locked into one direction once isMove is set.
                if (mParams.getViewManager().getToolbarView().getVisibility() != View.VISIBLE
                        && event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (mDownEvent != null) {
                        float moveX = mDownEvent.getX() - event.getX(); // 得到x方向移动的距离
                        float moveY = mDownEvent.getY() - event.getY(); // 得到y方向移动的距离
                        if (isMove) {
                            if (!isAssWindowMove && !isAssCandMove) {
                                // Example: moveX 10 and moveY -50 give 10 <= 50, so the window
                                // moves; equal distances also pick the window move.
                                if (Math.abs(moveX) <= Math.abs(moveY)) {// y大
                                    isAssWindowMove = true;
                                } else {
                                    isAssCandMove = true;
                                }
                            }
                            if (isAssWindowMove) {
                                oneHandManager.onTouch(v, event);
                                // candview 要发up事件
                                if (isCandidate) {
                                    // A copy with an up action at (0, 0) ends the candidate view's
                                    // own touch tracking once the drag becomes a window move; it
                                    // is sent on every locked move event.
                                    MotionEvent ev = MotionEvent.obtain(event);
                                    ev.setLocation(0, 0);
                                    ev.setAction(MotionEvent.ACTION_UP);
                                    mParams.getViewManager().getCandidateView()
                                            .dispatchTouchEvent(ev);

                                }

                            }
                        }

                    }

                    // On release a message with what 2 goes to the manager's handler after 50 ms.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Message msg = new Message();
                        msg.what = 2;
                        oneHandManager.mOneHandHandler.sendMessageDelayed(msg, 50);
                    }
                } else {
                    // With the toolbar visible, every event goes to the manager's onTouch, except
                    // that for method id 30 it goes only while the handwriting view is idle.
                    if (mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 30) {
                        if (((HalfHWView) mParams.getViewManager().getHWView()).getHWState() == HWView.HWState.HW_IDLE) {
                            oneHandManager.onTouch(v, event);
                        }
                    } else {
                        oneHandManager.onTouch(v, event);
                    }
                }
            } else {
                if (isKeyboard) {
                    // Changes the event in place, so the later forwarding sees keyboard-view
                    // coordinates. Example: y 300 with candHeight 120 becomes 180.
                    event.setLocation(event.getX(), event.getY() - oneHandManager.candHeight);
                }
            }
        }

        /**
         * 得到候选区域的位置
         *
         * @return 矩形
         */
        private RectF getCandidateRectF() {
            // Full-width band across the top, candHeight tall, in this view's coordinates.
            RectF rect = new RectF();
            rect.left = 0;
            rect.right = oneHandManager.kvWidth + 0;
            rect.top = 0;
            rect.bottom = oneHandManager.candHeight + 0;
            return rect;
        }

        /**
         * 得到隐藏区域的位置
         *
         * @return 矩形
         */
        private RectF getHideRectF() {
            RectF rect = new RectF();
            // The right sixth of the width: with kvWidth 600 the corner starts at x 500.
            rect.left = oneHandManager.kvWidth * 5.0f / (5 + 1);
            rect.right = oneHandManager.kvWidth + 0;
            rect.top = 0;
            rect.bottom = oneHandManager.candHeight + 0;
            return rect;
        }

        /**
         * 得到键盘区域的位置
         *
         * @return 矩形
         */
        private RectF getKeyboardRectF() {
            RectF rect = new RectF();
            rect.left = 0;
            rect.right = oneHandManager.kvWidth + 0;
            // The band below the candidate strip, down to the bottom of the layer.
            rect.top = oneHandManager.candHeight;
            rect.bottom = oneHandManager.kvHeight;
            return rect;
        }

        /**
         * 半透模式下的悬浮按钮
         *
         */
        private void iconButton(Canvas canvas) {
            Paint paint;
            Matrix matrixBg;
            // Draws only while the icon is collapsed. The blurred bitmap is scaled by scaleF and
            // drawn at alpha 0.2 * 255 = 51, the same size and opacity the pick-up animations end
            // at.
            if (oneHandManager.isIconMove) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setAlpha((int) (OneHandManagerAnim.alphaF * 255));
                matrixBg = new Matrix();
                matrixBg.setScale(OneHandManagerAnim.scaleF, OneHandManagerAnim.scaleF); // 设置排版矩阵
                if (oneHandManager.blurBmp != null) {
                    canvas.drawBitmap(oneHandManager.blurBmp, matrixBg, paint);
                }
            }
        }

        /**
         * Timer state shared by the start and stop methods; the running flag allows only one
         * pending collapse at a time.
         */
        protected Timer mTransAnimationTimer = null;
        protected TimerTask mTransAnimationTimerTask = null;
        protected boolean mTransAnimationTimerRunning = false;
        protected Handler mTransAnimationHandler = null;

        private void initTransAnimationHandler() {
            if (mTransAnimationHandler == null) {
                // Bound to the main looper; its handleMessage does nothing.
                mTransAnimationHandler = new Handler(OneHandManager.mContext.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };
            }
        }

        private void initTransAnimationTimerTask() {
            // A fresh TimerTask is built every time because java.util.Timer will not schedule a
            // task that has already been scheduled.
            mTransAnimationTimerTask = null;
            if (mTransAnimationTimerTask == null) {
                mTransAnimationTimerTask = new TimerTask() {
                    public void run() {
                        // Runs on the timer's background thread. It stops the timer from inside
                        // its first run, so the 20 ms repeat never fires again.
                        assert (Looper.myLooper() != Looper.getMainLooper()); // //时钟任务不应该运行在UI线程上
                        oneHandManager.isIconMove = true;
                        oneHandManager.collapseAnimation();
                        stopTransAnimationTimerTask();
                    }
                };
            }
        }

        protected void startTransAnimationTimerTask() {
            // No timer while the symbol window or any toolboard is showing, for method id 34, or
            // for method id 12 with category bit 1 set.
            if (!mParams.getViewManager().isSymbolWinShow()
                    && mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() != 34
                    && !(mParams.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 12
                    && (mParams.getKeyboardMgr().getCurrentKeyboard().getCategory() & 1) != 0)
                    && !ToolboardManager.isAnyBoardShowing()) {
                // Also skipped while isChangeSkin is set.
                if (oneHandManager.isChangeSkin) {
                    return;
                }
                IQSEngine iqsEngine = mParams.getEngineMgr().getCurrentEngine();
                if (iqsEngine != null) {
                    IMContext imContext = iqsEngine.getIMContext();
                    short mTempMode = imContext.GetInfoContext().mTempMode;
                    short mStateId = imContext.GetInfoContext().mStateId;
                    // These state and temp-mode values from the current engine also suppress the
                    // collapse.
                    if (mStateId == 0x0002 || mTempMode == 0x0003
                            || mTempMode == 0x0002 || mStateId == 0x0005) {
                        return;
                    }
                }
                try {
                    // The running flag stops a second release from scheduling another timer while
                    // one is pending.
                    if (!mTransAnimationTimerRunning) {
                        mTransAnimationTimerRunning = true;

                        initTransAnimationTimerTask();
                        initTransAnimationHandler();

                        mTransAnimationTimer = new Timer();
                        // The first run comes after 3000 ms; the period is 20 ms, but the task
                        // cancels the timer on that first run.
                        mTransAnimationTimer.scheduleAtFixedRate(mTransAnimationTimerTask, 3000,
                                20);
                        // Records the expected collapse moment that setViewNotTransparent later
                        // turns into a duration.
                        aliveTime = System.currentTimeMillis() + 3000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected void stopTransAnimationTimerTask() {// 关闭计时线程
            // Calling this when no timer is pending does nothing; the cancelled timer and task are
            // replaced on the next start.
            if (mTransAnimationTimerRunning) {
                if (mTransAnimationTimer != null) {
                    mTransAnimationTimer.cancel();
                }
                mTransAnimationTimerRunning = false;
            }
        }
    }
