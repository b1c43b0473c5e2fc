/*
 * Rescales a view tree to the current keyboard ratios while keeping each view's pre-scale geometry
 * in view tags. On the first visit, a view's margins, padding, layout size, minimum size, text
 * size and GridView spacing are captured into a ScaleLayoutParams with baseline ratios of 1/1.
 * Later visits compare the stored ratios, floating flag and orientation with the new ones. When
 * any of them differs, every value is recomputed from the captured originals and the children are
 * visited. Because the originals are never overwritten, scaling does not compound: a 100px width
 * scaled by 1.5 and then by 0.8 ends at 80px, not 120px.
 */
package com.tencent.qqpinyin.keyboardstyle;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.lang.reflect.Field;

/**
 * 核心伸缩逻辑
 * 
 * 递归地对View及其子View进行伸缩
 */
public class DefaultScaleStrategy implements ScaleStrategy {
	
	/**
	 * Refreshed from AppContext on every scale call and used there only to read the current
	 * orientation; the ratio getters fetch their own context.
	 */
	private Context context;

	@Override
	public void scale(View rootView) {
		context = AppContext.getActiveContext();
		final boolean isFloatingEnabled = FloatingKeyboardController.isFloatingEnabled();
		final float scaledHeight = getScaledHeight(isFloatingEnabled);
		final float scaledWidth = getScaledWidth(isFloatingEnabled);
		// The getScaledHeight result goes in the X position and getScaledWidth in the Y position.
		// So in portrait without fold layout X gets ImeSkinController.scaleWidth and Y gets
		// scaleHeight, in landscape it is the other way round, and while floating X gets
		// scaleWidth and Y gets scaleHeight.
		applyScale(rootView,scaledHeight,scaledWidth,isFloatingEnabled,context.getResources().getConfiguration().orientation);
	}
	
	private void applyScale(View rootView,final float scalcX,final float scalcY,boolean pad, int orientation){
		// Each view carries two tags, the captured originals and a marker that capture has
		// happened; they are always set together below.
		ScaleLayoutParams params = (ScaleLayoutParams) rootView.getTag(R.id.keyboard_scale_params);
		Object object = rootView.getTag(R.id.keyboard_scaled);
		if(params==null)
		{
			// A view that carries the marker but has no params is left untouched.
			if(object==null)
			{
				final ScaleLayoutParams layoutParams = createParams(rootView, 1, 1);//基准设置为1/1
				layoutParams.setPad(pad);
				layoutParams.setOrientation(orientation);//记录横竖屏
				rootView.setTag(R.id.keyboard_scale_params, layoutParams);
				rootView.setTag(R.id.keyboard_scaled, "view_scaled");
				// Re-entering with the params now stored sends the view to the compare branch, so
				// it is scaled at once unless both new ratios are 1 and the floating flag and
				// orientation are unchanged.
				applyScale(rootView, scalcX, scalcY, pad,orientation);
			}
		}else if(params.differsFrom(scalcX, scalcY, pad,orientation)){
			// When nothing changed the whole subtree is skipped, children included, so a child is
			// captured only once a change reaches its parent.
			applyScaledParams(rootView,scalcY,scalcX,pad,orientation,params);
			// The new ratios are stored only after the views are updated, so the next call with
			// the same values falls through without work.
			params.setScaleY(scalcY);
			params.setScaleX(scalcX);
			params.setPad(pad);
			params.setOrientation(orientation);
		}
	}
	
	/**
	 * 创建临时参数，用以保存缩放前的值，其中保存的值包括：外边距、内边距、原始大小、最小大小和特殊大小（例如：间距大小、文字大小）
	 */
	private ScaleLayoutParams createParams(View rootView, float scaleX, float scaleY) {
		// Starts from the current size, which captureLayout replaces with the declared layout
		// width and height when layout params exist; before the first layout pass getWidth and
		// getHeight can be 0.
		ScaleLayoutParams params = new ScaleLayoutParams(rootView.getWidth(), rootView.getHeight());	
		params.setScaleX(scaleX);
		params.setScaleY(scaleY);
		captureMargins(rootView, params);
		capturePadding(rootView, params);
		captureLayout(rootView, params);
		captureMinSize(rootView, params);
		return params;
	}
	
	/**
	 * 获取最小的宽度和高度
	 */
	private void captureMinSize(View rootView, ScaleLayoutParams params){
		int minHeight = 0 ;
		int minWidth = 0 ;
		// Below API 16 the minimum sizes are read by reflection. If either read fails, neither is
		// stored, so both stay 0 and applyMinSize leaves them alone.
		if(Build.VERSION.SDK_INT<16){//在4.1之下，系统没有提供获取最小宽度和高度接口，使用反射获取最小宽度和高度
			Integer t =readMinWidth(rootView);
			Integer t1 =readMinHeight(rootView);
			if(t==null||t1==null){//获取失败，不记录最小尺寸
				return;
			}else{//使用反射获取
				minWidth = t ;
				minHeight = t1;
			}
		}else{//系统直接提供接口函数，直接获取
			minWidth = rootView.getMinimumWidth();
			minHeight = rootView.getMinimumHeight();
		}
		params.setMinHeight(minHeight);
		params.setMinWidth(minWidth);
	}
	
	/**
	 * Reads View's private mMinWidth field by reflection; any exception, such as the field being
	 * absent, is printed and null is returned.
	 */
	public static Integer readMinWidth(View va) {  
        Integer rst = null;  
        try {  
            Class<?> clazz = Class.forName("android.view.View");  
            if (null == clazz) return null;  
  
            Field field = clazz.getDeclaredField("mMinWidth");  
            if (null == field) {  
                return null;  
            } else {  
                field.setAccessible(true);  
                rst = (Integer)field.get(va);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return rst;  
    }  
  
    /**
     * Same as readMinWidth, but for the mMinHeight field.
     */
    public static Integer readMinHeight(View va) {  
        Integer rst = null;  
        try {  
            Class<?> clazz = Class.forName("android.view.View");  
            if (null == clazz) return null;  
  
            Field field = clazz.getDeclaredField("mMinHeight");  
            if (null == field) {  
                return null;  
            } else {  
                field.setAccessible(true);  
                rst = (Integer)field.get(va);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return rst;  
    }
	
	
	/**
	 * 获取原始的宽度和高度以及文字大小
	 */
	private void captureLayout(View rootView, ScaleLayoutParams params) {
		final ViewGroup.LayoutParams layout = rootView.getLayoutParams();
		if(layout!=null)
		{
			// These may be MATCH_PARENT or WRAP_CONTENT; applyLayoutSize scales only positive
			// values, so such sizes are kept as they are.
			params.width = layout.width;
			params.height = layout.height;
		}
		if(rootView instanceof TextView)
		{
			// getTextSize is in pixels, which matches the COMPLEX_UNIT_PX used when the size is
			// written back.
			params.setTextSize(((TextView)rootView).getTextSize());
		}		
	}

	/**
	 * 获取内边距的大小
	 */
	private void capturePadding(View rootView, ScaleLayoutParams params) {
		params.setPaddingBottom(rootView.getPaddingBottom());
		params.setPaddingLeft(rootView.getPaddingLeft());
		params.setPaddingRight(rootView.getPaddingRight());
		params.setPaddingTop(rootView.getPaddingTop());
		if(rootView instanceof GridView)//特殊问题单独处理
		{
			// GridView spacing is read through ScreenScaler and later rescaled along with the
			// padding, horizontal spacing by X and vertical spacing by Y.
			int horizontalSpacing = ScreenScaler.getHorizontalSpacing((GridView)rootView);
			int verticalSpacing = ScreenScaler.getVerticalSpacing((GridView)rootView);
			params.setHorizontalSpacing(horizontalSpacing);
			params.setVerticalSpacing(verticalSpacing);
		}
	}
	/**
	 * 保存外边距的大小
	 */
	private void captureMargins(View rootView, ScaleLayoutParams params) {
		// Views whose layout params carry no margins keep the zero margins set by the constructor,
		// and applyMargins skips them as well.
		if(rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
			if(margin!=null)
			{
				params.setMargins(margin.leftMargin,margin.topMargin,margin.rightMargin,margin.bottomMargin);
			}
		}		
	}

	/**
	 * 按新的缩放比例对View进行缩放
	 * @param rootView 被缩放的初始View,包括各种子组件View(Linear Layout,Button,TextView等)
	 * @param scalcY 高度缩放比率
	 * @param scalcX 宽度缩放比率
	 * @param orientation 屏幕方向
	 * @param params ScaleLayoutParams布局参数类，保存一个View缩放前的各种属性
	 */
	private void applyScaledParams(View rootView,final float scalcY,final float scalcX,boolean pad, int orientation,ScaleLayoutParams params) {
		// Each step reads from params, never from the view's current values, so the order of these
		// calls does not change the result; children are handled last with the same ratios.
		applyMargins(rootView,scalcY,scalcX,params);//处理外边距
		applyPadding(rootView,scalcY,scalcX,params);//处理内边距
		applyLayoutSize(rootView,scalcY,scalcX,params);//处理原始尺寸
		applyMinSize(rootView,scalcY,scalcX,params);//处理最小尺寸
		
		applyToChildren(rootView,scalcY,scalcX,pad,orientation);//递归缩放子View
	}
	
	/**
	 * 缩放最小尺寸
	 */
	private void applyMinSize(View rootView, final float scalcY,
			final float scalcX, ScaleLayoutParams params) {
		// A zero minimum, whether truly zero or never captured, is not touched. Values are
		// truncated, so a 45px minimum at 1.1 becomes 49, not 49.5.
		if(params.getMinHeight()>0)
			rootView.setMinimumHeight((int)(scalcY*params.getMinHeight()));
		if(params.getMinWidth()>0)
			rootView.setMinimumWidth((int)(scalcX*params.getMinWidth()));
	}
	
	private void applyLayoutSize(View rootView, final float scalcY,final float scalcX, ScaleLayoutParams params) 
	{
		final ViewGroup.LayoutParams layout = rootView.getLayoutParams();		
		if(layout==null)
			return;
		// The content description serves as a per-view opt-out. TAG_NOSCALE skips size scaling
		// entirely, TAG_NOSCALE_X scales only the height, and TAG_NOSCALE_Y scales only the width.
		CharSequence description = rootView.getContentDescription();//返回View的描述，注意：只有部分View的描述是非空的
		if(!ScreenScaler.TAG_NOSCALE.equals(description))//不进行尺寸缩放的View跳过
		{
			if(ScreenScaler.TAG_NOSCALE_X.equals(description))//X不进行缩放
			{
				if(layout.height>0)//只对Y轴的原始尺寸进行缩放
					layout.height = (int)(params.height*scalcY);
			}else if(ScreenScaler.TAG_NOSCALE_Y.equals(description)){//Y不进行缩放
				if(layout.width>0)
					layout.width = (int)(params.width*scalcX);
			}else//一切正常即X,Y 都进行缩放
			{
				if(layout.width>0)
					layout.width = (int)(params.width*scalcX);
				if(layout.height>0)
					layout.height = (int)(params.height*scalcY);
			}
		}
		// Text is scaled even for TAG_NOSCALE views, using the smaller ratio so it fits both
		// directions: with X at 1.2 and Y at 0.9, a 30px text becomes 27px.
		if(rootView instanceof TextView)
		{
			((TextView)rootView).setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(scalcX, scalcY)*params.getTextSize());//按较小的缩放比例缩放文字大小
		}
		
	}

	/**
	 * 对内边距的缩放
	 */
	private void applyPadding(View rootView, final float scalcY,final float scalcX,ScaleLayoutParams params) {
		// Left and right padding follow X and top and bottom padding follow Y, each truncated to
		// an int from the captured value.
		rootView.setPadding((int)(params.getPaddingLeft()*scalcX),(int)(params.getPaddingTop()*scalcY),
				(int)(params.getPaddingRight()*scalcX),(int)(params.getPaddingBottom()*scalcY));
		if(rootView instanceof GridView)//GridView的间距特殊处理
		{
			((GridView)rootView).setHorizontalSpacing((int)(params.getHorizontalSpacing()*scalcX));
			((GridView)rootView).setVerticalSpacing((int)(params.getVerticalSpacing()*scalcY));
		}
	}

	/**
	 * 针对带外边距布局参数的View进行外边距缩放
	 */
	private void applyMargins(View rootView, final float scalcY,final float scalcX,ScaleLayoutParams params) {
		// The margins are changed in place on the view's own layout params object.
		if(rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
			if(margin!=null)
			{
				margin.leftMargin = (int)(params.leftMargin*scalcX);
				margin.topMargin = (int)(params.topMargin*scalcY);
				margin.rightMargin = (int)(params.rightMargin*scalcX);
				margin.bottomMargin = (int)(params.bottomMargin*scalcY);
			}
		}
	}
	
	/**
	 * @param rootView 即键盘的主缩放View 
	 */
	private void applyToChildren(View rootView, final float scalcY,final float scalcX,boolean pad, int orientation) {
		if(rootView instanceof ViewGroup)//如果是ViewGroup
		{
			ViewGroup viewGroup = (ViewGroup) rootView;
			final int childCount = viewGroup.getChildCount();
			// Each child goes through applyScale, so a child seen for the first time captures its
			// own originals before being scaled.
			for (int i = 0; i < childCount; i++) {//递归RootView，找到隶属的子View 全部进行缩放
				applyScale(viewGroup.getChildAt(i),scalcX,scalcY,pad,orientation);
			}
		}
	}
	
	/**
	 * 缩放基准
	 */
	private float getScaledWidth(boolean isFloatingEnabled) {
		Context context = AppContext.getActiveContext();
		// Returns ImeSkinController.scaleHeight while floating, scaleWidth in landscape and
		// scaleHeight in portrait. In fold layout the landscape value is multiplied by
		// ScreenScaler.getWidthRatio and the portrait value by getHeightRatio.
		if(isFloatingEnabled)
		{
			return ImeSkinController.scaleHeight;
		}else{
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
			{
				if (DisplayModeHelper.shouldUseFoldLayout(context)) {
					return ImeSkinController.scaleWidth * ScreenScaler.getWidthRatio();
				} else {
					return ImeSkinController.scaleWidth;
				}
			}else{//竖屏
				if (DisplayModeHelper.shouldUseFoldLayout(context)) {
					return ImeSkinController.scaleHeight * ScreenScaler.getHeightRatio();
				} else {
					return ImeSkinController.scaleHeight;
				}
			}
		}
	}
	
	/**
	 * 缩放基准
	 * @return 缩放基准数值
	 */
	private float getScaledHeight(boolean isFloatingEnabled) 
	{
		Context context = AppContext.getActiveContext();
		// Mirrors getScaledWidth: scaleWidth while floating, scaleHeight in landscape and
		// scaleWidth in portrait. In fold layout the landscape value is multiplied by
		// getHeightRatio and the portrait value by getWidthRatio.
		if(isFloatingEnabled)
		{
			return ImeSkinController.scaleWidth;
		}else{
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
			{
				if (DisplayModeHelper.shouldUseFoldLayout(context)) {
					return ImeSkinController.scaleHeight * ScreenScaler.getHeightRatio();
				} else {
					return ImeSkinController.scaleHeight;
				}
			}else{//竖屏
				if (DisplayModeHelper.shouldUseFoldLayout(context)) {
					return ImeSkinController.scaleWidth * ScreenScaler.getWidthRatio();
				} else {
					return ImeSkinController.scaleWidth;
				}
			}
		}
	}
}
