/*
 * Displays an image with crop highlight rectangles drawn over it and lets the user drag them by
 * touch. Each highlight keeps its own matrix, which is kept in step with the view's image matrix
 * on layout, zoom and pan so the highlight stays aligned with the image. On touch down a highlight
 * is picked; each move event feeds it the motion since the last event and pans the image when its
 * drawn rectangle crosses the view's edges. The activity field must be assigned before any touch
 * arrives, because onTouchEvent reads it first.
 */
package com.tencent.qqpinyin.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase{
	
	public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setLayerType exists only from API level 11, so older versions keep their default layer
        // type while newer ones are forced to software rendering.
        if(Build.VERSION.SDK_INT >= 11){
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
	/**
	 * Highlights are drawn and hit-tested in list order, so on touch down the earliest highlight
	 * that reports a hit wins.
	 */
	ArrayList<CropHighlightView> highlights = new ArrayList<CropHighlightView>();
	CropImageActivity activity;
   
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a bitmap the image matrix is not worth copying into the highlights.
        if (displayedImage.getBitmap() == null) {
            return;
        }

        for(CropHighlightView highlight : highlights) {
        	highlight.matrix.set(getImageMatrix());
        	highlight.invalidate();
        }
    }
    
    @Override
    protected final void onZoom (float scale, float centerX, float centerY) {
        super.onZoom(scale, centerX, centerY);
        for(CropHighlightView highlight : highlights) {
        	highlight.matrix.set(getImageMatrix());
        	highlight.invalidate();
        }
    }

    @Override
    protected final void onTranslate (float deltaX, float deltaY) {
        super.onTranslate(deltaX, deltaY);
        for(CropHighlightView highlight : highlights) {
        	// Only the shift is applied here, while layout and zoom copy the whole image matrix.
        	highlight.matrix.postTranslate(deltaX, deltaY);
        	highlight.invalidate();
        }
    }
    
    CropHighlightView activeHighlight = null;
    float downX;
    float downY;
    int handleType;
    private float zoomScale = 1.0f;
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// While the CropImageActivity is cropping, touches are returned unhandled.
    	boolean handled = activity.cropping == true;
    	
    	if(handled == false) {
    		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for(int i = 0; i < highlights.size(); ++i) {
					CropHighlightView c = highlights.get(i);
					int r = c.getHit(event.getX(), event.getY());
					// 1 means no hit, 32 means the highlight is grabbed for moving
					if(r != 1) {
						activeHighlight = c;
						handleType = r;
						downX = event.getX();
						downY = event.getY();
						// A hit value of 32 puts the highlight into Grow mode, and any other value
						// except 1 puts it into Move mode.
						activeHighlight.setMode((handleType == 32)?CropHighlightView.HighlightMode.Grow:CropHighlightView.HighlightMode.Move);
						// This break leaves the for loop, so only the first highlight hit becomes
						// active.
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(activeHighlight != null) {
					activeHighlight.handleMotion(handleType, event.getX() - downX, event.getY() - downY);
					// Saving the new position means each move event passes only the distance since
					// the previous event, not since the down event.
					downX = event.getX();
					downY = event.getY();

					Rect displayRect = activeHighlight.drawRect;
					int deltaDisplayX = 0;
					int deltaDisplayY = 0;
					
					// Overshoot on the left or top side wins, and the right or bottom side is
					// checked only when that gives zero. For example, if getLeft() is 0 and the
					// highlight's left edge is at -20, deltaDisplayX is 20 and the image pans 20
					// pixels right.
					deltaDisplayX = Math.max(0, getLeft() - displayRect.left);
					deltaDisplayX = deltaDisplayX != 0 ? deltaDisplayX : Math.min(0, getRight() - displayRect.right);
					deltaDisplayY = Math.max(0, getTop() - displayRect.top);
					deltaDisplayY = deltaDisplayY != 0 ? deltaDisplayY : Math.min(0, getBottom() - displayRect.bottom);

					if(deltaDisplayX != 0 || deltaDisplayY != 0) {
						panBy(deltaDisplayX, deltaDisplayY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(activeHighlight != null){
					activeHighlight.setMode(CropHighlightView.HighlightMode.Grow);
				}
				activeHighlight = null;
				break;
			}
	    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_UP:
				centerImage();
				break;
			case MotionEvent.ACTION_MOVE:
				// At scale 1.0 the image stays centered while dragging; when zoomed it is
				// recentered only on release.
				if(getScale() == 1.0f) {
					centerImage();
				}
				break;
	    	}
	    	handled = true;
    	}
        return handled;
    }
   
    @Override
    protected void onDraw(Canvas canvas) {
    	try {
    	super.onDraw(canvas);
        // Highlights are drawn after the image, so they appear on top of it.
        for(int i = 0; i < highlights.size(); ++i) {
        	highlights.get(i).draw(canvas);
        }
    	}
    	catch(Exception e) {}
    }
    
    @Override
    public final void clearHighlights() {
    	highlights.clear();
    }
    
    public final void addHighlight(CropHighlightView highlight) {
    	highlights.add(highlight);
    	invalidate();
    }
}
