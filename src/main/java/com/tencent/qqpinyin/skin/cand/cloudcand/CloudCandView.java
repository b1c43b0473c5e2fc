/*
 * Scrollable host for the cloud candidate row. It keeps one inner CloudDrawView that hands drawing
 * to CloudCandCtrl, and takes the content rect and the tip rect through its two listener methods.
 * Its measured size is zero unless the state is DOWNED and both rects and the screen width are
 * set. Otherwise its width is the content width capped at 130/288 of the screen width minus the
 * tip width, and its height is the tip height. Touches are forwarded to the ctrl as press (1) and
 * release (3) with the scroll offset, and a release is dropped once the finger has moved past
 * clickRadius. setQSCloudCtrl must be called first: the setters do nothing without a ctrl, and
 * onTouchEvent uses it unchecked.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.task.CloudCandTask;

import java.util.List;

public class CloudCandView extends HorizontalScrollView implements CloudCandManager.CloudRectListener, CloudCandManager.TipRectListener {

    private int width = -1;
    private int height = -1;
    private CloudDrawView drawView = null;
    private CloudCandCtrl ctrl = null;
    private boolean pressCancelled = false;
    /**
     * Compared with the squared distance, so density 2 gives 800, about 28 px of allowed movement.
     */
    private final int clickRadius;           //有效的点击范围（与距离的平方比较），在范围外的MOVE认为是滑动
    private PixelPoint downPoint = null;
    private int screenWidth = 0;
    private FloatRect tipRect = null;
    private FloatRect cloudRect = null;
    private boolean extend = false;
    private CloudTipView.STATE state = CloudTipView.STATE.NONE;

    public CloudCandView(Context context) {
        super(context);
        this.setWillNotDraw(false);
        initDrawView(context);
        clickRadius = (int) (context.getResources().getDisplayMetrics().density * 400.0f + 0.5f);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The outer size comes from measureContent; the inner view is then forced to re-measure
        // with the same specs.
        measureContent();
        if ((width != 0) && (height != 0)) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(0, 0); //测量尺寸清零
        }
        if (drawView != null) {
            drawView.forceLayout(); //强制重新布局
            drawView.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private void measureContent() {

        width = 0; //测量尺寸清零
        height = 0; //测量尺寸清零
        if (tipRect == null) {
            return;
        }
        if (screenWidth == 0) {
            return;
        }
        if (cloudRect == null || (state != CloudTipView.STATE.DOWNED)) {
            return;
        }

        int cloudWidth = (int) cloudRect.width;
        // Example: screenWidth 1080 and tip width 100 give 487 - 100 = 387. A 500 px row is then
        // shown 387 wide and scrolls.
        int defWidth = (int) (130 * screenWidth / 288f) - (int) tipRect.width;
        //宽度不超过候选区可占用的最大宽度
        width = cloudWidth > defWidth ? defWidth : cloudWidth;
        height = (int) tipRect.height;
    }


    public void setState(CloudTipView.STATE state) {
        // EXP and ALTERNATIVE count as DOWNED, so the row is measured and drawn in those states
        // too.
        if (state == CloudTipView.STATE.EXP || CloudTipView.STATE.ALTERNATIVE == state) {
            this.state = CloudTipView.STATE.DOWNED;
        } else {
            this.state = state;
        }
    }


    public void setDefaultScreenWidth(int width) {
        screenWidth = width;
    }


    //当前是否是扩展状态
    public void setExtend(boolean extend) {
        this.extend = extend;
        if (ctrl != null) {
            ctrl.setExtended(extend);
        }
    }

    public void setCloudCandStyle(CloudCandStyle candStyle) {
        if (ctrl != null) {
            ctrl.setStyle(candStyle);
        }
    }

    public void setCloudCand(List<CloudCandTask.PinyinItem> words) {
        if (ctrl != null) {
            ctrl.setCloudCand(words);
            // The ctrl lays out immediately; returning to the left edge is posted 100 ms later
            // instead of done at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToStart();
                }
            }, 100);
        }
    }

    public void setScale(float scalex, float scaley) {
        if (ctrl != null)
            ctrl.setPosition(scalex, scaley);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // An ArithmeticException from the default scroll handling is swallowed and the event
            // is not forwarded to the ctrl.
            result = super.onTouchEvent(ev); //ev不改变的话，调用系统滑动事件
        } catch (ArithmeticException e) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:  //点击范围内抬起执行ctrl的touch事件
                if (!pressCancelled) {
                    // The ctrl itself finds which item, if any, lies under the release point.
                    ctrl.handleEvent(0, 3, getScrollX(), new PixelPoint((int) ev.getX(), (int) ev.getY()));
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                ctrl.clearSelection();
                break;
            case MotionEvent.ACTION_MOVE:
                PixelPoint curPoint = new PixelPoint((int) ev.getX(), (int) ev.getY());
                //在点击范围外的话，清掉候选项的选中状态
                if (isOutOfClickRadius(curPoint)) {
                    ctrl.clearSelection();
                    pressCancelled = true;
                } else {
                    pressCancelled = false;
                }
                break;
            case MotionEvent.ACTION_DOWN: //手指按下记录点
                downPoint = new PixelPoint((int) ev.getX(), (int) ev.getY());
                // The press is forwarded right away so the item highlights before any move.
                ctrl.handleEvent(0, 1, getScrollX(), new PixelPoint((int) ev.getX(), (int) ev.getY()));
                pressCancelled = false;
                break;
        }
        return result;
    }


    private boolean isOutOfClickRadius(PixelPoint curPoint) {
        // downPoint comes from the last ACTION_DOWN.
        double d = Math.pow(curPoint.x - downPoint.x, 2) + Math.pow(curPoint.y - downPoint.y, 2);
        return !(d <= this.clickRadius);
    }


    private void initDrawView(Context context) {
        drawView = new CloudDrawView(context);
        // The MATCH_PARENT width is overridden by CloudDrawView.onMeasure, which uses the cloud
        // rect size.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        drawView.setLayoutParams(param);
        addView(drawView);
        setFadingEdgeLength(25);
        setWillNotCacheDrawing(true);
    }

    public void setQSCloudCtrl(IQSCtrl ctrl) {
        if (ctrl instanceof CloudCandCtrl) {
            this.ctrl = (CloudCandCtrl) ctrl;
        }

    }

    //滑动到候选区第一页
    public void scrollToStart() {
        fullScroll(View.FOCUS_LEFT);
    }


    public CloudCandCtrl getQSCloudCtrl() {
        return ctrl;
    }

    private class CloudDrawView extends View {

        public CloudDrawView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn until the ctrl has reported a content rect.
            if (ctrl == null || cloudRect == null) return;
            ctrl.draw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (ctrl == null || cloudRect == null || state != CloudTipView.STATE.DOWNED) {
                setMeasuredDimension(0, 0);
            } else {
                setMeasuredDimension((int) cloudRect.getWidth(), (int) cloudRect.getHeight());
            }

        }
    }


    /**
     * Overwritten by the next measureContent, which starts from zero.
     */
    public void setWidth(int width) {
        this.width = width;
    }


    public void setHeight(int height) {
        this.height = height;
    }


    @Override
    public void setCloudRect(FloatRect r) {
        cloudRect = r;
    }

    @Override
    public void setTipRect(FloatRect r) {
        tipRect = r;
    }

}
