/*
 * A stepped horizontal slider drawn from bitmaps: a background, an optional nine-patch progress
 * bar and a thumb, with steps 0 to maxStep. setDrawableResIds loads the images. onSizeChanged
 * derives the background, progress, thumb and per-step hit rectangles from the view size. onDraw
 * places the progress end and the thumb from the current step. Touches map an x position to the
 * step rectangle under it, update the step and notify the listener. Thumb sizing reads bitmap
 * dimensions that only initThumb sets.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

public class QCustomSeekBar extends View {
	/**
	 * Passing this as progressId to setDrawableResIds skips the progress drawable; the methods
	 * compare against the literal -1.
	 */
	public static final int DRAWABLE_RES_NULL = -1;

	/**
	 * 50 steps give 51 positions, 0 through 50.
	 */
	private int maxStep = 50;
	private int mCurrStepIndex = 0;
	private Drawable mBackground = null;
	private Bitmap mThumb = null;
	private Drawable mNinePatchProgress = null;
	private Bitmap mBitmapProgress = null;

	/**
	 * Source rectangle covering the whole thumb bitmap, set by initThumb.
	 */
	private Rect mBgRect = new Rect();
	private Rect mThumbRect = new Rect();
	/**
	 * Destination rectangles in view coordinates, recomputed on size change; the progress and
	 * thumb rectangles are also recomputed on every draw.
	 */
	private Rect outBgRect = new Rect();
	private Rect outThumbRect = new Rect();
	private Rect outProgressRect = new Rect();
	private int mProgressMarginVertical = 0;
	private int mProgressMarginHorizeontal = 0;

	/**
	 * One hit rectangle per step, where index i stands for step i; calcGridRect rebuilds it.
	 */
	private List mGridRectList = new ArrayList();

	private QCustomSeekBar.OnCustomSeekBarChangedListener mCustomSeekBarChangedListener;

	private int mThumbRealWidth;
	private int mThumbRealHeight;

	private int mThumbWidth;
	private int mThumbHeight;
	private int mThumbMargin;
	private int nGridWidth;
	private int nGridHeight;
	private int mHorizontalMargin;
	private int mVerticalMargin;
	private boolean mHitColorGrid;
	private Paint mPaint;
	/**
	 * Set once the listener has heard about the current gesture, so ACTION_UP does not report the
	 * same change a second time.
	 */
	private boolean isSendListener = false;

	public QCustomSeekBar(Context context) {
		super(context);
		init(context, null);
	}

	public QCustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public QCustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void calcBackgroundRect() {
		// Insets the background from the view edges by the attribute margins; the vertical margin
		// defaults to 5 dp when attributes are given.
		this.outBgRect.left = this.mHorizontalMargin;
		this.outBgRect.top = this.mVerticalMargin;
		this.outBgRect.right = (this.getWidth() - this.mHorizontalMargin);
		this.outBgRect.bottom = (this.getHeight() - this.mVerticalMargin);
		if (this.mBackground != null) {
			this.mBackground.setBounds(this.outBgRect);
		}
	}

	private void calcGridRect() {
		// paddingTop holds the horizontal margin and is used below to stretch the last step out to
		// the view's right edge.
		int paddingTop = this.mHorizontalMargin;
		int paddingLeft = this.mVerticalMargin;
		this.nGridHeight = this.getHeight();
		// The track span is the background width minus the thumb width, plus both thumb margins,
		// minus both progress insets, split into maxStep rounded steps. Example: width 300, thumb
		// 40, margin 4, inset 6 and 50 steps give (300-40+8-12)/50+0.5 = 5.62, so 5 px per step.
		// This needs calcThumbRect and calcProgressRect to have run first.
		this.nGridWidth = (int) ((float) ((float) this.outBgRect.right
				- (float) this.outBgRect.left
				- this.mThumbWidth
				+ this.mThumbMargin * 2 - this.mProgressMarginHorizeontal * 2)
				* 1.0F / (float) this.maxStep + 0.5F);
		this.mGridRectList.clear();

		// Builds maxStep + 1 contiguous rectangles of full view height, starting at the background
		// top. Afterwards the first is widened to x = 0 and the last to the view's right edge, so
		// every x inside the view hits a step.
		for (int rect = 0; rect < this.maxStep + 1; ++rect) {
			int left = this.outBgRect.left + rect * this.nGridWidth;
			int top = this.outBgRect.top;
			Rect rect1 = new Rect(left, top, left + this.nGridWidth, top
					+ this.nGridHeight);
			this.mGridRectList.add(rect1);
		}

		((Rect) this.mGridRectList.get(0)).left = 0;
		((Rect) this.mGridRectList.get(this.mGridRectList.size() - 1)).right = this.outBgRect.right
				+ paddingTop;
	}

	private void calcProgressRect() {
		// Both insets are 13% of the background height: a 50 px background gives (int) 6.5 = 6 px
		// each.
		this.mProgressMarginVertical = (int) ((float) (this.outBgRect.bottom - this.outBgRect.top) * 0.13F);
		this.mProgressMarginHorizeontal = (int) ((float) (this.outBgRect.bottom - this.outBgRect.top) * 0.13F);
		this.outProgressRect.left = this.outBgRect.left
				+ this.mProgressMarginHorizeontal;
		this.outProgressRect.top = this.outBgRect.top
				+ this.mProgressMarginVertical;
		this.outProgressRect.bottom = this.outBgRect.bottom
				- this.mProgressMarginVertical;
		// At the last step the bar is pinned to the inset right edge, so rounding in nGridWidth
		// leaves no gap. Otherwise it ends half a thumb width past the step offset: with left 16,
		// step 10, grid 5 and thumb 40, that is 16+50+20 = 86.
		if (this.mCurrStepIndex == this.maxStep) {
			this.outProgressRect.right = this.outBgRect.right
					- this.mProgressMarginHorizeontal;
		} else {
			this.outProgressRect.right = this.outProgressRect.left
					+ this.mCurrStepIndex * this.nGridWidth + this.mThumbWidth
					/ 2;
		}

		if (this.mNinePatchProgress != null) {
			this.mNinePatchProgress.setBounds(this.outProgressRect.left,
					this.outProgressRect.top, this.outProgressRect.right,
					this.outProgressRect.bottom);
		}

	}

	private void calcThumbRect() {
		this.mThumbHeight = this.getHeight();
		// The thumb is scaled to the full view height and keeps its bitmap aspect ratio. A 30x60
		// bitmap in an 80 px view gives 30*80/60+0.5 = 40.5, so 40 px wide, and a margin of
		// (int)(40/9+0.5) = 4.
		this.mThumbWidth = (int) ((double) this.mThumbRealWidth
				* (double) this.mThumbHeight * 1.0D
				/ (double) this.mThumbRealHeight + 0.5D);
		this.mThumbMargin = (int) ((float) this.mThumbWidth * 1.0F / 9.0F + 0.5D);
		// The thumb starts mThumbMargin left of the progress start. onDraw recomputes left and
		// right for the current step, so only the vertical extent set here persists.
		this.outThumbRect.left = this.outBgRect.left
				+ this.mProgressMarginHorizeontal - this.mThumbMargin;
		this.outThumbRect.right = this.outBgRect.left + this.mThumbWidth;
		this.outThumbRect.bottom = this.mThumbHeight;
		this.outThumbRect.top = 0;
	}

	private int dipToPixel(int dip) {
		float scale = this.getContext().getResources().getDisplayMetrics().density;
		// Rounds to nearest: 5 dp at density 1.5 gives 7.5+0.5, truncated to 8 px.
		return (int) ((float) dip * scale + 0.5F);
	}

	private void drawProgressDrawable(Canvas canvas) {
		int width = this.outProgressRect.right - this.outProgressRect.left;
		// Below the nine-patch's minimum width, the bar instead copies the leftmost width columns
		// of the bitmap pre-rendered in initBitmapProgress, scaled into outProgressRect. This
		// branch relies on mBitmapProgress having been built in onSizeChanged.
		if (width < this.mNinePatchProgress.getMinimumWidth()) {
			Rect rect = new Rect();
			rect.right = width;
			rect.bottom = this.mBitmapProgress.getHeight();
			canvas.drawBitmap(this.mBitmapProgress, rect, this.outProgressRect,
					this.mPaint);
		} else {
			this.mNinePatchProgress.draw(canvas);
		}

	}

	/**
	 * Returns the first step whose rectangle holds the point, or -1. Touch down uses it, so a
	 * press above the background top misses.
	 */
	private int getGridIndex(int x, int y) {
		for (int i = 0; i < this.mGridRectList.size(); ++i) {
			Rect rect = (Rect) this.mGridRectList.get(i);
			Rect gridRectTmp = new Rect(rect);
			if (gridRectTmp.contains(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Matches on x only, over the half-open range [left, right), so a drag may wander vertically.
	 * Because the end steps reach the view edges, only an x outside the view returns -1.
	 */
	private int getGridIndexIgnoreY(int x) {
		for (int i = 0; i < this.mGridRectList.size(); ++i) {
			Rect rect = (Rect) this.mGridRectList.get(i);
			Rect gridRectTmp = new Rect(rect);
			if (x >= gridRectTmp.left && x < gridRectTmp.right) {
				return i;
			}
		}

		return -1;
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.QCustomSeekBar);
			// Indices 0 to 3 give the max step, the start step, the horizontal margin and the
			// vertical margin. Without attributes the margins and start step stay 0 and the max
			// stays 50.
			this.maxStep = a.getInt(0, 50);
			this.mCurrStepIndex = a.getInt(1, 0);
			this.mHorizontalMargin = a.getDimensionPixelSize(2, 0);
			this.mVerticalMargin = a.getDimensionPixelSize(3, this.dipToPixel(5));
			a.recycle();
		}

		this.mHitColorGrid = false;
		this.initPaint();
	}

	private void initBackground(int backgroundResId) {
		// Loads the resource as a raw stream. If the result is a plain bitmap drawable carrying
		// nine-patch chunk data, it is rewrapped with zero padding so it stretches by its patches.
		this.mBackground = Drawable.createFromStream(this.getResources()
				.openRawResource(backgroundResId), (String) null);
		if (this.mBackground instanceof BitmapDrawable) {
			Bitmap nineOldProgress = ((BitmapDrawable) this.mBackground)
					.getBitmap();
			byte[] ch = nineOldProgress.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(ch)) {
				this.mBackground = new NinePatchDrawable(nineOldProgress, ch,
						new Rect(), (String) null);
			}
		}

	}

	private void initBitmapProgress() {
		if (this.mNinePatchProgress != null) {
			// Pre-renders the nine-patch at one pixel over its minimum width and at least its
			// minimum height, giving short bars a fixed image to crop. This resets the drawable's
			// bounds; calcProgressRect sets them again on the next draw.
			int width = this.mNinePatchProgress.getMinimumWidth() + 1;
			int height = this.outProgressRect.bottom - this.outProgressRect.top;
			if (height <= this.mNinePatchProgress.getMinimumHeight()) {
				height = this.mNinePatchProgress.getMinimumHeight();
			}

			this.mBitmapProgress = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(this.mBitmapProgress);
			Rect rect = new Rect();
			rect.bottom = height;
			rect.right = width;
			this.mNinePatchProgress.setBounds(rect);
			this.mNinePatchProgress.draw(canvas);
		}

	}

	private void initPaint() {
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setDither(true);
		this.mPaint.setStyle(Paint.Style.FILL);
		this.mPaint.setStrokeJoin(Paint.Join.ROUND);
		this.mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void initProgress(int progressResId) {
		this.mNinePatchProgress = Drawable.createFromStream(this.getResources()
				.openRawResource(progressResId), (String) null);
		if (this.mNinePatchProgress instanceof BitmapDrawable) {
			Bitmap nineOldProgress = ((BitmapDrawable) this.mNinePatchProgress)
					.getBitmap();
			byte[] ch = nineOldProgress.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(ch)) {
				this.mNinePatchProgress = new NinePatchDrawable(nineOldProgress,
						ch, new Rect(), (String) null);
			}
		}

		// Sets the progress bounds at once from whatever outBgRect holds at this point.
		this.calcProgressRect();
	}

	private void initThumb(int thumbResId) {
		this.mThumb = BitmapFactory.decodeResource(this.getResources(),
				thumbResId);
		this.mThumbRealWidth = this.mThumb.getWidth();
		this.mThumbRealHeight = this.mThumb.getHeight();
		this.mThumbRect.top = 0;
		this.mThumbRect.bottom = this.mThumb.getHeight();
		this.mThumbRect.left = 0;
		this.mThumbRect.right = this.mThumb.getWidth();
	}

	public int getMax() {
		return this.maxStep;
	}

	public int getProgress() {
		return this.mCurrStepIndex;
	}

	public void onDestory() {
		// Recycles both bitmaps and drops the drawables; onDraw needs mThumb, so call this only
		// once the view will not draw again.
		if (this.mThumb != null && !this.mThumb.isRecycled()) {
			this.mThumb.recycle();
			this.mThumb = null;
		}

		if (this.mBitmapProgress != null && !this.mBitmapProgress.isRecycled()) {
			this.mBitmapProgress.recycle();
			this.mBitmapProgress = null;
		}

		this.mNinePatchProgress = null;
		this.mBackground = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.mBackground != null) {
			this.mBackground.draw(canvas);
		}

		// Recomputed on every draw so the bar follows mCurrStepIndex.
		this.calcProgressRect();
		if (this.mNinePatchProgress != null) {
			this.drawProgressDrawable(canvas);
		}

		// At the last step the thumb lines up with the bar's inset right end plus its margin,
		// matching the pinned progress end. Otherwise it moves by whole steps: step 10 with the
		// earlier numbers gives left 10*5+10+6-4 = 62.
		if (this.mCurrStepIndex == this.maxStep) {
			this.outThumbRect.right = this.outBgRect.right
					- this.mProgressMarginHorizeontal + this.mThumbMargin;
			this.outThumbRect.left = this.outThumbRect.right - this.mThumbWidth;
		} else {
			this.outThumbRect.left = this.mCurrStepIndex * this.nGridWidth
					+ this.outBgRect.left + this.mProgressMarginHorizeontal
					- this.mThumbMargin;
			this.outThumbRect.right = this.outThumbRect.left + this.mThumbWidth;
		}

		canvas.drawBitmap(this.mThumb, this.mThumbRect, this.outThumbRect,
				this.mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// Order matters: the grid width needs the thumb width and the progress inset, and the
		// pre-rendered bar needs the progress height.
		this.calcBackgroundRect();
		this.calcProgressRect();
		this.calcThumbRect();
		this.calcGridRect();
		this.initBitmapProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE, compared against the
		// unmasked action value.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		int stepIndex;
		switch (action) {
		case 0:
			// Down starts a gesture. It arms dragging only when the press lands in a step
			// rectangle, and it moves the thumb there without notifying.
			this.isSendListener = false;
			stepIndex = this.getGridIndex((int) x, (int) y);
			if (stepIndex != -1) {
				this.mHitColorGrid = true;
				this.mCurrStepIndex = stepIndex;
				this.invalidate();
			} else {
				this.mHitColorGrid = false;
			}
			break;
		case 1:
			// Up notifies only if no move in this gesture already did, so a tap reports once and a
			// drag is not reported twice. It does not redraw.
			if (this.mHitColorGrid) {
				stepIndex = this.getGridIndexIgnoreY((int) x);
				if (stepIndex != -1) {
					this.mCurrStepIndex = stepIndex;
					if (this.mCustomSeekBarChangedListener != null
							&& !this.isSendListener) {
						this.mCustomSeekBarChangedListener.onProgressChanged(
								this, this.mCurrStepIndex);
						this.isSendListener = true;
					}
				}
			}
			break;
		case 2:
			if (this.mHitColorGrid) {
				stepIndex = this.getGridIndexIgnoreY((int) x);
				// Move notifies on every step change, not only on release.
				if (stepIndex != -1 && stepIndex != this.mCurrStepIndex) {
					this.mCurrStepIndex = stepIndex;
					if (this.mCustomSeekBarChangedListener != null) {
						this.mCustomSeekBarChangedListener.onProgressChanged(
								this, this.mCurrStepIndex);
						this.isSendListener = true;
					}

					this.invalidate();
				}
			}
		}

		// Returns true for every event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public void setDrawableResIds(int thumbId,
			int progressId) {
		// Leaves the background unset; progressId may be DRAWABLE_RES_NULL.
		this.initThumb(thumbId);
		if (-1 != progressId) {
			this.initProgress(progressId);
		}

	}

	public void setDrawableResIds(int backgroundId, int thumbId,
			int progressId) {
		this.initBackground(backgroundId);
		this.initThumb(thumbId);
		if (-1 != progressId) {
			this.initProgress(progressId);
		}

	}

	public void setOnCustomSeekBarChangedListener(
			OnCustomSeekBarChangedListener listener) {
		this.mCustomSeekBarChangedListener = listener;
	}

	public void setProgress(int progress) {
		// Only stores the step; there is no redraw or listener call here.
		this.mCurrStepIndex = progress;
	}

	/** Told when the thumb settles on another step. */
	public interface OnCustomSeekBarChangedListener {
		void onProgressChanged(QCustomSeekBar seekBar, int stepIndex);
	}
}
