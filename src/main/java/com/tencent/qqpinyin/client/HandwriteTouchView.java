/*
 * Handwriting surface that lies over the candidate view, the keyboard view and an optional third
 * view, and decides for each gesture whether it is ink or a tap meant for one of those views. On
 * down, each region is tested in screen coordinates. A hit sets that region's touchOn flag and
 * sends a copy of the event, translated into the target view's local coordinates, with action
 * codes 0 (down), 2 (move) and 1 (up). While any flag is set, the superclass stroke handling is
 * skipped. setViewXY must run after setHWKeyboard, because it fills the region sizes that the hit
 * tests and draw read.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.brush.BrushManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

public class HandwriteTouchView extends HWView {
    Context viewContext = null;
    private SkinComponents skinContext;

    private MotionEvent downEvent;
    private MotionEvent upEvent;
    private boolean touchOnFirst = false;
    private boolean touchOnSecond = false;
    private boolean touchOnThird = false;
    private boolean hideSkin = false;
    /**
     * Filled by setViewXY. keyboardHeight holds the keyboard's Y offset and is the height of the
     * candidate band in isInFirstView. drawHeight and topMargin define the keyboard-view band in
     * isInCandidateArea, and draw subtracts keyboardHeight and drawHeight from the panel bottom.
     */
    int keyboardWidth;
    int keyboardHeight;
    int candidateOffset;
    int drawHeight;
    int topMargin;
    /**
     * Alpha for the fill paint in draw, on the 0–255 scale; 51 is one fifth of 255.
     */
    int paintAlpha = 51;

    public void setParams(SkinComponents skinContext) {
        this.skinContext = skinContext;
    }

    public HandwriteTouchView(Context context, SkinComponents skinContext) {
        super(context, skinContext);
        viewContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                if (downEvent != null) {
                    // The previous copy goes back to the MotionEvent pool before a new one is
                    // taken, so only one down copy is held at a time.
                    downEvent.recycle();
                }
                // The stored down copy is the reference point for every isSmallMove check during
                // move and up.
                downEvent = MotionEvent.obtain(event);
                if (getPtCount() < 2) {
                    // 当两笔时，手写盘不接收第二笔之后的touch事件
                    // 但touch事件已被skin处理，发送事件需重新设定点的坐标
                    if (isInFirstView(event)) {
                        // Regions are tested independently, so a down inside more than one band
                        // sets several flags and is sent to each matching view.
                        dispatchToFirstView(event, 0);
                        touchOnFirst = true;
                    }
                }
                if (getPtCount() < 2) {
                    // 当两笔时，手写盘分发出去的事件不接收第二笔之后的touch事件
                    if (isInCandidateArea(event)) {
                        dispatchToSecondView(event, 0);
                        touchOnSecond = true;
                    }
                }
                if (getPtCount() < 2) {
                    //当两笔时，手写盘分发出去的事件不接收第二笔之后的touch事件
                    if (isInThirdView(event)) {
                        dispatchToThirdView(event, 0);
                        touchOnThird = true;
                    }
                }
                break;

            case (MotionEvent.ACTION_MOVE):
                // Moves are forwarded only once the finger leaves the small-move range of the down
                // point, so a slightly jittery tap reaches the target as just down then up.
                if (touchOnSecond && !isSmallMove(downEvent, event)) {
                    dispatchToSecondView(event, 2);
                    // While a drag inside the keyboard band is forwarded, the input root view is
                    // told it has lost window focus.
                    skinContext.getAnimator().getInputRootView().dispatchWindowFocusChanged(false);
                }

                if (touchOnFirst && !isSmallMove(downEvent, event)) {
                    dispatchToFirstView(event, 2);
                }

                if (touchOnThird && !isSmallMove(downEvent, event)) {
                    dispatchToThirdView(event, 2);
                }
                break;

            case (MotionEvent.ACTION_UP):
                // The up copy is taken before the previous one is recycled and is used by the
                // outside-tap check after the region branches.
                MotionEvent ev = MotionEvent.obtain(event);
                if (upEvent != null) {
                    upEvent.recycle();
                }
                upEvent = ev;
                // At most one branch of this chain runs per up, checked in the order first,
                // second, third. Each branch clears its flag and returns, so the superclass never
                // sees an up that a region owned.
                if (touchOnFirst) {
                    // A tap released inside its region is delivered as an up, and then the ink is
                    // cleared and redrawn.
                    if (isSmallMove(downEvent, event) && isInFirstView(event)) {
                        dispatchToFirstView(event, 1);
                        touchOnFirst = false;
                        clearAndRedraw();
                    } else if (!isSmallMove(downEvent, event) && isInFirstView(event)) {
                        // A drag released inside the region is sent as an unchanged up copy,
                        // relocated to (0,0), directly to the target view.
                        MotionEvent newEvent = MotionEvent.obtain(event);
                        newEvent.setLocation(0, 0);
                        skinContext.getAnimator().getCandidateView().dispatchTouchEvent(newEvent);
                        touchOnFirst = false;
                    } else {
                        dispatchToFirstView(event, 1);
                        touchOnFirst = false;
                    }
                    return true;
                } else if (touchOnSecond) {
                    if (isSmallMove(downEvent, event) && isInCandidateArea(event)) {
                        dispatchToSecondView(event, 1);
                        touchOnSecond = false;
                        clearAndRedraw();
                    } else if (!isSmallMove(downEvent, event) && isInCandidateArea(event)) {
                        MotionEvent newEvent = MotionEvent.obtain(event);
                        newEvent.setLocation(0, 0);
                        skinContext.getAnimator().getKeyboardView().dispatchTouchEvent(newEvent);
                        touchOnSecond = false;
                    } else {
                        dispatchToSecondView(event, 1);
                        touchOnSecond = false;
                    }
                    return true;
                } else if (touchOnThird) {
                    if (isSmallMove(downEvent, event) && isInThirdView(event)) {
                        dispatchToThirdView(event, 1);
                        touchOnThird = false;
                        clearAndRedraw();
                    } else if (!isSmallMove(downEvent, event) && isInThirdView(event)) {
                        MotionEvent newEvent = MotionEvent.obtain(event);
                        newEvent.setLocation(0, 0);
                        skinContext.getAnimator().getThirdView().dispatchTouchEvent(newEvent);
                        touchOnThird = false;
                    } else {
                        dispatchToThirdView(event, 1);
                        touchOnThird = false;
                    }
                    return true;
                }
                // With no region flag set, a short tap outside the candidate-plus-keyboard box
                // that did not produce a large stroke marks an outside tap on the animator. It
                // also drops the current writing, and the up is not passed to the superclass.
                if (isSmallMove(downEvent, upEvent) && isOutsideSecondView(event) && !isStrokeLarge()) {
                    skinContext.getAnimator().setOutsideTapped(true);
                    writing = false;
                    clearWriting();
                    return true;
                }
                break;

            case (MotionEvent.ACTION_POINTER_2_DOWN):
                // A second finger coming down ends a gesture owned by the candidate or keyboard
                // region by sending it an up.
                if (touchOnFirst) {
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    dispatchToFirstView(newEvent, 1);
                    touchOnFirst = false;
                }
                if (touchOnSecond) {
                    dispatchToSecondView(event, 1);
                    touchOnSecond = false;
                }
                break;
        }
        // The superclass sees the event only while no region owns the gesture, so a tap on the
        // candidate bar does not also become ink.
        if (!touchOnSecond && !touchOnFirst && !touchOnThird) {
            super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Converts raw screen coordinates into candidate-view coordinates; for example, raw (200, 900)
     * with the view at screen (0, 860) becomes (200, 40). The action is replaced by the given
     * code.
     */
    private void dispatchToFirstView(MotionEvent ev, int action) {
        MotionEvent newEvent = MotionEvent.obtain(ev);
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        int[] xy = new int[2];
        skinContext.getAnimator().getCandidateView().getLocationOnScreen(xy);
        newEvent.setLocation(curX - xy[0], curY - xy[1]);
        newEvent.setAction(action);
        skinContext.getAnimator().getCandidateView().dispatchTouchEvent(newEvent);
    }

    /**
     * Same translation as dispatchToFirstView, but into the keyboard view's coordinates.
     */
    private void dispatchToSecondView(MotionEvent ev, int action) {
        MotionEvent newEvent = MotionEvent.obtain(ev);
        newEvent.setAction(action);
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        int[] xy = new int[2];
        skinContext.getAnimator().getKeyboardView().getLocationOnScreen(xy);
        newEvent.setLocation(curX - xy[0], curY - xy[1]);
        skinContext.getAnimator().getKeyboardView().dispatchTouchEvent(newEvent);
    }

    @Override
    public void setHWKeyboard(SkinPanelBase keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * The box starts at the keyboard view's screen position, takes its width from the candidate
     * view, and its height is the candidate and keyboard heights added together. Edges count as
     * outside; for example, at (0,1000) with width 1080 and heights 120+600, only 0<x<1080 and
     * 1000<y<1720 is inside.
     */
    public boolean isOutsideSecondView(MotionEvent event) {
        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        int[] xy = new int[2];
        skinContext.getAnimator().getKeyboardView().getLocationOnScreen(xy);
        int width = skinContext.getAnimator().getCandidateView().getWidth();
        int height = skinContext.getAnimator().getCandidateView().getHeight() + skinContext.getAnimator().getKeyboardView().getHeight();
        return (curX <= xy[0] || curX >= (xy[0] + width) || curY <= xy[1] || curY >= (xy[1] + height));
    }

    /**
     * Only the left edge is tested horizontally. The vertical band starts topMargin below the
     * keyboard view's top and spans drawHeight, with both ends excluded; for example, top 1000,
     * margin 3 and drawHeight 117 give 1003<y<1120.
     */
    public boolean isInCandidateArea(MotionEvent ev) {
        boolean is_in = false;
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        int[] xy1 = new int[2];
        skinContext.getAnimator().getKeyboardView().getLocationOnScreen(xy1);
        xy1[1] = xy1[1] + topMargin;
        is_in = (curX >= xy1[0]) && (curY > xy1[1]) && (curY < xy1[1] + drawHeight);
        return is_in;
    }

    /**
     * A band from the candidate view's top, keyboardHeight tall, with both vertical ends excluded
     * and only the left edge tested horizontally.
     */
    public boolean isInFirstView(MotionEvent ev) {
        boolean is_in = false;
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        int[] xy1 = new int[2];
        skinContext.getAnimator().getCandidateView().getLocationOnScreen(xy1);
        is_in = (curX >= xy1[0]) && (curY > xy1[1]) && (curY < xy1[1] + keyboardHeight);
        return is_in;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.TRANSPARENT);
        p.setAlpha(paintAlpha);
        boolean isFloating = hideSkin;
        // When not writing and not floating, only the strip above the keyboard, candidate and
        // extra areas is filled. For example, bottom 1800 − 600 − 117 − 0 gives a strip from 0 to
        // 1083; otherwise the whole panel rect is filled.
        if (!writing && !isFloating) {
            int usableHeight = host.getLayoutInfo().getExtraHeight();
            int bottom = panelRect.bottom - keyboardHeight - drawHeight - usableHeight;
            Rect r = new Rect(0, 0, panelRect.right, bottom);
            canvas.drawRect(r, p);
        } else {
            canvas.drawRect(panelRect, p);
        }
        // The superclass draws after the fill, so ink paints over the tint.
        super.draw(canvas);
    }

    public void setViewXY(CandidateController controller) {
        // Without a keyboard the region fields keep their earlier values, which are all zero
        // before the first successful call, so the keyboard band is empty.
        if (keyboard == null) {
            return;
        }
        keyboardWidth = (int) keyboard.getOffsetX();
        keyboardHeight = (int) keyboard.getOffsetY();
        candidateOffset = (int) controller.getCandWidth();
        // topMargin is the skin scale truncated to int, and drawHeight is the candidate height
        // minus it, so the keyboard band still ends at the candidate height.
        topMargin = (int) SkinManager.getInstance().getSkinScale();
        drawHeight = (int) controller.getCandHeight() - topMargin;
        hideSkin = FloatingKeyboardController.isFloatingEnabled();

        // The recognise mode follows the current orientation, so it only changes when this method
        // is called again.
        if (skinContext.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setReconginazeMode(SettingsManager.getInstance().getHwRecognizeLand());
        }
        else {
            setReconginazeMode(SettingsManager.getInstance().getHwRecognizePort());
        }
        BrushManager.reapplyBrush(host);
    }

    @Override
    public void bindSkinComponents(SkinComponents skinContext) {
        super.bindSkinComponents(skinContext);
    }

    public boolean isInThirdView(MotionEvent ev) {
        // With zero extra height the third view is treated as absent and is never hit, without
        // querying its location.
        if (host.getLayoutInfo().getExtraHeight() == 0) {
            return false;
        }

        boolean is_in = false;
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        int[] xy1 = new int[2];
        View v = skinContext.getAnimator().getThirdView();
        v.getLocationOnScreen(xy1);
        // Unlike the other bands, all four edges are checked here; the right and bottom edges
        // count as inside and the top edge does not.
        is_in = (curX >= xy1[0]) && (curX <= xy1[0] + v.getWidth()) && (curY > xy1[1]) && (curY <= xy1[1] + v.getHeight());
        return is_in;
    }

    private void dispatchToThirdView(MotionEvent event, int act) {
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(act);
        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        int[] xy = new int[2];
        skinContext.getAnimator().getThirdView().getLocationOnScreen(xy);
        e.setLocation(curX - xy[0], curY - xy[1]);
        skinContext.getAnimator().getThirdView().dispatchTouchEvent(e);
    }
}
