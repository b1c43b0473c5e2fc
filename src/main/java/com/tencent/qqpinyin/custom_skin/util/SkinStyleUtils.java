/*
 * Static helpers for styling skin UI. They load fonts from assets, convert dp to pixels, scale
 * alpha, and classify the screen by its shorter side. They also test whether a color is light, and
 * build state-based drawables and color lists. The methods share no state and can be called in any
 * order.
 */
package com.tencent.qqpinyin.custom_skin.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 皮肤辅助类
 */
public final class SkinStyleUtils
{

	public static Typeface loadFont(Context context, String fontPath)
	{
		AssetManager assetManager = context.getAssets();
		// The asset path is custom_skin/fonts/ followed by fontPath. Typeface.createFromAsset
		// throws a RuntimeException when that asset is absent.
		StringBuilder sb = new StringBuilder().append("custom_skin").append("/").append("fonts")
				.append("/").append(fontPath);
		Typeface t = Typeface.createFromAsset(assetManager, sb.toString());
		return t;
	}

	/**
	 * 将dp值转换成px值
	 * 
	 * @param context
	 * @param dp
	 */
	public static int dpToPx(Context context, float dp)
	{
		float v = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// v = 2.6 gives (int)3.1 = 3.
		int px = (int) (v + 0.5);
		// A positive size never collapses to zero. For example, v = 0.3 gives (int)0.8 = 0, so 1
		// is returned instead.
		if (px == 0 && v > 0f)
		{
			return 1;
		}
		return px;
	}

	/**
	 * Scales the alpha channel of the given color by the given factor.
	 */
	public static int withAlpha(int color, float alpha)
	{
		// The alpha is multiplied and then truncated while RGB stays the same. For example, alpha
		// 255 with factor 0.5 gives (int)127.5 = 127.
		return Color.argb((int) ((float) Color.alpha(color) * alpha), Color.red(color),
				Color.green(color), Color.blue(color));
	}

	/**
	 * 目标密度
	 * 
	 * @param c
	 */
	public static String getDensityName(Context c)
	{
		DisplayMetrics d = c.getResources().getDisplayMetrics();
		int w = d.widthPixels;
		int h = d.heightPixels;
		// Using the shorter side keeps the result the same in portrait and landscape. The bounds
		// are inclusive: 540 gives "mdpi", 720x1280 gives "xdpi" and 1080x1920 gives "xxdpi".
		int resolution = (w < h ? w : h);
		if (resolution <= 540)
		{
			return "mdpi";
		}
		else if (resolution <= 800)
		{
			return "xdpi";
		}
		else
		{
			return "xxdpi";
		}
	}

	public static int getScreenShortSide(Context c){
		DisplayMetrics d = c.getResources().getDisplayMetrics();
		int w = d.widthPixels;
		int h = d.heightPixels;
		int resolution = (w < h ? w : h);
		return resolution;
	}
	/**
	 * 将浅色转换为深色
	 * 
	 * @param color
	 */
	public static int getContrastColor(int color)
	{
		// Colors that isLightColor accepts are replaced by one fixed constant; any other color is
		// returned unchanged.
		if (isLightColor(color))
		{
			return 0xff626262;
		}
		return color;
	}

	/**
	 * 判断是否是浅色
	 * 
	 * @param color
	 */
	public static boolean isLightColor(int color)
	{
		try
		{
			String sRed, sGreen, sBlue;
			// 补足 8 位，保证 alpha 较小的颜色也能按位截取
			String colorString = String.format("%08x", color);
			// The substrings skip the first two hex digits, so the alpha channel plays no part in
			// the test.
			sRed = colorString.substring(2, 4);
			sGreen = colorString.substring(4, 6);
			sBlue = colorString.substring(6, 8);
			int R = Integer.parseInt(sRed, 16);
			int G = Integer.parseInt(sGreen, 16);
			int B = Integer.parseInt(sBlue, 16);
			// This weighted sum has to exceed 238. For 0xFFFFFFFF it is 255 × 0.991 ≈ 252.7, which
			// counts as light. For 0xFFF0F0F0 it is 240 × 0.991 ≈ 237.8, which does not.
			if ((R * 0.299f + G * 0.578f + B * 0.114f) > 238)
			{
				return true;
			}
		}
		catch (NumberFormatException ne)
		{
			ne.printStackTrace();
		}
		return false;
	}

	/**
	 * 生成按钮背景资源
	 * 
	 * @param pressed
	 * @param selected
	 * @param normal
	 */
	public static StateListDrawable createButtonBackground(int pressed, int selected, int normal)
	{
		StateListDrawable bg = new StateListDrawable();
		ColorDrawable pressedDrawable = new ColorDrawable(pressed);
		ColorDrawable selectedDrawable = new ColorDrawable(selected);
		// StateListDrawable uses the first state set that matches, in the order they were added. A
		// view that is both pressed and selected therefore shows the pressed color.
		bg.addState(new int[]
		{ android.R.attr.state_pressed}, pressedDrawable);
		bg.addState(new int[]
		{ android.R.attr.state_selected}, selectedDrawable);
		// The checked state reuses the selected drawable, so both states look alike.
		bg.addState(new int[]
		{ android.R.attr.state_checked}, selectedDrawable);
		ColorDrawable normalDrawable = new ColorDrawable(normal);
		// The empty state set matches any state, so it must be added last to act as the default.
		bg.addState(new int[] {}, normalDrawable);
		return bg;
	}

	/**
	 * 生成pressed颜色列表
	 * 
	 * @param pressed
	 * @param normal
	 */
	public static ColorStateList createPressedColorList(int pressed, int normal)
	{
		// ColorStateList also takes the first matching entry, so the empty default set must stay
		// last.
		int[][] states = new int[][]
				{
				{ android.R.attr.state_pressed},// pressed
				{}// normal
		};
		int[] colors = new int[]
		{ pressed, normal};
		return new ColorStateList(states, colors);
	}

	/**
	 * 生成enabled颜色列表
	 * 
	 * @param enabled
	 * @param disabled
	 */
	public static ColorStateList createEnabledColorList(int enabled, int disabled)
	{
		// A negated attribute matches when that state is absent, so every view matches exactly one
		// of these two sets.
		int[][] states = new int[][]
				{
				{ android.R.attr.state_enabled}, { -android.R.attr.state_enabled}
		};
		int[] colors = new int[]
		{ enabled, disabled};
		return new ColorStateList(states, colors);
	}

	/**
	 * 生成圆角背景
	 * 
	 * @param radius
	 * @param color
	 */
	public static StateListDrawable createRoundRectBackground(float radius, int color)
	{
		StateListDrawable bg = new StateListDrawable();

		float[] radiusArray = new float[]
		{ radius, radius, radius, radius, radius, radius, radius, radius};
		// With a null inset and null inner radii, RoundRectShape draws a solid filled rounded
		// rectangle.
		RectF inset = null;
		float[] inner = null;
		int[][] states = new int[][]
				{
				{ android.R.attr.state_pressed},
				{ -android.R.attr.state_pressed}
		};

		ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(radiusArray, inset,
				inner));
		pressedDrawable.getPaint().setColor(color);
		ShapeDrawable unpressedDrawable = new ShapeDrawable(new RoundRectShape(radiusArray, inset,
				inner));
		// A color of 0 is fully transparent, so the shape is visible only while the view is
		// pressed.
		unpressedDrawable.getPaint().setColor(0);

		bg.addState(states[1], unpressedDrawable);
		bg.addState(states[0], pressedDrawable);

		return bg;
	}

}
