/*
 * Shows cloud candidates in a horizontally scrolling strip beside a tip area and sends touches to
 * a QSCloudCtrl, which draws and lays out the candidates. The tip and cloud rectangles arrive
 * through the two listener callbacks. Together with the screen width, the extend flag and the
 * state, they decide this view's measured size. The inner CloudView takes the full cloud rectangle
 * as its size and lets the control paint it, so content wider than the view scrolls. Touches are
 * passed on with the current scrollX so the control can hit-test in content coordinates.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager$CloudRectChangeListener;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager$TipRectChangeListener;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView.STATE;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.List;

/**
 * 横向智能滚动视图
 */
public class HorizontalScrollCloudView extends HorizontalScrollView implements CloudCandManager$CloudRectChangeListener, CloudCandManager$TipRectChangeListener {
	private int width = -1;
	private int height = -1;
	private CloudView mCloudView = null;
	QSCloudCtrl mCloudCtrl = null;
	private boolean isMove = false;
	private QSPoint prePoint = null;
	
	private int mDefaultScreenWidth = 0;
	private FloatRect mTipRect = null;
	FloatRect mCloudRect = null;
	private boolean isExtend = false;
	private STATE mState = STATE.NONE;
	
	/**
	 * Pixel threshold, 400 dp rounded. isValidSlide compares it with a squared distance, so at
	 * density 2 (800) a move of 29 px counts as a slide (841 > 800) and 28 px does not (784).
	 */
	private final int SLIDE_MAX_DISTANCE = (int)(400 *  getContext().getResources().getDisplayMetrics().density + 0.5f);

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public HorizontalScrollCloudView(Context context) {
		super(context);
		setWillNotDraw(false);
		init(context);
	}

	private void init(Context con) {
		mCloudView = new CloudView(con);
		mCloudView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mCloudView);
        this.setFadingEdgeLength(25);
        setWillNotCacheDrawing(true);
	}

	/**
	 * Compares the squared distance from the ACTION_DOWN point with SLIDE_MAX_DISTANCE. prePoint
	 * is set only on ACTION_DOWN, so a move must follow a down.
	 */
	private boolean isValidSlide(QSPoint point) {
		double slideDistance = Math.pow(point.x - prePoint.x, 2) + Math.pow(point.y - prePoint.y, 2);
		return !(slideDistance <= SLIDE_MAX_DISTANCE);
	}
	
	/**
	 * 根据提示区和云区域计算尺寸
	 */
	private void measureDimension(){
		// Starts from zero so that every early return measures the view as 0x0 in onMeasure.
		// Because of this, values from setWidth/setHeight are overwritten on the next measure.
		width = 0;
		height = 0;
		if (mTipRect == null || mDefaultScreenWidth == 0) {
			return;
		}
		int cloudWidth = 0;
		// When extended, the view fills the screen width left after the tip. When collapsed, it
		// shows only after the tip state is DOWNED and a cloud rect exists.
		if(isExtend){
			cloudWidth = mDefaultScreenWidth - (int)mTipRect.width;
		}else{
			if(mCloudRect == null || mState != STATE.DOWNED){
				return;
			}else{
				cloudWidth = (int)(mCloudRect.width);
			}
			// Caps the collapsed width at 137/288 of the screen minus the tip. For example, 1080 *
			// 137 / 288 = 513.75, which becomes 513, and with a 100-wide tip the cap is 413.
			int cloudWidthMax = (int)(mDefaultScreenWidth * 137 / 288f) - (int)mTipRect.width;
			if(cloudWidth > cloudWidthMax){
				cloudWidth = cloudWidthMax;
			}
		}
		width = cloudWidth;
		height = (int)mTipRect.height;
	}

	/**
	 * 得到控制
	 * @return 起控制作用
	 */
	public QSCloudCtrl getQSCloudCtrl() {
		return mCloudCtrl;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureDimension();
		if(width != 0 && height != 0){
			setMeasuredDimension(width, height);
		}else{
			setMeasuredDimension(0, 0);
		}
		if(mCloudView != null){
			// The child is measured on every pass with the parent's specs. CloudView ignores them
			// and sizes itself from mCloudRect.
			mCloudView.forceLayout();
			mCloudView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = 0;
		int y = 0;
		int action = 0;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下
			action = 1;
			// The down point is kept as the origin for the slide test on later moves.
			prePoint = new QSPoint((int) event.getX(), (int) event.getY());
			x = (int) event.getX();
			y = (int) event.getY();
			// Message 1 marks the hit candidate as pressed. scrollX lets the control turn view x
			// into content x.
			mCloudCtrl.ctrlProc(0, action, this.getScrollX(), new QSPoint(x, y));
			isMove = false;
			break;

		case MotionEvent.ACTION_MOVE:
			QSPoint curPoint = new QSPoint((int) event.getX(), (int) event.getY());
			if (isValidSlide(curPoint)) {
				// Once the finger has slid, the pressed highlight is cleared and the later
				// ACTION_UP is not sent, so scrolling never commits a candidate.
				mCloudCtrl.resetTouchState();
				isMove = true;
			}else{
				isMove = false;
			}
			break;

		case MotionEvent.ACTION_UP:
			// 抬起
			action = 3;
			if (!isMove) {
				x = (int) event.getX();
				y = (int) event.getY();
				mCloudCtrl.ctrlProc(0, action, this.getScrollX(), new QSPoint(x, y));
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			mCloudCtrl.resetTouchState();
			break;
		default:
			break;
		}
        invalidate();
		// The event is still passed to HorizontalScrollView so that the scrolling itself works.
		return super.onTouchEvent(event);
	}

	/**
	 * 重设滚动条
	 */
	public void resetScroll() {
		// Scrolls back by the current offset, which returns to the left edge.
		smoothScrollBy(-getScrollX(), 0);
	}

	/**
	 * 调整尺寸
	 *
	 * @param dx
	 *            x轴调整因子
	 * @param dy
	 *            Y轴调整因子
	 */
	public void resize(float dx, float dy) {
		if (mCloudCtrl != null) {
			mCloudCtrl.resize(dx, dy);
		}
	}
	
	/**
	 * 设置云候选词控制元list
	 * 
	 * @param list
	 *            list中为pinyinStruct的实例
	 */
	public void setCloudCand(List list) {
		if (mCloudCtrl != null) {
			mCloudCtrl.setCloudCand(list);
			// A new candidate list always starts scrolled to the beginning.
			resetScroll();
		}
	}

	/**
	 * 设置候选栏样式
	 * 
	 * @param style
	 */
	public void setCloudCandStyle(CloudCandStyle style) {
		if (mCloudCtrl != null) {
			mCloudCtrl.setCloudCandStyle(style);
		}
	}
	
	@Override
	public void setCloudRect(FloatRect rect){
		mCloudRect = rect;
	}
	
	public void setDefaultScreenWidth(int width) {
		mDefaultScreenWidth = width;
	}

	public void setExtend(boolean extend){
		isExtend = extend;
		if(mCloudCtrl != null){
			mCloudCtrl.setExtend(extend);
		}
		
	}
	
	
	public void setHeight(int h) {
		height = h;
	}
	
	/**
	 * 设置云控制元
	 * 
	 * @param cloudCtrl
	 *            要显示的云候选控制元
	 */
	public void setQSCloudCtrl(QSCtrl cloudCtrl) {
		// Controls of any other type are ignored and the previous one is kept. onTouchEvent uses
		// mCloudCtrl without a null check, so this must be set before touches arrive.
		if (cloudCtrl instanceof QSCloudCtrl) {
			mCloudCtrl = (QSCloudCtrl) cloudCtrl;
		}
	}

	public void setState(STATE state){
		mState = state;
		
	}
	
	@Override
	public void setTipRect(FloatRect rect) {
		mTipRect = rect;
	}
	
	public void setWidth(int w) {
		width = w;
	}

	/**
	 * 云绘制类
	 */
	class CloudView extends View {

		/**
		 * 构造方法
		 * @param context
		 */
		public CloudView(final Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Drawing waits until both the control and its laid-out cloud rect exist.
			if (mCloudCtrl != null && mCloudRect !=null) {
				mCloudCtrl.draw(canvas);
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if(mCloudCtrl != null && mCloudRect !=null){
				// Takes the full width of all laid-out candidates, which can be wider than the
				// scroll view and so gives the scrollable range.
				setMeasuredDimension((int)mCloudRect.getWidth(), (int)mCloudRect.getHeight());
			}else{
				setMeasuredDimension(0, 0);
			}
		}
		
	}
}
