/*
 * A horizontally scrolling host for CloudCandController. It forwards style, scale, candidates and
 * expanded state to the controller, and it sizes itself and its inner content view from the bounds
 * the controller reports through setCandidateBounds and from the header bounds. Touch events
 * become controller events: down becomes 1, and an up with no drag becomes 3. setController must
 * be called before touch events arrive, because onTouchEvent uses the controller without a null
 * check.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.task.CloudCandController.PinyinStruct;

import java.util.List;

public final class CloudCandScrollView extends HorizontalScrollView implements
		CandExpPanel.OnStyleChangeListener, CandExpPanel.OnStyleApplyListener {
	private int measuredWidth = -1;
	private int measuredHeight = -1;
	private ContentView contentView = null;
	private CloudCandController controller = null;
	private boolean dragged = false;
	private IntPoint downPoint = null;
	private int screenWidth = 0;
	private FloatRect headerBounds = null;
	private FloatRect candidateBounds = null;
	private boolean keepVisible = false;
	private CloudTipView.STATE state = CloudTipView.STATE.NONE;
	private final int touchSlop;

	public CloudCandScrollView(Context context) {
		super(context);
		setWillNotDraw(false);
		this.contentView = new ContentView(context);
		this.contentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		addView(this.contentView);
		setFadingEdgeLength(25);
		setWillNotCacheDrawing(true);
		// Converts 400 dp-scaled units to pixels. This value is compared with the squared
		// distance, so at density 1 a finger may move about 20 px before the gesture counts as a
		// drag.
		this.touchSlop = ((int) (400.0F
				* context.getResources().getDisplayMetrics().density + 0.5F));
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		this.measuredWidth = 0;
		this.measuredHeight = 0;
		if ((this.headerBounds != null) && (this.screenWidth != 0)
				&& (this.candidateBounds != null)
				&& (this.state == CloudTipView.STATE.DOWNED)) {
			int i = (int) this.candidateBounds.width;
			int width = (int) (this.screenWidth * 137 / 288.0F)
					- (int) this.headerBounds.width;
			if (i > width)
				i = width;
			this.measuredWidth = i;
			this.measuredHeight = ((int) this.headerBounds.height);
		}
		if ((this.measuredWidth != 0) && (this.measuredHeight != 0)) {
			setMeasuredDimension(this.measuredWidth, this.measuredHeight);
		} else {
			setMeasuredDimension(0, 0);
		}
		if (this.contentView != null) {
			this.contentView.forceLayout();
			// ContentView ignores these specs and sizes itself from the candidate bounds, so it
			// can be wider than this view.
			this.contentView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public final void setState(CloudTipView.STATE state) {
		// EXP and ALTERNATIVE are both treated as DOWNED for sizing.
		if ((state == CloudTipView.STATE.EXP) || (CloudTipView.STATE.ALTERNATIVE == state))
			this.state = CloudTipView.STATE.DOWNED;
		else
			this.state = state;
	}

	public final void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public final void setKeepVisible(boolean keepVisible) {
		this.keepVisible = keepVisible;
		if (this.controller != null)
			this.controller.setExpanded(keepVisible);
	}

	public final void setStyle(IconStyle style) {
		if (this.controller != null)
			this.controller.applyStyle(style);
	}

	public final void setCandidates(List<PinyinStruct> items) {
		if (this.controller != null) {
			this.controller.setItems(items);
			// Waits 100 ms so the scroll to the left edge runs after the new layout has been
			// applied.
			postDelayed(new Runnable() {
				@Override
				public final void run() {
					CloudCandScrollView.this.scrollToStart();
				}
			}, 100L);
		}
	}

	public final void setScale(float scaleX, float scaleY) {
		if (this.controller != null)
			this.controller.setPosition(scaleX, scaleY);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downPoint = new IntPoint((int) event.getX(),
					(int) event.getY());
			this.controller.handleEvent(0, 1, getScrollX(), new IntPoint(
					(int) event.getX(), (int) event.getY()));
			this.dragged = false;
			break;
		case MotionEvent.ACTION_UP:
			// A tap commits only if no move since the down event went beyond the slop.
			if (!this.dragged) {
				this.controller.handleEvent(0, 3, getScrollX(),
						new IntPoint((int) event.getX(), (int) event.getY()));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			IntPoint upPoint = new IntPoint((int) event.getX(),
					(int) event.getY());
			boolean moved = Math.pow(upPoint.x - this.downPoint.x, 2D)
					+ Math.pow(upPoint.y - this.downPoint.y, 2D) > this.touchSlop;
			if (moved) {
				this.controller.fadeOutAll();
				this.dragged = true;
			} else {
				this.dragged = false;
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			this.controller.fadeOutAll();
		}
		invalidate();
		return result;
	}

	public final void setController(IQSCtrl controller) {
		if ((controller instanceof CloudCandController))
			this.controller = ((CloudCandController) controller);
	}

	public final void scrollToStart() {
		// 17 is View.FOCUS_LEFT, so this scrolls to the leftmost edge.
		fullScroll(17);
	}

	@Override
	public final void setCandidateBounds(FloatRect candidateBounds) {
		this.candidateBounds = candidateBounds;
	}

	@Override
	public final void setHeaderBounds(FloatRect headerBounds) {
		this.headerBounds = headerBounds;
	}

	private final class ContentView extends View {
		public ContentView(Context context) {
			super(context);
		}

		@Override
		protected final void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			if ((CloudCandScrollView.this.controller != null)
					&& (CloudCandScrollView.this.candidateBounds != null)) {
				setMeasuredDimension((int) CloudCandScrollView.this.candidateBounds.width,
						(int) CloudCandScrollView.this.candidateBounds.height);
			} else {
				setMeasuredDimension(0, 0);
			}
		}

		@Override
		protected final void onDraw(Canvas canvas) {
			if ((CloudCandScrollView.this.controller != null)
					&& (CloudCandScrollView.this.candidateBounds != null))
				CloudCandScrollView.this.controller.drawItems(canvas);
		}
	}
}
