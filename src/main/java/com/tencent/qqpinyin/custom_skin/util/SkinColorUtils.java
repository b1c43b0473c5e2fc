/*
 * Static helpers for skin drawing: dp-to-pixel conversion, alpha changes, a density folder or base
 * resolution picked from the screen's shorter side, replacement of very light colors, and
 * state-based drawables and color lists. No method keeps state.
 */
package com.tencent.qqpinyin.custom_skin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;

public class SkinColorUtils {

	 /**
     * dp to pixel
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, float dp)
    {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                        .getDisplayMetrics());

        // Adding 0.5 before the int cast rounds positive sizes to the nearest pixel. A positive
        // size that would round to 0, such as 0.2 px, is raised to 1. Zero or negative input keeps
        // the rounded value.
        int pixel = (int) (px + 0.5);
        if (pixel == 0 && px > 0) {
            pixel = 1;
        }
        return pixel;
    }
    /**
     * 将dp单位转换为px单位值
     * 
     * @param dp 要转换的dp值
     * @return 转换成功后的px单位值
     */
    public static int dpToPx(float dp) {
        return dpToPx(QQPYInputMethodApplication.getApplictionContext(), dp);
    }

    public static int withAlpha(int color, float alpha) {
    	int b = Color.blue(color);
        int g = Color.green(color);
        int r = Color.red(color);
        int a = Color.alpha(color);
        // The compound multiply casts back to int and truncates, so alpha 255 with factor 0.5
        // gives 127; red, green and blue are unchanged.
        a *= alpha;
        return Color.argb(a, r, g, b);
    }
    
    public static int withAlphaValue(int color, int alphaValue) {
    	int b = Color.blue(color);
        int g = Color.green(color);
        int r = Color.red(color);
        return Color.argb(alphaValue, r, g, b);
    }

    /**
     * 返回resource中对应的分辨率文件夹，最高为xxdpi
     *
     * @return
     */
    public static String getDensityBucket(Context context)
    {
        // Thresholds apply to the shorter screen side, so a 720-wide screen falls in the middle
        // band and gets "xdpi".
        int size = getScreenDensity(context);
        /**
         * 540x960 -》mdpi，1080P -》xxdpi;
         */
        if (size <= 540)
        {
            return "mdpi";
        }
        else if (size <= 800)
        {
            return "xdpi";
        }
        else
        {
            return "xxdpi";
        }
    }

    /**
     * 返回屏幕较短边的尺寸
     *
     * @return
     */
    public static int getScreenDensity(Context context)
    {
        return ScreenUtils.getMinScreenSize(context);
    }

    // 过亮的颜色换成灰色
    public static int toVisibleColor(int colorValue) {
    	if (isLightColor(colorValue)) {
    		return 0xff626262;
    	}
    	return colorValue;
    }
    
    /**
     * Skips the alpha pair and reads red, green and blue from fixed hex offsets, so alpha never
     * affects the result. For white, 255 × (0.299 + 0.578 + 0.114) ≈ 252.7, which is above 238, so
     * it counts as light.
     */
    public static boolean isLightColor(int color){
	    try {
		     // 补足8位，保证透明度较低的颜色也能取出RGB
		     String hex=String.format("%08x", color); 
		       
		      int r=Integer.parseInt(hex.substring(2,4), 16); 
		      int g=Integer.parseInt(hex.substring(4,6), 16); 
		      int b=Integer.parseInt(hex.substring(6,8), 16); 
		      
		    float value = r * 0.299F + g * 0.578F + b * 0.114F; 
		    if( value >238 ) return true;
		   }catch (NumberFormatException e ) {
		    e.printStackTrace();
		    return false;
		  }
    	return false;
    }
    

	/**
	 * Generates a Color state drawable for a button Default,Selected,Pressed
	 * 
	 * @param pressed
	 * @param selected
	 * @param defaultColor
	 * @return
	 */
	public static StateListDrawable createColorStateDrawable(int pressed,
			int selected, int defaultColor) {
		// StateListDrawable uses the first entry whose states fit, so pressed is tested before
		// selected and the empty set goes last as the fallback. A view both pressed and selected
		// shows the pressed color, and checked reuses the selected drawable.
		StateListDrawable stateListDrawable = new StateListDrawable();
		ColorDrawable pressedDrawable = new ColorDrawable(pressed);
		ColorDrawable selectedDrawable = new ColorDrawable(selected);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected },
				selectedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_checked },
				selectedDrawable);
		ColorDrawable defaultDrawable = new ColorDrawable(defaultColor);
		stateListDrawable.addState(new int[] {}, defaultDrawable);
		return stateListDrawable;
	}

	/**
	 * Generates a Color state list for the enabled and disabled states
	 * 
	 * @param enabledColor
	 * @param disabledColor
	 * @return
	 */
	public static ColorStateList createColorStateList(int enabledColor, int disabledColor) {
		// A negated attribute means the state must be absent, so the second entry covers every
		// view that is not enabled.
		int[][] states = new int[][] { new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } };
		int[] colors = new int[] { enabledColor, disabledColor };
		return new ColorStateList(states, colors);
	}
	
	public static StateListDrawable createRoundRectStateDrawable(float roundRadius, int color1, int color2) {
		StateListDrawable bg = new StateListDrawable();
		
	    // Eight values give the x and y radius of each of the four outer corners; the null inset
	    // and inner radii leave the shape solid.
	    float [] outerRadius = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius};
	    int[][] states = new int[][] {new int[] { android.R.attr.state_pressed},new int[] { -android.R.attr.state_pressed}};
	    ShapeDrawable  pressedDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
	    pressedDrawable.getPaint().setColor(color1);
	    ShapeDrawable normalDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
	    normalDrawable.getPaint().setColor(color2);
	    
	    // The two state sets exclude each other, so adding the unpressed one first does not change
	    // the match: color1 shows while pressed, color2 otherwise.
	    bg.addState(states[1],normalDrawable);
		bg.addState(states[0],pressedDrawable);
   
		return bg;
	}
	
	public static int  getBaseResolution( int density ){
		// Uses the same thresholds as getDensityBucket: 700 gives 720 and 900 gives 1080.
		if( density <= 540 ){
			return 480;
		}else if( density <= 800 ){
			return 720;
		}else{
			return 1080;
		}
	}
	
}
