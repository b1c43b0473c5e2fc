/*
 * A percentage slider drawn directly on a canvas: a rounded track, a fill whose width follows the
 * progress, a round thumb at the progress position and, while a finger is down, a "N%" label above
 * the thumb. onMeasure turns fixed dp and sp sizes into pixels and lays out the track, fill, thumb
 * and label rectangles from the measured width. onTouchEvent passes events to handleTouch, which
 * maps the finger's x to progress; it then reports the value with this view's id and invalidates
 * so onDraw repaints. All geometry is created in onMeasure, so drawing and touch handling depend
 * on a measure pass having run first.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import com.tencent.qqpinyin.R;


public class CustomSkinProgressBar extends View {
	private Paint paint;
	private int topMargin;
	private int viewWidth;

	public CustomSkinProgressBar(Context context) {
		super(context, null);
		// Reads the starting progress from the attributes; the fallback of 10 applies when the
		// attribute is not set.
		this.initAttributes(null, 0);
	}

	public CustomSkinProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttributes(attrs, 0);
	}

	public CustomSkinProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initAttributes(attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);

		final Context context = this.getContext();
		// Every measure pass recomputes all sizes in pixels for the current display density, so
		// each field below holds pixels, not dp.
		this.barHeight = dpToPx(context, 20);
		this.innerHeight = dpToPx(context, 17);
		this.trackLeftMargin = dpToPx(context, 15);
		this.topMargin = dpToPx(context, 5) ;
		this.rightMargin = dpToPx(context, 20);
		this.extraPadding = dpToPx(context, 5);
		this.spacing = dpToPx(context, 10);
		this.thumbDiameter = dpToPx(context, 30);
		this.touchSize = dpToPx(context, 30);
		// The text size is in scaled pixels, so it follows the user's font scale; the track is
		// pushed down by this height to leave room for the label.
		this.textSize = 
				TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 
						16, 
						this.getResources()
							.getDisplayMetrics());
		this.cornerRadius = dpToPx(context, 10);
		
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		
		this.textPaint = new TextPaint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setTextSize(textSize);
		this.textPaint.setColor(0xFF8A8A8A);
		
		this.trackRect = new Rect();
		this.trackRect.left = this.trackLeftMargin;
		// The track top is rounded from top margin + spacing + text height. For example, at
		// density 2 with font scale 1 this is 10 + 20 + 32 + 0.5, which truncates to 62.
		this.trackRect.top = (int) (this.topMargin
				+ this.spacing
				+ this.textSize
				+ 0.5);
		this.trackRect.right = this.viewWidth - this.rightMargin;
		this.trackRect.bottom = this.trackRect.top + this.barHeight;
		
		this.progressRect = new Rect();
		// The fill is inset by half the height difference so it stays centred inside the track.
		// For example, a 40px bar and a 34px inner height give gapY 3.
		int gapY = (this.barHeight - this.innerHeight) / 2;
		this.progressRect.left = this.trackRect.left + gapY;
		// The fill starts with zero width; onDraw sets its right edge from progress on every
		// frame.
		this.progressRect.right = this.progressRect.left;
		this.progressRect.top = this.trackRect.top + gapY;
		this.progressRect.bottom = this.trackRect.bottom - gapY;
		
		this.thumbRect = new Rect();
		// The thumb extends above and below the track by half the difference between its diameter
		// and the bar height. onDraw rewrites its horizontal bounds, and handleTouch hit-tests
		// against them.
		final int gapX = (this.thumbDiameter - this.barHeight) / 2;
		this.thumbRect.top = this.trackRect.top - gapX;
		this.thumbRect.bottom = this.trackRect.bottom + gapX;
		this.thumbRect.left = this.progressRect.left + this.thumbDiameter / 2;
		this.thumbRect.right = this.thumbRect.left + this.thumbDiameter;
		
		// Only the vertical extent is fixed here; onDraw places left and right around the thumb
		// each time the label is drawn.
		this.textRect = new Rect();
		this.textRect.top = 0;
		this.textRect.bottom = (int) (this.textSize + 0.5);
	}
	
	private Rect trackRect;
	private Rect progressRect;
	private Rect thumbRect;
	private Rect textRect;
	private int thumbDiameter;
	private int touchSize;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		// ACTION_DOWN stores the start point that handleTouch hit-tests. MOVE and UP reuse that
		// start point, so whether a drag happens depends on where the gesture began.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touching = true;
			this.touchPoint = new Point((int) event.getX(), (int) event.getY());
			handled = this.handleTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The final x is applied before the drag flags are cleared, so lifting the finger
			// commits the last position as progress.
			handled = this.handleTouch(event);
			this.touching = false;
			this.dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			this.touching = true;
			handled = this.handleTouch(event);
			break;
		}

		// Every handled event reports the progress together with getId(), which lets one listener
		// serve several bars.
		if (handled) {
			if (null != this.listener) {
				this.listener.onProgressChanged(this.progress, this.getId());
			}
			this.invalidate();
		} else {
			// Events that do not drag the bar fall back to the default View handling.
			handled = super.onTouchEvent(event);
		}

		return handled;
	}
	
	private int innerHeight;
	private int barHeight;
	private int trackLeftMargin;
	private int rightMargin;
	private int extraPadding;
	private int spacing;
	private int cornerRadius;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Fills a rounded rectangle one pixel larger on every side behind the track, so a thin
		// outline shows around it.
		this.paint.setColor(0x0FFD0DF3);
		RectF rectF = new RectF(
				this.trackRect.left - 1,
				this.trackRect.top - 1, 
				this.trackRect.right + 1,
				this.trackRect.bottom + 1);
		canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
		
		this.paint.setColor(0xFFD7E5EF);
		rectF = new RectF(
				this.trackRect.left,
				this.trackRect.top,
				this.trackRect.right, 
				this.trackRect.bottom);
		canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);
		
		int trackWidth = this.trackRect.width();
		// The fill width is the track width scaled by progress percent. For example, a 600px track
		// at 25 gives 150px, measured from the fill's inset left edge.
		int seekWidth = (int)(trackWidth * (this.progress / 100.0f));
		this.progressRect.right = this.progressRect.left + seekWidth;
		final Rect rect1 = this.progressRect;
		
		this.paint.setColor(0xFF2193FD);
		rectF = new RectF(
				rect1.left,
				rect1.top,
				rect1.right, 
				rect1.bottom);
		canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.paint);

		// The thumb is drawn as a circle one pixel wider behind the main circle, which gives it an
		// outline.
		final Point point2 = this.getThumbCenter();
		this.paint.setColor(0xFFCDCDCD);
		canvas.drawCircle(
				point2.x, 
				point2.y, 
				this.thumbDiameter / 2 + 1, 
				this.paint);
		this.paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(
				point2.x, 
				point2.y, 
				this.thumbDiameter / 2, 
				this.paint);
		// Thumb bounds follow the drawn position, so the next ACTION_DOWN is hit-tested where the
		// thumb actually appears.
		this.thumbRect.left = point2.x - this.thumbDiameter / 2;
		this.thumbRect.right = point2.y - this.thumbDiameter / 2;
		this.thumbRect.right = point2.x + this.thumbDiameter / 2;
		this.thumbRect.bottom = point2.y + this.thumbDiameter / 2;
		
		if (this.touching) {
			// Show the percentage above the thumb while touching
			Point point3 = this.getThumbCenter();
			String s1 = this.progress + "%";
			float textWidth = this.textPaint.measureText(s1);
			// The label bounds are centred on the thumb's x and widened by half a pixel on each
			// side. Because the paint is centre-aligned, drawText takes the centre x, and the
			// baseline is the middle of textRect plus half the text size.
			this.textRect.left = (int) (point3.x - textWidth / 2 - 0.5);
			this.textRect.right = (int) (point3.x + textWidth / 2 + 0.5);
			
			canvas.drawText(
					s1, 
					this.textRect.left + this.textRect.width() / 2,
					this.textRect.top + this.textRect.height() / 2 + textSize / 2,
					this.textPaint);
		}
		
		super.onDraw(canvas);
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.progressBarAttrs, defStyle, 0);
		// Index 0 of the styleable array supplies the progress, or 10 when it is absent. recycle
		// must come after the read.
		this.progress = a.getInteger(0, 10);
		a.recycle();
	}

	private OnProgressChangeListener listener;
	private boolean touching = false;
	private int progress = 10;
	private boolean dragging = false;
	private Point touchPoint;
	private TextPaint textPaint;
	private float textSize;

	public final void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	private boolean handleTouch(MotionEvent event) {
		boolean handled = false;
		
		// touchPoint stays null until the first ACTION_DOWN, so no event before that can change
		// progress.
		if (null != this.touchPoint) {
			int touchX = this.touchPoint.x;
			int touchY = this.touchPoint.y;
			
			// Dragging starts only when the touch began on the track or the thumb
			if (!this.dragging) {
				boolean inTrack = this.trackRect.contains(touchX, touchY);
				boolean inThumb = this.thumbRect.contains(touchX, touchY);
				this.dragging = inTrack || inThumb;
			}
			
			if (this.dragging) {
				float x = event.getX();
				Rect rect = this.trackRect;
				float trackWidth = rect.width();
				// x is clamped to the track, which keeps touch-driven progress within 0..100. For
				// a track from 30 to 630: x 180 gives 150/600*100 = 25, x 10 gives 0 and x 700
				// gives 100; fractions are truncated.
				float offsetX = x - rect.left;
				if (x < rect.left) {
					offsetX = 0.0f;
				} else if (x > rect.right) {
					offsetX = trackWidth;
				}
				this.progress = (int)((offsetX / trackWidth) * 100f);
				handled = true;
			}
		}
		
		return handled;
	}
	
	private Point getThumbCenter() {
		Rect rect = this.trackRect;
		int trackWidth = rect.width();
		int trackHeight = rect.height();
		Point point = new Point();
		// The centre x is the track's left edge plus the progress fraction of its width,
		// truncated; the centre y is the track's vertical middle.
		point.x = (int) (rect.left + trackWidth * (this.progress / 100.0f));
		point.y = rect.top + trackHeight / 2;
		return point;
	}

	/**
	 * Called after each handled touch event with the new progress and the id of the bar;
	 * setProgress does not call it.
	 */
	public interface OnProgressChangeListener {
		void onProgressChanged(int progress, int id);
	}

	// Converts dp to pixels; any positive size yields at least one pixel.
	private static int dpToPx(final Context ctx, final float dp) {
		final DisplayMetrics displayMetrics = 
				ctx.getResources().getDisplayMetrics();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				dp,
				displayMetrics);

		// Rounds half up, so 10.4px becomes 10. A value such as 0.3px rounds to 0 and is then
		// raised to 1.
		int res = (int) (px + 0.5);

		return (res == 0 && px > 0) ? 1 : res;
	}

	/**
	 * Stores the value as given, with no range check and no listener call; the next draw uses it
	 * for the fill and the thumb.
	 */
	public final void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

}
