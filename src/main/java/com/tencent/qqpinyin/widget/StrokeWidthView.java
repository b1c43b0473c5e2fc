/*
 * Draws a grey sample line whose thickness is set through setStrokeWidth, to preview a pen width.
 * initStrokeView sets up the paint once. onSizeChanged recomputes the centre point and a
 * wave-shaped path, and onDraw centres a line of fixed 35 dp length on that point.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class StrokeWidthView extends View {
	private float mStrokeWidth = 0;
	private Paint mPaint = null;
	private Path mPath = null;
	private int mLine = 0;
	private int mTipTextSize = 0;
	private PointF mPoint = new PointF();
	public StrokeWidthView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initStrokeView();
	}

	public StrokeWidthView(Context context) {
		super(context);
		initStrokeView();
	}
	private final void initStrokeView() {
		mStrokeWidth = 10;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Density is truncated to an int before multiplying, so the size is 23 px at density 1.5
        // and 46 px at 2.0.
        mTipTextSize = 23 * (int)getContext().getResources().getDisplayMetrics().density;
        mPaint.setTextSize(mTipTextSize);
        mPath = new Path();
        mLine = dipToPixel(35);
	}
	
	public void setStrokeWidth(float width)
	{
		mStrokeWidth = width;
		mPaint.setStrokeWidth(mStrokeWidth);
		invalidate();
	}
	
	private int dipToPixel(int dp)
	{
		// Rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5 + 0.5, which is 53.
		return (int)(dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	private void calculateLayoutInfo()
	{
		Rect rc = new Rect();
		rc.left = getLeft();
		rc.right = getRight();
		rc.top = getTop();
		rc.bottom = getBottom();
		mPaint.setTextSize(mTipTextSize);

		// The wave starts 2h/3 left of the horizontal centre at mid height. Each relative quad
		// moves 2h/3 right, first bowing down and then up, so the curve spans 4h/3 centred on the
		// view.
		PointF firstPoint = new PointF(rc.width() / 2.0f - rc.height() * 2.0f / 3.0f,rc.height() / 2.0f);
        PointF ctrl1 = new PointF(rc.height() / 3.0f,rc.height() / 6.0f);
        PointF point1= new PointF(rc.height() * 2.0f / 3.0f,0);
        PointF ctrl2 = new PointF(rc.height() / 3.0f,- rc.height() / 6.0f);
        PointF point2= new PointF(rc.height() * 2.0f / 3.0f,0);
        mPath.reset();
        mPath.moveTo(firstPoint.x, firstPoint.y);
        mPath.rQuadTo(ctrl1.x, ctrl1.y, point1.x, point1.y);
        mPath.rQuadTo(ctrl2.x, ctrl2.y, point2.x, point2.y);
        mPoint.set(rc.width()/2, rc.height()/2);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateLayoutInfo();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The colour is reset to grey on every draw, replacing the red set in initStrokeView.
		mPaint.setColor(0xFFCCCCCC);
		float beginX = mPoint.x - mLine/2; 
		// Both ends are pulled in by half the stroke width, because round caps reach that far past
		// each end, which keeps the visible length at mLine. With mLine 53 and width 12 the line
		// runs from centre-20 to centre+20 and shows from centre-26 to centre+26.
		canvas.drawLine(beginX + mStrokeWidth / 2 ,
						mPoint.y,
						mPoint.x + mLine/2 - mStrokeWidth / 2,
						mPoint.y,
						mPaint);
	}
}
