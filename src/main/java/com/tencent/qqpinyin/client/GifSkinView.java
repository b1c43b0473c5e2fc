/*
 * Draws the current GIF frame from the inherited decoder, scaled to fit within 75% of an
 * externally set bounds rectangle and centered in it. setBounds must be called before the view
 * measures or draws; until then it measures 0×0 and onDraw returns early. onDraw computes the
 * scaled size and passes it to setShowDimension, which builds the centered destination rect, then
 * draws the frame into that rect. refresh advances the decoder so that a later draw can show the
 * following frame.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.widget.gifview.GifView;

public final class GifSkinView extends GifView{
	private FloatRect bounds = null;
	private int gravity = 0;
	private int mode = 0;
	public GifSkinView(Context context) {
		super(context);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes only from bounds; the parent's measure specs are ignored.
		if(bounds == null){
			setMeasuredDimension(0, 0);
		}else{
			setMeasuredDimension((int)bounds.width, (int)bounds.height);
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas){
		if(gifDecoder != null){
			// A frame is fetched from the decoder only when none is held yet.
			if(currentImage == null){
				currentImage = gifDecoder.getImage();
			}
			if(currentImage == null || bounds == null || currentImage.getWidth() * currentImage.getHeight() <= 0){
				return;
			}
			// 按控件区域的 75% 等比缩放当前帧
			float physScale = Math.min(bounds.width * 0.75f / currentImage.getWidth(), bounds.height * 0.75f / currentImage.getHeight());
			// Example: bounds 200×100 and a 50×50 frame give min(150/50, 75/50) = 1.5, so the
			// target is 75×75.
			setShowDimension((int)(physScale * currentImage.getWidth()), (int)(physScale * currentImage.getHeight()));
			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(filter);
			// restoreToCount(n) below undoes both the save and the padding translation.
			int n = canvas.getSaveCount();
			canvas.save();
			canvas.translate((float) getPaddingLeft(), (float) getPaddingTop());
			if (showWidth != -1) {
				canvas.drawBitmap(currentImage,  null, rect, null);
			}
			canvas.restoreToCount(n);
		}
	}
	
	@Override
	public final void setShowDimension(int width, int height) {
		// Without bounds this call does nothing, and showWidth and rect keep their previous
		// values.
		if(bounds == null)
			return;
	    showWidth = width;
	    showHeight = height;
	    rect = new Rect();
	    // For a 75×75 target in 200×100 bounds the rect becomes (62, 12, 137, 87), centered within
	    // bounds.
	    rect.left = (int)((bounds.width - showWidth)/2.0f);
	    rect.top = (int)((bounds.height - showHeight)/2.0f);
	    rect.right = (int)((bounds.width + showWidth)/2);
	    rect.bottom = (int)((bounds.height + showHeight)/2);
	  }
	
	public final void setBounds(FloatRect bounds) {
		this.bounds = bounds;
	}

	public final void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void refresh() {
		if (gifDecoder != null) {
			gifDecoder.next();
		}
	}
}
