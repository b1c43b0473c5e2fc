/*
 * Draws a circular loading spinner: a ring stroked with a sweep gradient, optionally over a
 * translucent dark disk. onLayout caches the view's size and derives the stroke width from it, and
 * onDraw reads those cached values, so sizes are only right after the first layout. An Animation
 * passed in from outside starts whenever the view becomes visible and is cancelled otherwise.
 */
package com.tencent.qqpinyin.translator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**转圈圈view，用以在加载的时候显示*/
public class LoadingView extends View {

	int width;
	int height;
	Paint paint=new Paint();
	//画笔宽度
	float strokeWidth;
	/**
	 * Each color pairs with the stop at the same index, so the sweep blends from the first color
	 * at fraction 0 to the second at 0.5833 (210 of 360 degrees), then holds to the end.
	 */
	int[] colors={0xD5D7DB,0x7FD5D7DB,0x7FD5D7DB};
	float[] positions={0f,0.5833333f,1f};
	Path arcPath=new Path();
	Animation loadingAnimation;
	// Whether a translucent disk is drawn behind the ring, for use over busy content.
	boolean hasBackgroundDrawable;
	Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}
	@Override
	public void onDraw(Canvas canvas) {
		if (hasBackgroundDrawable) {
			backgroundPaint.setColor(0x66000000);
			// The disk radius is half the width, so it exactly fills the view only when width
			// equals height.
			canvas.drawCircle(width/2, height/2, width/2, backgroundPaint);
		}
		paint.setStrokeWidth(strokeWidth);
		// The shader is rebuilt on every draw, so an array set through setColors shows at the next
		// redraw.
		SweepGradient sweepGradient=new SweepGradient(width/2,height/2,colors,positions);
		paint.setShader(sweepGradient);
		paint.setStyle(Paint.Style.STROKE);
		// For width 90, strokeWidth is 10 and the radius 35; the stroke is centred on that radius,
		// so the ring spans 30 to 40 and sits inside the view.
		canvas.drawCircle(width/2, height/2, width/2 - strokeWidth, paint);
		super.onDraw(canvas);
	}
	
	public void setColors(int[] colors)
	{
		this.colors = colors;
	}
	public void setHasBackgroundDrawable(boolean hasBackgroundDrawable)
	{
		this.hasBackgroundDrawable = hasBackgroundDrawable;
		invalidate();
	}
	/**传入动画，在显示隐藏的时候开始、停止动画*/
	public void setLoadingAnimation(Animation animation)
	{
		this.loadingAnimation = animation; 
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();
		// One ninth of the width.
		strokeWidth = 0.11111111f * width;
		Path p = new Path();
		RectF r = new RectF(0,0,width,height);
		p.arcTo(r, 0, 180);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (loadingAnimation !=null) {
			if (visibility == View.VISIBLE) { 
				loadingAnimation.start();
				startAnimation(loadingAnimation);
			}else {
				loadingAnimation.cancel();
				clearAnimation();
			}
		}
	}
}
