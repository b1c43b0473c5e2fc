/*
 * Draws the rounded-square background of a toolboard option, centred in its host view, using one
 * of four color sets: night skin or default, each split into selected or normal. All sizes are a
 * base length times a scale factor, so the shape follows the input scale, and landscape shrinks it
 * further. One Paint is reused across the layered draws, so a shadow, style, color or path effect
 * set for one layer stays until a later step changes it, even across calls to draw.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

/**
 * The host view gives the bounds used for centring, and the context gives colors, dimensions and
 * orientation; the selection flag is fixed at construction.
 */
class ItemBackground extends Drawable {
	private Paint mPaint = new Paint();
	private View mView;
	private Context mContext;
	private Boolean mIsSelected;
	
    public ItemBackground(View view, Context context, Boolean isSelected) {
        mView = view;
        mContext = context;
        mIsSelected = isSelected;
    }
    
    @Override
    public void setAlpha(int alpha) {
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
    
    public void draw(Canvas canvas) {
    	int portColor;
    	int portDarkColor;
    	int portBorderColor;
    	int portLineColor;
        
    	// The smaller axis factor keeps the square within the shorter axis; in landscape it is
    	// scaled by 360/385 again, so a factor of 1.0 becomes about 0.935.
    	float factor = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
    	if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		factor = factor*360f/385f;
    	}

    	float radiusX = 3.6f*factor;
    	float radiusY = 3.6f*factor;
    	float padding = 4f*factor;
    	float size = 114f*factor;
    	float distance = 15f*factor;
    	
    	// The outer box is size plus padding on each side (122 at factor 1), centred horizontally
    	// and raised by half of distance; at factor 1 a 200x200 view gives left 39, right 161, top
    	// 31.5 and bottom 153.5. getWidth()/2 is integer division, so an odd width drops the half
    	// pixel.
    	float left = mView.getWidth()/2 - ((size + 2*padding)/2);
        float right = mView.getWidth()/2 + ((size + 2*padding)/2);
        float top = mView.getHeight()/2 - distance/2 - ((size + 2*padding)/2);
        float bottom = mView.getHeight()/2 - distance/2 + ((size + 2*padding)/2);
    	
        mPaint.setAntiAlias(true);
    	
    	float shadowRadius = 4.5f*factor;
    	float shadowY = 2.7f*factor;
    	float portLineHeight = 1.8f*factor;
    	float portLineShadowY = 0.9f*factor;
        
        // Every branch assigns all four colors, so each one is set before it is read below.
        if (ToolboardConst.isNightSkin()) {
        	if (mIsSelected) {
        		portColor = mContext.getResources().getColor(R.color.skin_option_selected_port_color_black);
            	portDarkColor = mContext.getResources().getColor(R.color.skin_option_selected_dark_port_color_black);
            	portBorderColor = mContext.getResources().getColor(R.color.skin_option_selected_port_border_color_black);
            	portLineColor = mContext.getResources().getColor(R.color.skin_option_selected_port_line_black);
        	}
        	else {
        		portColor = mContext.getResources().getColor(R.color.skin_option_normal_port_color_black);
            	portDarkColor = mContext.getResources().getColor(R.color.skin_option_normal_dark_port_color_black);
            	portBorderColor = mContext.getResources().getColor(R.color.skin_option_normal_port_border_color_black);
            	portLineColor = mContext.getResources().getColor(R.color.skin_option_normal_port_line_color_black);
        	}
        } else {
        	if (mIsSelected) {
        		portColor = mContext.getResources().getColor(R.color.skin_option_selected_port_color_def);
            	portDarkColor = mContext.getResources().getColor(R.color.skin_option_selected_dark_port_color_def);
            	portBorderColor = mContext.getResources().getColor(R.color.skin_option_selected_port_border_color_def);
            	portLineColor = mContext.getResources().getColor(R.color.skin_option_selected_port_line_def);
        	}
        	else {
        		portColor = mContext.getResources().getColor(R.color.skin_option_normal_port_color_def);
            	portDarkColor = mContext.getResources().getColor(R.color.skin_option_normal_dark_port_color_def);
            	portBorderColor = mContext.getResources().getColor(R.color.skin_option_normal_port_border_color_def);
            	portLineColor = mContext.getResources().getColor(R.color.skin_option_normal_port_line_def);
        	}
        }
        
        // Keeps the drawn top edge at least shadowRadius below the canvas top so the shadow is not
        // cut off. At factor 1 a top of 0 gives 0 + 4 < 4.5, so top becomes 0.5 and the fill
        // starts at 4.5; bottom is not moved, so the box gets shorter.
        if (top + padding < shadowRadius) {
        	top = 0 - padding + shadowRadius;
        }
        
        if (mIsSelected) {
        	mPaint.setStyle( Paint.Style.FILL);
        	mPaint.setShadowLayer(shadowRadius, 0, shadowY, portDarkColor);
        	canvas.drawRoundRect(new RectF(left + padding, top + padding, right - padding,
        			bottom - padding), radiusX, radiusY, mPaint);
            
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(portColor);
            // Repaints the same rect in portColor with the shadow cleared, so only the first
            // layer's dark shadow shows around it.
            mPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            canvas.drawRoundRect(new RectF(left + padding, top + padding, right -padding,
            		bottom - padding), radiusX, radiusY, mPaint);
            
            // These come from dimension resources, not from factor, so the border does not follow
            // the input scale.
            float borderWidth = mContext.getResources().getDimension(R.dimen.skin_option_selected_port_border_width);
            float dashInterval = mContext.getResources().getDimension(R.dimen.skin_option_selected_port_border_dash_width);
            float dashGap = mContext.getResources().getDimension(R.dimen.skin_option_selected_port_border_dash_gap);
            
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(portBorderColor);
            mPaint.setStrokeWidth(borderWidth);
            // Dashes alternate dashInterval on and dashGap off, starting 1 pixel into the pattern.
            PathEffect effect = new DashPathEffect(new float[] {dashInterval, dashGap}, 1);
            mPaint.setPathEffect(effect);
            canvas.drawRoundRect(new RectF(left + padding, top + padding, right -padding,
            		bottom - padding), radiusX, radiusY, mPaint);
            
            mPaint.setColor(portColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setShadowLayer(portLineHeight, 0, portLineShadowY, portLineColor);
            // A strip along the top edge, padding*0.2 tall (0.8 at factor 1), whose line-colored
            // shadow falls just below it as a highlight line.
            canvas.drawRoundRect(new RectF(left + padding, top + padding, right - padding,
            		(float) (top + padding*1.2)), radiusX, radiusY, mPaint);
        }
        else {
        	// Normal state: a flat fill, then a second fill in the same color that starts higher,
        	// at top + padding*0.4, and carries the dark shadow.
        	mPaint.setStyle(Paint.Style.FILL);
        	mPaint.setColor(portColor);
        	canvas.drawRoundRect(new RectF(left +padding, top + padding, right - padding,
        			bottom-padding), radiusX, radiusY, mPaint);
        	mPaint.setStyle(Paint.Style.FILL);
        	mPaint.setShadowLayer(shadowRadius, 0, shadowY, portDarkColor);
        	canvas.drawRoundRect(new RectF(left +padding, (float) (top + padding*0.4), right - padding,
        			bottom-padding), radiusX, radiusY, mPaint);
        	
        	//暗色皮肤下有意将高光效果缩小，而不是根据背景按比例缩小。
        	if(ToolboardConst.isNightSkin()){
        		// A transparent fill leaves only the shadow visible; the rect is inset by
        		// radiusX/2 on each side and lifted by portLineHeight/4 + radiusY/4, which is 1.35
        		// at factor 1.
        		mPaint.setColor(Color.TRANSPARENT);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setShadowLayer(portLineHeight/4, 0, portLineShadowY, portLineColor);
                canvas.drawRoundRect(new RectF(left +padding + radiusX/2, top + padding - portLineHeight/4 - radiusY/4, right - padding - radiusX/2,
                		(float) (top + padding*1.1 - portLineHeight/4 - radiusY/4)), radiusX, radiusY, mPaint);
        	}else{
        		mPaint.setColor(portColor);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setShadowLayer(portLineHeight, 0, portLineShadowY, portLineColor);
                canvas.drawRoundRect(new RectF(left +padding, top + padding, right - padding,
                		(float) (top + padding*1.2)), radiusX, radiusY, mPaint);
        	}
        	
        }
    }
}
