/*
 * Draws a blue dashed rounded rectangle inset 11% from each edge of a host view. The view's width
 * and height are read on each draw. Stroke width, dash length and gap length come from dimension
 * resources.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.R;

/**虚线圆角框背景
 * 
 *
 */
class DashboxBackground extends Drawable{
	/**
	 * 画笔
	 */
	private  Paint mPaint;
	/**
	 * 绘制区域
	 */
	private View mView;
	private Context mContext;
	/**
	 * Sizes come from the given view at draw time, not from this drawable's bounds.
	 */
	public DashboxBackground(View view, Context context) {
		mView = view;
		mContext = context;
		mPaint = new Paint();
	}
	/**
	 * Insets are recomputed on each call; for example, a view 200 wide and 100 high gives the
	 * rectangle (22, 11)–(178, 89). The single Paint is reused and all of its settings are
	 * rewritten here.
	 */
	public void draw(Canvas canvas){
		
		// 左上坐标X
		final float mLeftTopX = mView.getWidth()*0.11f;
		// 右下坐标X
		final float mRightBottomX = mView.getWidth()-mView.getWidth()*0.11f;
		// 左上坐标Y
		final float mLeftTopY = mView.getHeight()*0.11f;
		// 右下坐标Y
		final float mRightBottomY = mView.getHeight()-mView.getHeight()*0.11f;
	
		// 边框粗细
		final float mBorederWidth = mContext.getResources().getDimension(R.dimen.fullhw_border_width);
		// 虚线段长度
		final float mDashPathLineWidth = mContext.getResources().getDimension(R.dimen.fullhw_dash_path_line_width);
		// 虚线间隔
		final float mDashPathGapWidth = mContext.getResources().getDimension(R.dimen.fullhw_dash_path_gap_width);		
		
		mPaint.setAntiAlias( true );
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xff4285c0);
		
	    // 设置画笔的粗细
		mPaint.setStrokeWidth(mBorederWidth);
        
		// 设置画笔的样式  
		DashPathEffect mPathEffect = new DashPathEffect (new float[] { mDashPathLineWidth, mDashPathGapWidth } , 1);
		mPaint.setPathEffect ( mPathEffect );
		
		// Corners use a radius of 4 in both x and y.
		canvas.drawRoundRect( new RectF( mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY ), 4, 4, mPaint );
	}

	@Override
	public int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

	/**
	 * Empty, so alpha and color filters set on this drawable have no effect on the drawing.
	 */
	@Override
	public void setAlpha(int alpha) {	
	}

	@Override
	public void setColorFilter(ColorFilter cf) {	
	}
}
