/*
 * Draws strokes directly on the calling thread as Paths of quadratic curves, stroked with the
 * brush's own Paint onto an offscreen ARGB_4444 bitmap that draw() copies to the view. DOWN starts
 * a new Path, and each MOVE or UP extends it and redraws it whole; only the area around the latest
 * segment is invalidated. A stroke counts towards hasStrokes once its UP arrives, and
 * setInkAlpha(0) clears both the bitmap and that list. With the effect enabled, each DOWN fades
 * the existing ink and invalidates the whole view.
 */
package com.tencent.qqpinyin.handwrite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpinyin.handwrite.brush.BrushEffect;
import com.tencent.qqpinyin.night.NightMode;

import java.util.ArrayList;

public final class HwPathRenderer extends HwRenderer {
	private BrushEffect penStyle = null;
	Path path = new Path();
	private ArrayList<Path> paths = new ArrayList();
	private Point lastPoint = new Point();
	public boolean nightMode = false;
	PathMeasure pathMeasure = new PathMeasure();

	public HwPathRenderer(HWView view) {
		this.view = view;
	}
	private Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
	private Canvas canvas = new Canvas(this.bitmap);
	private HWView view;

	@Override
	public final void resize(Rect rect) {
		// A changed size swaps a new, empty bitmap into the same canvas, which drops existing ink.
		// Zero or negative sizes keep the old bitmap.
		if ((this.bitmap.getWidth() != rect.width()) || (this.bitmap.getHeight() != rect.height())) {
			if (rect.width() <= 0) return;
			if (rect.height() <= 0) return;
			this.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
			this.canvas.setBitmap(this.bitmap);
		}
	}

	@Override
	public final void setBrush(BrushEffect pen) {
		this.penStyle = pen;
		// Changes the brush's own Paint. setBrush must run before draw, addTouchPoint or updateColorFilter,
		// because all of them dereference penStyle.
		this.penStyle.getPaint().setAntiAlias(true);
		this.penStyle.getPaint().setStyle(Paint.Style.STROKE);
		this.penStyle.getPaint().setStrokeCap(Paint.Cap.ROUND);
		this.penStyle.getPaint().setStrokeJoin(Paint.Join.ROUND);
		updateColorFilter();
	}

	@Override
	public final void draw(Canvas inputCanvas) {
		// The brush Paint, with its alpha and colour filter, is also used to copy the bitmap.
		// setInkAlpha therefore affects both new strokes and how existing ink is shown.
		inputCanvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.penStyle.getPaint());
	}

	@Override
	public final void setInkAlpha(int alphaValue) {
		if (alphaValue == 0) {
			this.canvas.drawColor(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_OUT);
			this.path.reset();
			this.paths.clear();
		} else {
			this.penStyle.getPaint().setAlpha(alphaValue);
		}
	}

	/**
	 * Redraws the whole current path, then invalidates a square centred on the midpoint of the
	 * last and new points. Its half-side is max(|dx|, |dy|) / 2 plus the brush width. With last
	 * (10,10), new (30,16) and width 8: dx is 20, dy is 6, the centre is (20,13) and the rect is
	 * (2,-5,38,31).
	 */
	private void drawStroke(Point present) {
		this.canvas.drawPath(path, this.penStyle.getPaint());
		int tmpDis = lastPoint.x - present.x;
		if (tmpDis <= 0) {
			tmpDis *= -1;
		}
		int tmpDis2 = this.lastPoint.y - present.y;
		if (tmpDis2 <= 0) {
			tmpDis2 *= -1;
		}
		if (tmpDis > tmpDis2) {
			tmpDis2 = tmpDis;
		}
		Point center = new Point((this.lastPoint.x + present.x) / 2, (this.lastPoint.y + present.y) / 2);
		Rect rect = new Rect(center.x - (tmpDis2 / 2) - this.penStyle.getWidth(), center.y - (tmpDis2 / 2) - this.penStyle.getWidth(), center.x + (tmpDis2 / 2) + this.penStyle.getWidth(), center.y + (tmpDis2 / 2) + this.penStyle.getWidth());
		this.view.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
	}

	@Override
	public final void addTouchPoint(int touchX, int touchY, int action) {
		if (touchX == -1) return;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		{
			// A fresh Path leaves the one stored in paths at the previous UP unchanged.
			this.path = new Path();
			this.path.moveTo(touchX, touchY);
			this.lastPoint.x = touchX;
			this.lastPoint.y = touchY;
			// Every stroke starts opaque, whatever alpha setInkAlpha set before.
			this.penStyle.getPaint().setAlpha(255);
			if (nightMode) {
				// fade out the strokes drawn so far
				this.canvas.drawColor(620756992, PorterDuff.Mode.DST_OUT);
				view.postInvalidate();
				return;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			// The integer midpoints truncate, for example (3 + 4) / 2 = 3. The curve ends at the
			// midpoint toward the lifted point, not at the point itself.
			this.path.quadTo(this.lastPoint.x, this.lastPoint.y, (lastPoint.x + touchX) / 2, (lastPoint.y + touchY) / 2);
			boolean flag = this.nightMode;
			this.drawStroke(new Point(touchX, touchY));
			// Only completed strokes are added, so hasStrokes stays false until the first UP
			// arrives.
			this.paths.add(this.path);
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			this.path.quadTo(this.lastPoint.x, this.lastPoint.y, (this.lastPoint.x + touchX) / 2, (this.lastPoint.y + touchY) / 2);
			boolean flag = this.nightMode;
			this.drawStroke(new Point(touchX, touchY));
			// lastPoint moves only on MOVE, so an UP's curve uses the last MOVE point as its
			// control point.
			this.lastPoint.x = touchX;
			this.lastPoint.y = touchY;
			break;
		}
		}
	}

	@Override
	public final boolean hasStrokes() {
		return this.paths.size() > 0;
	}

	@Override
	public final void setEffectEnabled(boolean isNight) {
		this.nightMode = isNight;
	}

	@Override
	public final void updateColorFilter() {
		this.penStyle.getPaint().setColorFilter(NightMode.getColorFilter());
	}
}
