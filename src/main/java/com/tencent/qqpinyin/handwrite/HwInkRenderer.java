/*
 * Renders handwriting as stamped brush marks on an offscreen ARGB_4444 bitmap, which draw() copies
 * onto the view's canvas. addTouchPoint only queues a StrokeTask on a single-thread executor, so
 * path building and stamping run in input order on one worker. Tasks share the path, measure,
 * distance and speed fields. The brush is stamped every step pixels along a stroke; in brush mode
 * 1 each stamp's scale falls as pen speed rises, while other modes use a fixed scale. Each drawn
 * area is posted to the view for invalidation, and with the effect enabled every new stroke first
 * fades the ink already present.
 */
package com.tencent.qqpinyin.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpinyin.handwrite.brush.BrushEffect;
import com.tencent.qqpinyin.night.NightMode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HwInkRenderer extends HwRenderer {

	private BrushEffect brush = null;
	private int strokeCount = 0;
	private boolean nightMode = false;
	private int mode;
	private int step;
	private float scale;

	public HwInkRenderer(Context mContext, HWView view) {
		this.step = 2;
		this.scale = 1.0F;
		this.mode = 0;
		// Field initialisers, including paint, run before this constructor body, so a Paint
		// already exists for updateColorFilter.
		updateColorFilter();
		this.executor = Executors.newSingleThreadExecutor();
		this.view = view;
		// The brush mode is read once from the view here; later changes on the view do not reach
		// this renderer.
		this.mode = this.view.getBrushEffect();
		// step = ceil(density / 2): density 3.0 gives 2 px between stamps, and density 1.0 gives 1
		// px.
		this.step = ((int)Math.ceil(mContext.getResources().getDisplayMetrics().density / 2.0F));
	}

	@Override
	public final void resize(Rect rect) {
		if (rect.width() <= 0) return;
		if (rect.height() <= 0) return;
		// Only a changed size creates a new, empty bitmap, which drops existing ink. The checks
		// above keep the old bitmap when the width or height is zero or negative.
		if ((this.bitmap.getWidth() != rect.width()) || (this.bitmap.getHeight() != rect.height())) {
			this.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
			this.canvas = new Canvas(this.bitmap);
		}
	}

	@Override
	public final void setBrush(BrushEffect pen) {
		this.brush = pen;
		updateColorFilter();
	}

	@Override
	public final void draw(Canvas inputCanvas) {
		inputCanvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
	}

	/**
	 * For speed v in px per ms, the stamp scale is exp(decayRate * v^decayPower). v = 0 gives 1.0,
	 * v = 1 gives about 0.79 and v = 8 gives about 0.37. maxRate caps how much v may change per
	 * ms.
	 */
	float decayRate = -0.24F;
	float decayPower = 0.69F;
	float maxRate = 0.04F;
	float prevSpeed = 0.0F;
	/**
	 * pendingRects holds the regions drawn since the last fade. At each fade they move into
	 * dirtyRects, which keeps growing and is invalidated again in full until setInkAlpha(0) clears
	 * it.
	 */
	ArrayList<Rect> dirtyRects = new ArrayList();
	ArrayList<Rect> pendingRects = new ArrayList();

	@Override
	public final void setInkAlpha(int alphaValue) {
		// Alpha 0 means clear. DST_OUT with an opaque colour makes every pixel transparent, and
		// the counters reset so hasStrokes returns false.
		if (alphaValue == 0) {
			this.canvas.drawColor(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_OUT);
			this.pendingRects.clear();
			this.dirtyRects.clear();
			this.strokeCount = 0;
		} else {
			this.paint.setAlpha(alphaValue);
		}
	}

	@Override
	public final void addTouchPoint(int touchX, int touchY, int action) {
		StrokeTask sta;
		if ((action == MotionEvent.ACTION_DOWN) && this.nightMode) {
			// The timestamp is taken when the point is queued, not when the worker runs it, so
			// speed follows the input timing even if drawing lags. The third argument is 2 only
			// for a DOWN while the effect is enabled; the task stores it in its action field and
			// the MotionEvent code in mode.
			sta = new StrokeTask(touchX, touchY, 2, action, System.currentTimeMillis());
			this.executor.execute(sta);
		} else {
			sta = new StrokeTask(touchX, touchY, 1, action, System.currentTimeMillis());
			this.executor.execute(sta);
		}
	}

	private ExecutorService executor;
	private Path path = new Path();
	private Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
	private Canvas canvas = new Canvas(this.bitmap);
	private android.graphics.Paint paint = new android.graphics.Paint();
	private PathMeasure pathMeasure = new PathMeasure();
	/**
	 * distance is the arc length along the current path where the next stamp goes. It carries
	 * across tasks, so each task stamps only the newly added length.
	 */
	private float distance = 0.0F;
	/**
	 * lastLength and lastTime mark the path length and time at the start of the current speed
	 * window.
	 */
	private float lastLength = 0.0F;
	private float[] pos = new float[2];
	private float[] lastPos = new float[2];
	private float[] tan = new float[2];
	long lastTime = 0L;
	private ArrayList<Path> paths = new ArrayList();
	Rect dirty = new Rect();
	private HWView view;

	final class StrokeTask implements Runnable {
		int posX;
		int posY;
		int[] lastPoint = new int[2];
		boolean ended = false;
		int action;
		int mode;
		long time;

		StrokeTask(int inputX, int inputY, int inputMode, int actionMode, long eventTime) {
			this.posX = inputX;
			this.posY = inputY;
			this.action = inputMode;
			this.mode = actionMode;
			this.time = eventTime;
		}

		@Override
		public final void run() {
			if (this.action == 2) {
				this.ended = true;
			} else {
				this.ended = false;
			}
			// The point (-1, 0) is counted as a stroke boundary. That count alone drives hasStrokes.
			if ((this.posX == -1) && (this.posY == 0)) {
				HwInkRenderer.this.strokeCount += 1;
			}
			int x = this.posX;
			int y = this.posY;
			int action = this.mode;
			long currentTime = this.time;
			// Once any boundary counting is done, a point with x equal to -1 draws nothing.
			if (x == -1) return;
			// The switch uses the MotionEvent code, which the constructor stored in mode. Any
			// other code draws nothing.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			{
				// Each stroke starts fully opaque, whatever alpha setInkAlpha set before.
				HwInkRenderer.this.paint.setAlpha(255);
				HwInkRenderer.this.lastTime = currentTime;
				HwInkRenderer.this.distance = 0.0F;
				HwInkRenderer.this.lastLength = 0.0F;
				HwInkRenderer.this.path.reset();
				HwInkRenderer.this.path.moveTo(x, y);
				HwInkRenderer.this.lastPos[0] = x;
				HwInkRenderer.this.lastPos[1] = y;
				HwInkRenderer.this.pos[0] = x;
				HwInkRenderer.this.pos[1] = y;
				if ((HwInkRenderer.this.strokeCount > 0) && HwInkRenderer.this.nightMode) {
					// fade out the strokes drawn so far
					HwInkRenderer.this.canvas.drawColor(620756992, PorterDuff.Mode.DST_OUT);
					HwInkRenderer.this.dirtyRects.addAll(HwInkRenderer.this.pendingRects);
					HwInkRenderer.this.pendingRects.clear();
					try {
						for (Rect dr : HwInkRenderer.this.dirtyRects) {
							HwInkRenderer.this.view.postInvalidate(dr.left, dr.top, dr.right, dr.bottom);
						}
					} catch (Exception e) {
					}
				}
				// With only a moveTo, the measured length is 0, so either call below draws just
				// the single full-scale starting stamp at lastPos. In mode 1, the zero time also
				// resets prevSpeed to 0.
				HwInkRenderer.this.pathMeasure.setPath(HwInkRenderer.this.path, false);
				if (HwInkRenderer.this.mode == 1) {
					drawSegment(0L, false);
				} else {
					drawTail();
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				long dt = currentTime - HwInkRenderer.this.lastTime;
				HwInkRenderer.this.pos[0] = x;
				HwInkRenderer.this.pos[1] = y;
				// Each point ends a quadratic curve whose control point is the previous raw point
				// and whose end is the midpoint between that point and this one. The stroke
				// therefore stops at that midpoint, not at the lifted point.
				HwInkRenderer.this.path.quadTo(
						HwInkRenderer.this.lastPos[0], HwInkRenderer.this.lastPos[1],
						(x + HwInkRenderer.this.lastPos[0]) / 2.0F, (y + HwInkRenderer.this.lastPos[1]) / 2.0F
						);
				HwInkRenderer.this.pathMeasure.setPath(HwInkRenderer.this.path, false);
				if (HwInkRenderer.this.mode == 1) {
					drawSegment(dt, true);
				} else {
					drawTail();
				}
				HwInkRenderer.this.paths.add(HwInkRenderer.this.path);
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				long dt = currentTime - HwInkRenderer.this.lastTime;
				HwInkRenderer.this.pos[0] = x;
				HwInkRenderer.this.pos[1] = y;
				HwInkRenderer.this.path.quadTo(
						HwInkRenderer.this.lastPos[0], HwInkRenderer.this.lastPos[1],
						(x + HwInkRenderer.this.lastPos[0]) / 2.0F, (y + HwInkRenderer.this.lastPos[1]) / 2.0F
						);
				HwInkRenderer.this.pathMeasure.setPath(HwInkRenderer.this.path, false);
				if (HwInkRenderer.this.mode == 1) {
					drawSegment(dt, false);
				} else {
					drawTail();
				}
				HwInkRenderer.this.lastPos[0] = x;
				HwInkRenderer.this.lastPos[1] = y;
				// Speed is measured over the path added since lastTime, and the window moves on
				// only after more than 100 ms. For example, 50 px added over 120 ms gives about
				// 0.42 px per ms, and then the window restarts.
				if (dt > 100L) {
					HwInkRenderer.this.lastTime = currentTime;
					HwInkRenderer.this.lastLength = HwInkRenderer.this.pathMeasure.getLength();
				}
				break;
			}
			default:
			{
				return;
			}
			}
		}

		/**
		 * Stamps from distance up to the current path length, with scales blended from the
		 * previous speed's value to the current one, then posts the covered region. time is the
		 * number of ms since lastTime; 0 means speed 0 and full scale. flag adds an end tail.
		 */
		private void drawSegment(long time, boolean flag) {
			// dirty is a new Rect on each call, so rectangles already stored in pendingRects are
			// not altered by later segments.
			HwInkRenderer.this.dirty = new Rect();
			float currentLength = HwInkRenderer.this.pathMeasure.getLength();
			float deltaLength = currentLength - HwInkRenderer.this.lastLength;
			float currentSpeed;
			if (time == 0L) {
				currentSpeed = 0.0F;
			} else {
				if (time == 0L) {
					currentSpeed = 1.0F;
				} else {
					currentSpeed = deltaLength / (float)time;
				}
				// speedDelta is the change in speed per ms, and values beyond maxRate are clamped.
				// With prevSpeed 0, time 10 and a raw speed of 1.0, the delta is 0.1 per ms, so
				// speed becomes 0 + 0.04 * 10 = 0.4.
				float speedDelta = (currentSpeed - HwInkRenderer.this.prevSpeed) / (float)time;
				if (Math.abs(speedDelta) > HwInkRenderer.this.maxRate) {
					float speedSign = speedDelta > 0.0F ? 1.0F : -1.0F;
					currentSpeed = HwInkRenderer.this.prevSpeed + speedSign * HwInkRenderer.this.maxRate * (float)time;
				}
			}
			float alphaCurrent = (float)Math.exp(HwInkRenderer.this.decayRate * Math.pow(currentSpeed, HwInkRenderer.this.decayPower));
			float alphaPrev = (float)Math.exp(HwInkRenderer.this.decayRate * Math.pow(HwInkRenderer.this.prevSpeed, HwInkRenderer.this.decayPower));
			// The first call of a stroke stamps once at the start point and moves distance on by
			// one step.
			if (HwInkRenderer.this.distance == 0.0F) {
				HwInkRenderer.this.brush.draw(HwInkRenderer.this.canvas, HwInkRenderer.this.paint, HwInkRenderer.this.lastPos[0], HwInkRenderer.this.lastPos[1], alphaCurrent);
				HwInkRenderer.this.distance += HwInkRenderer.this.step;
				HwInkRenderer.this.dirty.union(new Rect((int)HwInkRenderer.this.lastPos[0], (int)HwInkRenderer.this.lastPos[1], (int)HwInkRenderer.this.lastPos[0] + HwInkRenderer.this.brush.getWidth(), (int)HwInkRenderer.this.lastPos[1] + HwInkRenderer.this.brush.getHeight()));
			}
			// Counts the whole steps that fit in the remaining length; a negative count draws
			// nothing. Length 20, distance 12 and step 2 give 4 stamps, at 12, 14, 16 and 18,
			// leaving distance at 20. Since i / totalSteps stays below 1, scales run from
			// alphaPrev toward alphaCurrent without reaching it.
			float totalSteps = (float)Math.floor((currentLength - HwInkRenderer.this.distance) / HwInkRenderer.this.step);
			float alphaDiff = alphaCurrent - alphaPrev;
			for (int i = 0; i < totalSteps; ++i) {
				HwInkRenderer.this.pathMeasure.getPosTan(HwInkRenderer.this.distance, HwInkRenderer.this.pos, HwInkRenderer.this.tan);
				float alpha = alphaPrev + ((float)i / totalSteps) * alphaDiff;
				HwInkRenderer.this.brush.draw(HwInkRenderer.this.canvas, HwInkRenderer.this.paint, HwInkRenderer.this.pos[0], HwInkRenderer.this.pos[1], alpha);
				HwInkRenderer.this.dirty.union(new Rect((int)HwInkRenderer.this.pos[0], (int)HwInkRenderer.this.pos[1], (int)HwInkRenderer.this.pos[0] + HwInkRenderer.this.brush.getWidth(), (int)HwInkRenderer.this.pos[1] + HwInkRenderer.this.brush.getHeight()));
				HwInkRenderer.this.distance += HwInkRenderer.this.step;
			}
			// The tail length is (alphaCurrent - minScale) * 100 * step, capped at the path
			// length, and is stamped backwards from the end with the scale falling 0.01 per stamp.
			// alphaCurrent 0.9, minScale 0.5 and step 2 give 80 px and 40 stamps, ending at 0.51.
			if (flag && (alphaCurrent > HwInkRenderer.this.brush.getMinScale())) {
				float tailLength = (alphaCurrent - HwInkRenderer.this.brush.getMinScale()) * 100.0F * HwInkRenderer.this.step;
				if (tailLength > currentLength) tailLength = currentLength;
				float tailSteps = tailLength / HwInkRenderer.this.step;
				for (int i = 0; i < tailSteps; ++i) {
					HwInkRenderer.this.pathMeasure.getPosTan(currentLength - HwInkRenderer.this.step * i, HwInkRenderer.this.pos, HwInkRenderer.this.tan);
					float alpha = alphaCurrent - i * 0.01F;
					HwInkRenderer.this.brush.draw(HwInkRenderer.this.canvas, HwInkRenderer.this.paint, HwInkRenderer.this.pos[0], HwInkRenderer.this.pos[1], alpha);
				}
			}
			HwInkRenderer.this.view.postInvalidate(HwInkRenderer.this.dirty.left, HwInkRenderer.this.dirty.top, HwInkRenderer.this.dirty.right, HwInkRenderer.this.dirty.bottom);
			HwInkRenderer.this.pendingRects.add(HwInkRenderer.this.dirty);
			// prevSpeed becomes the starting value for the next segment's blend.
			HwInkRenderer.this.prevSpeed = currentSpeed;
		}

		/**
		 * Stamps at a fixed scale (0.75 in brush mode 2, otherwise 1.0) every step pixels from
		 * distance up to and including the path length, then posts the covered region. The scale
		 * does not vary with speed, and no end tail is added.
		 */
		private void drawTail() {
			HwInkRenderer.this.dirty = new Rect();
			float currentLength = HwInkRenderer.this.pathMeasure.getLength();
			if (HwInkRenderer.this.distance == 0.0F) {
				HwInkRenderer.this.brush.draw(HwInkRenderer.this.canvas, HwInkRenderer.this.paint, HwInkRenderer.this.lastPos[0], HwInkRenderer.this.lastPos[1], 1.0F);
				HwInkRenderer.this.dirty.union(new Rect((int)HwInkRenderer.this.lastPos[0], (int)HwInkRenderer.this.lastPos[1], (int)HwInkRenderer.this.lastPos[0] + HwInkRenderer.this.brush.getWidth(), (int)HwInkRenderer.this.lastPos[1] + HwInkRenderer.this.brush.getHeight()));
				HwInkRenderer.this.distance += HwInkRenderer.this.step;
			}
			if (HwInkRenderer.this.mode == 2) {
				HwInkRenderer.this.scale = 0.75F;
			} else {
				HwInkRenderer.this.scale = 1.0F;
			}
			for (; HwInkRenderer.this.distance <= currentLength; HwInkRenderer.this.distance += HwInkRenderer.this.step) {
				HwInkRenderer.this.pathMeasure.getPosTan(HwInkRenderer.this.distance, HwInkRenderer.this.pos, HwInkRenderer.this.tan);
				float brushScale = HwInkRenderer.this.scale;
				HwInkRenderer.this.brush.draw(HwInkRenderer.this.canvas, HwInkRenderer.this.paint, HwInkRenderer.this.pos[0], HwInkRenderer.this.pos[1], brushScale);
				HwInkRenderer.this.dirty.union(new Rect((int)HwInkRenderer.this.pos[0], (int)HwInkRenderer.this.pos[1], (int)HwInkRenderer.this.pos[0] + HwInkRenderer.this.brush.getWidth(), (int)HwInkRenderer.this.pos[1] + HwInkRenderer.this.brush.getHeight()));
			}
			HwInkRenderer.this.view.postInvalidate(HwInkRenderer.this.dirty.left, HwInkRenderer.this.dirty.top, HwInkRenderer.this.dirty.right, HwInkRenderer.this.dirty.bottom);
			HwInkRenderer.this.pendingRects.add(HwInkRenderer.this.dirty);
		}
	}

	@Override
	public final boolean hasStrokes() {
		return this.strokeCount > 0;
	}

	@Override
	public final void setEffectEnabled(boolean isNight) {
		// Takes effect for DOWN points that are queued and drawn after this call, turning the fade
		// before each new stroke on or off.
		this.nightMode = isNight;
	}

	@Override
	public final void updateColorFilter() {
		this.paint.setColorFilter(NightMode.getColorFilter());
	}
}
