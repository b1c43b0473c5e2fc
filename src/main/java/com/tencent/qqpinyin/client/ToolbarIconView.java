/*
 * Draws the slice of a source bitmap that lies above the toolbar, so it sits just above the
 * toolbar's top edge inside the view. The setters store the bitmap, the toolbar rectangle in that
 * bitmap, the toolbar's top in the view and the view size. calcRects turns them into source and
 * destination rectangles during onMeasure, so new values take effect only after the view is
 * measured again. onDraw then copies the source slice into the destination, scaled and using the
 * paint's alpha.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ToolbarIconView extends View{
	
	private int iconHeight = 0;
	private int iconWidth = 0;
	
	private Paint mPaint = null;
	
	private int viewAlpha = 255;
	
	private Rect toolbarRectInSrcBackground = null;
	
	private Bitmap srcBackground = null;
	
	private Rect srcBackgroundRect = null;
	
	private Rect topRectInSrcBackground;
	
	private Rect destTopRectInView;
	
	private int toolbarTopInView = 0;
	
	public ToolbarIconView(Context context) {
		super(context);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * The source slice spans the whole bitmap width from its top down to the toolbar's top, and
	 * the destination has the same height, ending at toolbarTopInView. For example, a toolbar top
	 * of 27 and toolbarTopInView of 40 maps source rows 0 to 27 onto view rows 13 to 40.
	 */
	private void calcRects(){
		
		if(topRectInSrcBackground == null){
			// The slice is created only once, from the bitmap bounds known at that time.
			if(srcBackgroundRect != null)
				topRectInSrcBackground = new Rect(srcBackgroundRect);
			else
				topRectInSrcBackground = new Rect();
		}
		
		if(toolbarRectInSrcBackground != null)
			topRectInSrcBackground.bottom = toolbarRectInSrcBackground.top;
		
		if(destTopRectInView == null){
			destTopRectInView = new Rect();
		}
			
		destTopRectInView.left = 0;
		destTopRectInView.top = toolbarTopInView - topRectInSrcBackground.bottom;
		destTopRectInView.right = iconWidth;
		destTopRectInView.bottom = toolbarTopInView;
	}
	
	public int getIconHeight(){
		return iconHeight;
	}
	
	public int getIconWidth(){
		return iconWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setSrcBackground has received a bitmap.
		if(srcBackground != null){
			canvas.drawBitmap(srcBackground, topRectInSrcBackground, destTopRectInView, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(iconWidth, iconHeight);
		
		calcRects();
	}
	
	public void setBackgroundAlpha(int a){
		viewAlpha = a;
		mPaint.setAlpha(viewAlpha);
	}
	
	public void setIconHeight(int h) {
		iconHeight = h;
	}
	
	public void setIconWidth(int w) {
		iconWidth = w;
	}
	
	public void setSrcBackground(Bitmap bmp){
		// A null bitmap is ignored, so the previous bitmap and its bounds stay in place.
		if(bmp != null){
			srcBackground = bmp;
			
			srcBackgroundRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		}
	}
	
	public void setToolbarRectInSrcBackground(Rect rect){
		toolbarRectInSrcBackground = rect;
	}
	
	public void setToolbarTopInView(int t){
		toolbarTopInView = t;
	}
}
