/*
 * Implements the skin drawing interface on top of an Android Canvas by translating skin calls into
 * Canvas operations with a set of reusable Paint objects. Setter calls cache colors, sizes and pen
 * styles in fields and push them into the paints, and the alpha of each color later decides
 * whether fill, pen or text calls draw anything. drawLine and drawArc do not draw; they only
 * configure a blur or shadow paint and arm a pending flag. The next drawing call then renders its
 * shape once with that effect paint before the main paint, and clears the flag. A canvas must be
 * bound through the constructor or bindCanvas before any draw call, and strokeRect, restore and
 * save turn the drawing into view invalidations.
 */
package com.tencent.qqpinyin.skin.platform;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.TextStyle;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.ChineseUtil;

import java.util.Map;

/**
 * Reuses scratch rectangles, a matrix and a size result across calls, so each call overwrites
 * values that an earlier call returned or prepared.
 */
public class QSCanvas implements IQSCanvas
{ 
	
	/**
	 * 判断字符串是否是可以正常画出来的
	 */
	public static boolean isPaintableString(String str)
	{
		
		// A null or empty string counts as paintable.
		if (str == null || str.length() <= 0)
		{
			return true;
		}
		// 含有汉字区以外的字符时直接视为可绘制
		for(int i = 0; i < str.length(); i++)
		{
			char c= str.charAt(i);
			// Any single character below 0x4e00 or above 0xfff0 makes the whole string paintable
			// without measuring.
			if(c < 0x4e00 || c > 0xfff0)
			{
				return true;
			}
		}
		
		// When every character is in that range, the string is compared against the width of a
		// reference character times the length. For example, with a reference width of 12 px, two
		// characters give 24, and a measured width of 20 is below 24 - 3 = 21, so the method
		// returns false.
		float lineLen = measurePaint.measureText(str);
		int defaultChLen = str.length();
		float defaultLineLen = measurePaint.measureText("不") * defaultChLen;
		if (lineLen < defaultLineLen - 3)
		{
			
			return false;
			
		}
		return true;
	}
	
	/**
	 * Default Paint used only by isPaintableString, so its result does not depend on the typeface
	 * or size of any canvas instance.
	 */
	private static Paint measurePaint = new Paint();
	
	private View view;
	
	private Paint gradientFillPaint;
	private Paint solidFillPaint;
	private int fillColor;
	private int fillAlpha;
	private Canvas canvas;

	private int penColor;
	private int penAlpha;
	private float penWidth;
	private Paint penPaint;
	private Paint gradientStrokePaint;

	private Paint outlinePaint;
	private Paint borderPaint;
	private Paint borderGradientPaint;
	private Paint shadowStrokePaint;
	private Paint blurStrokePaint;
	private int shadowColor;
	private float shadowDx;
	private float shadowDy;
	private float shadowRadius;
	private int blurColor;
	private float blurRadius;
	private int textColor;
	private int textAlpha;
	private float textStrokeWidth;
	private float textSize;
	private TextPaint textPaint;
	/**
	 * Used only by drawBitmapMasked; bitmapDrawPaint serves drawBitmapAlpha and imagePaint serves
	 * drawBitmapTiled.
	 */
	private Paint bitmapPaint = new Paint();
	private String fontFamily;
	
	/**
	 * Working copy of a caller's rectangle that can be inset without changing the caller's object.
	 */
	private FloatRect scratchRect;
	/**
	 * Integer-snapped destination filled by applyToRectF or setRectFBounds and read by most
	 * rectangle and bitmap draws.
	 */
	private RectF rectF;
	private Rect boundsRect;
	/**
	 * Shared result object returned by measureTextLayout and overwritten by its next call.
	 */
	private CellSize textSizeResult;
	private Matrix matrix;
	private Rect srcRect;
	private RectF dstRect;
	
	/**
	 * Set by drawLine, drawArc or setAntiAlias and cleared by the next draw that renders its shape
	 * with shadowStrokePaint. blurPending works the same way with blurStrokePaint and takes
	 * precedence when both are set.
	 */
	private boolean shadowPending = false;
	private boolean blurPending = false;
	private Path path = null;
	/**
	 * Union of the rectangles passed to strokeRect since the last restore; dirty says whether it
	 * holds anything yet.
	 */
	private FloatRect dirtyRect = new FloatRect();
	private boolean dirty = false;
	
	private float lastBaselineY;

	/**
	 * Reused by drawText so font metrics are read without allocating a new object on each call.
	 */
	Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
	Paint bitmapDrawPaint = new Paint();
	Paint imagePaint = new Paint();
	
	public QSCanvas()
	{
		init();
	}
	
	/**
	 * The canvas can also be supplied or replaced later through bindCanvas.
	 */
	public QSCanvas(Canvas c)
	{
		this.canvas = c;
		init();
	}

	/**
	 * The pen and text paints take the night-mode color filter once here. Several draw methods
	 * reapply the filter on each call, so a filter change also reaches them.
	 */
	private void init()
	{ 
		gradientFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		gradientFillPaint.setStyle(Paint.Style.FILL);
		gradientFillPaint.setAlpha(255);
		solidFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		solidFillPaint.setStyle(Paint.Style.FILL);
		
		shadowStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowStrokePaint.setStyle(Paint.Style.STROKE);	
		// On API level 10 and below, the shadow and outline paints start fully transparent.
		if (android.os.Build.VERSION.SDK_INT > 10)
		{
			shadowStrokePaint.setAlpha(255);	
		}
		else
		{
			shadowStrokePaint.setAlpha(0);	
		}
		
		blurStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blurStrokePaint.setStyle(Paint.Style.STROKE);

		penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setColorFilter(NightModeFilter.getColorFilter());

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// FILL_AND_STROKE lets a text stroke width thicken glyphs; the default size of 18 holds
		// until setStrokeWidth changes it.
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextSize(18);
		textPaint.setColorFilter(NightModeFilter.getColorFilter());
		
		gradientStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientStrokePaint.setStyle(Paint.Style.STROKE);
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		borderGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderGradientPaint.setStyle(Paint.Style.STROKE);		
		
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		if (android.os.Build.VERSION.SDK_INT > 10)
		{
			outlinePaint.setAlpha(255);
		}
		else
		{
			outlinePaint.setAlpha(0);
		}
		
		scratchRect = new FloatRect();
		rectF = new RectF();
		boundsRect = new Rect();
		textSizeResult = new CellSize();
		matrix = new Matrix();
		srcRect = new Rect();
		dstRect = new RectF();
		fontFamily = "微软雅黑";
		dirty = false;
	}

	/**
	 * Drops the typeface on the text, shadow and blur paints and resets the family name to the
	 * default. Because setTypeface only acts when the name changes, asking for the default family
	 * right after this keeps the null typeface.
	 */
	@Override
	public void clear()
	{
		textPaint.setTypeface(null);
		shadowStrokePaint.setTypeface(null);
		blurStrokePaint.setTypeface(null);
		fontFamily = "微软雅黑";
	}

	/**
	 * Only y is used, and it is passed to setColor as the fill color; x is not read.
	 */
	@Override
	public void setOffset(int x, int y)
	{
		setColor(y);
	}

	/**
	 * The cached fillAlpha gates fillRect, strokePolyline and strokeRectAt, so a fully transparent
	 * color turns those calls into no-ops. The color is compared with the stored one first, so
	 * repeating a color does no paint work.
	 */
	@Override
	public void setColor(int color)
	{
		if (fillColor != color)
		{
			fillColor = color;
			fillAlpha = Color.alpha(fillColor);
			solidFillPaint.setColor(fillColor);
		}
	}

	/**
	 * Reads the style's color into the text paint color through setFontSize and its size into the
	 * text size through setStrokeWidth. A null face selects the default family with a null
	 * typeface; otherwise the style's own font name is used with the given face.
	 */
	@Override
	public void setFont(TextStyle style, Typeface face)
	{
		if (style != null)
		{
			setFontSize(style.getColor());
			setStrokeWidth(style.getSize());
			if (face == null)
			{
				setTypeface("微软雅黑", null);
			}
			else
			{
				setTypeface(style.getFontName(), face);
			}
		}
	}

	/**
	 * Applies only the color and size from the style, leaving the typeface as it is.
	 */
	@Override
	public void setTextStyle(TextStyle style)
	{
		if (style != null)
		{
			setFontSize(style.getColor());
			setStrokeWidth(style.getSize());
			style.getFontName();
		}
	}

	/**
	 * Same as setFont, except that a non-null face is registered under the fontName argument
	 * instead of the style's font name.
	 */
	@Override
	public void setNamedFont(TextStyle style, String fontName, Typeface face)
	{
		if (style != null)
		{
			setFontSize(style.getColor());
			setStrokeWidth(style.getSize());
			if (face == null)
			{
				setTypeface("微软雅黑", null);
			}
			else
			{
				setTypeface(fontName, face);
			}
		}
	}

	/**
	 * The family name is the change key: a different face under the same name is ignored, and a
	 * null name changes nothing. The face goes to the text, shadow and blur paints together so
	 * effect passes use the same glyphs.
	 */
	@Override
	public void setTypeface(String fontFamily, Typeface face)
	{
		if (fontFamily != null && !this.fontFamily.equals(fontFamily))
		{
			this.textPaint.setTypeface(face);
			this.shadowStrokePaint.setTypeface(face);
			this.blurStrokePaint.setTypeface(face);
			this.fontFamily = fontFamily;
		}
	}

	/**
	 * Despite its parameter, this sets the text color and caches its alpha; a zero alpha stops
	 * drawText and drawTextPair from drawing.
	 */
	@Override
	public void setFontSize(int color)
	{
		if (this.textColor != color)
		{
			this.textColor = color;
			this.textAlpha = Color.alpha(textColor);
			this.textPaint.setColor(textColor);
		}
	}

	/**
	 * Sets the text size on the text paint and both effect paints, so shadows and blurs measure
	 * the same as the main text.
	 */
	@Override
	public void setStrokeWidth(float size)
	{
		if (this.textSize != size)
		{
			this.textSize = size;
			this.textPaint.setTextSize(textSize);
			this.shadowStrokePaint.setTextSize(textSize);
			this.blurStrokePaint.setTextSize(textSize);
		}
	}

	/**
	 * The width is truncated to an int before it reaches the paint, for example 2.7 becomes 2.
	 */
	private void setTextStrokeWidth(float f)
	{
		if (this.textStrokeWidth != f)
		{
			this.textStrokeWidth = f;
			this.textPaint.setStrokeWidth((int) f);
		}
	}

	/**
	 * Configures the pen used by line, rectangle, polyline and path strokes: color and cached
	 * alpha, stroke width, and a dash pattern built from penStyle, with penRound as the dash and
	 * gap length.
	 */
	@Override
	public void setClipRect(int penStyle, int penColor, int penWidth, int penRound)
	{
		if (this.penColor != penColor)
		{
			this.penColor = penColor;
			this.penAlpha = Color.alpha(penColor);
			this.penPaint.setColor(penColor);
		}
		if (this.penWidth != penWidth)
		{
			this.penWidth = penWidth;
			this.penPaint.setStrokeWidth(this.penWidth);
		}

		// Dots use a one-pixel on segment, and dash-dot patterns mix penRound-long dashes with
		// one-pixel dots, each followed by a penRound gap.
		if (penStyle != IQSCanvas.QSPenStyle.QS_PEN_SOLID.value)
		{
			float[] intervals = {};
			if (penStyle == IQSCanvas.QSPenStyle.QS_PEN_DASH.value)
			{
				intervals = new float[]
				{ penRound, penRound };
			}
			else if (penStyle == IQSCanvas.QSPenStyle.QS_PEN_DOT.value)
			{
				intervals = new float[]
				{ 1, penRound };
			}
			else if (penStyle == IQSCanvas.QSPenStyle.QS_PEN_DASH_DOT.value)
			{
				intervals = new float[]
				{ penRound, penRound, 1, penRound };
			}
			else if (penStyle == IQSCanvas.QSPenStyle.QS_PEN_DOT_DOT_DASH.value)
			{
				intervals = new float[]
				{ penRound, penRound, 1, penRound, 1, penRound };
			}
			else
			{
				// 未知的penStyle
				return;
			}
			// For example, dash with penRound 4 gives 4 on and 4 off, with a phase of 1. Unknown
			// styles leave any earlier path effect on penPaint; the solid style clears it.
			DashPathEffect effects = new DashPathEffect(intervals, 1);
			penPaint.setPathEffect(effects);
		}
		else
		{
			penPaint.setPathEffect(null);
		}
	}

	/**
	 * Draws only when the pen color has alpha; a pending blur or shadow is drawn once under the
	 * line first.
	 */
	@Override
	public void drawLineBetween(PixelPoint p1, PixelPoint p2)
	{
		if (penAlpha > 0)
		{
			if (blurPending)
			{
				canvas.drawLine(p1.x, p1.y, p2.x, p2.y, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawLine(p1.x, p1.y, p2.x, p2.y, shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, penPaint);
		}
	}

	/**
	 * Insets the rectangle by half the stroke width so the stroke stays inside the given bounds.
	 * For example, x 0, y 0, width 20, height 10 with a stroke width of 2 becomes 1, 1, 18, 8, and
	 * the stroke then covers 0 to 20 horizontally.
	 */
	public void strokeFloatRect(FloatRect paramFloatRect)
	{
		if (penAlpha > 0)
		{

			float w = penPaint.getStrokeWidth();
			float e = w / 2;
			this.copyToScratch(paramFloatRect);
			if (w > 0)
			{
				scratchRect.x += e;
				scratchRect.y += e;

				scratchRect.height -= 2 * e;
				scratchRect.width -= 2 * e;
			}
			// The inset values go through applyToRectF, which truncates them to whole pixels in
			// rectF.
			this.applyToRectF(this.scratchRect);
			if (blurPending)
			{
				canvas.drawRect(rectF, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawRect(rectF, shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawRect(rectF, penPaint);
		}
	}

	/**
	 * Fills with solidFillPaint when the fill color has alpha, after drawing any pending effect on
	 * the same rectangle.
	 */
	@Override
	public void fillRect(FloatRect paramFloatRect)
	{
		if (fillAlpha > 0)
		{
			this.applyToRectF(paramFloatRect);
			if (blurPending)
			{
				canvas.drawRect(rectF, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawRect(rectF, shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawRect(rectF, solidFillPaint);

		}
	}

	@Override
	public void drawText(String text, FloatRect paramFloatRect)
	{
		if (textAlpha > 0)
		{
			Rect textRect = paramFloatRect.toRect();
			textPaint.getFontMetricsInt(fontMetricsInt);
			// Centers the glyph box vertically. For example, top 0, bottom 40, ascent -15 and
			// descent 4 give (40 - 4 + 15) / 2 = 25 by integer division.
			int textY = (textRect.bottom + textRect.top - fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
			int textX;
			// Text is horizontally centered on the rectangle's center; the alignment stays on the
			// shared paint for later calls.
			textPaint.setTextAlign(Align.CENTER);
			textX = textRect.centerX();
			if (blurPending)
			{
				blurStrokePaint.setTextAlign(Align.CENTER);
				canvas.drawText(text, textX, textY, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				shadowStrokePaint.setTextAlign(Align.CENTER);
				canvas.drawText(text, textX, textY, shadowStrokePaint);
				shadowPending = false;
			}
			lastBaselineY = textY;
			textPaint.setColorFilter(NightModeFilter.getColorFilter());
			canvas.drawText(text, textX, textY, textPaint);
		}
	}

	/**
	 * For a scale other than 1, any pending effect is drawn here with the scale applied, at a
	 * baseline offset by the font bottom times 1.8 for the QSEnglish family or 1.2 otherwise. The
	 * main text then goes through drawText, which computes its own centered baseline. The effect
	 * flag is cleared before that, so drawText does not draw the effect again.
	 */
	@Override
	public void drawTextScaled(String paramString, FloatRect paramFloatRect, float paramFloat)
	{
		if (paramFloat != 1.0)
		{

			textPaint.setColorFilter(NightModeFilter.getColorFilter());
			int nowX;
			int nowY;
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			if (fontFamily.equals("QSEnglish"))
			{
				nowY = (int) (paramFloatRect.y
						+ (paramFloatRect.height + 0.0f) / 2.0f + fm.bottom * 1.8f);
				nowX = (int) (paramFloatRect.x + paramFloatRect.width / 2.0f);
			}
			else
			{
				nowY = (int) (paramFloatRect.y + (paramFloatRect.height + 0.0f) / 2.0f + fm.bottom * 1.2f);
				nowX = (int) (paramFloatRect.x + paramFloatRect.width / 2.0f);
			}
			if (blurPending)
			{
				blurStrokePaint.setTextScaleX(paramFloat);
				blurStrokePaint.setTextAlign(Align.CENTER);
				canvas.drawText(paramString, nowX, nowY, blurStrokePaint);
				blurPending = false;
				// The effect paint's scale is reset right after use so later unscaled draws are
				// not stretched.
				blurStrokePaint.setTextScaleX(1.0f);
			}
			else if (shadowPending)
			{
				shadowStrokePaint.setTextScaleX(paramFloat);
				shadowStrokePaint.setTextAlign(Align.CENTER);
				canvas.drawText(paramString, nowX, nowY, shadowStrokePaint);
				shadowPending = false;
				shadowStrokePaint.setTextScaleX(1.0f);
			}

			// The scale is set on the shared text paint only for the drawText call and then
			// restored to 1.
			textPaint.setTextScaleX(paramFloat);
			this.drawText(paramString, paramFloatRect);
			textPaint.setTextScaleX(1.0f);

		}
		else
		{
			this.drawText(paramString, paramFloatRect);
		}
	}

	/**
	 * When paramBoolean is false, the call is handed to drawTextScaled. Otherwise the baseline is
	 * the rectangle's center plus a third of the text size, for example y 0, height 30 and size 18
	 * give 15 + 6 = 21.
	 */
	@Override
	public void drawTextWrapped(String paramString, FloatRect paramFloatRect,
		float paramFloat, boolean paramBoolean)
	{
		if (paramBoolean)
		{
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setColorFilter(NightModeFilter.getColorFilter());
			int nowX;
			int nowY;

			nowY = (int) (paramFloatRect.y + (paramFloatRect.height + 0.0f) / 2.0f + textPaint.getTextSize() / 3);
			nowX = (int) (paramFloatRect.x + paramFloatRect.width / 2.0f);
			// With a scale other than 1, a pending effect is drawn scaled here and its flag
			// cleared. That flag then stops the unscaled effect branch below from drawing it a
			// second time.
			if (paramFloat != 1.0)
			{
				if (blurPending)
				{
					blurStrokePaint.setTextScaleX(paramFloat);
					blurStrokePaint.setTextAlign(Align.CENTER);
					canvas.drawText(paramString, nowX, nowY, blurStrokePaint);
					blurPending = false;
					blurStrokePaint.setTextScaleX(1.0f);
				}
				else if (shadowPending)
				{
					shadowStrokePaint.setTextScaleX(paramFloat);
					shadowStrokePaint.setTextAlign(Align.CENTER);
					canvas.drawText(paramString, nowX, nowY, shadowStrokePaint);
					shadowPending = false;
					shadowStrokePaint.setTextScaleX(1.0f);
				}
				textPaint.setTextScaleX(paramFloat);
			}
			// The text alpha gates only this block; the scaled effect pass above can still draw
			// when the text itself is transparent.
			if (textAlpha > 0)
			{
				if (blurPending)
				{
					blurStrokePaint.setTextAlign(Align.CENTER);
					canvas.drawText(paramString, nowX, nowY, blurStrokePaint);
					blurPending = false;
				}
				else if (shadowPending)
				{
					shadowStrokePaint.setTextAlign(Align.CENTER);
					canvas.drawText(paramString, nowX, nowY, shadowStrokePaint);
					shadowPending = false;
				}
				canvas.drawText(paramString, nowX, nowY, textPaint);
			}
			if (paramFloat != 1.0)
			{
				textPaint.setTextScaleX(1.0f);
			}
		}
		else
		{
			this.drawTextScaled(paramString, paramFloatRect, paramFloat);
		}
	}

	/**
	 * Draws only the second string, left-aligned and starting where the first string would end.
	 * The first string's width is measured with the current text paint, and a null first string
	 * starts the text at the rectangle's left edge. The baseline is the vertical center plus the
	 * font bottom times 1.1.
	 */
	@Override
	public void drawTextPair(String paramString1, String paramString2,
		FloatRect paramFloatRect)
	{
		if (textAlpha > 0)
		{
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColorFilter(NightModeFilter.getColorFilter());
			shadowStrokePaint.setTextAlign(Align.LEFT);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			int nowX;
			int nowY;
			nowY = (int) (paramFloatRect.y
					+ (paramFloatRect.height + 0.0f) / 2.0f + fm.bottom * 1.1f);
			// 第二段文字紧接在第一段文字之后
			nowX = (int) (paramString1 != null ? paramFloatRect.x + textPaint.measureText(paramString1) : paramFloatRect.x);
			if (blurPending)
			{
				blurStrokePaint.setTextAlign(Align.LEFT);
				canvas.drawText(paramString2, nowX, nowY, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				shadowStrokePaint.setTextAlign(Align.LEFT);
				canvas.drawText(paramString2, nowX, nowY, shadowStrokePaint);
				shadowPending = false;
			}
			lastBaselineY = nowY;
			canvas.drawText(paramString2, nowX, nowY, textPaint);
		}
	}

	/**
	 * Joins the points into a closed path and strokes it with the pen. points must contain at
	 * least one element because points[0] is read without a length check.
	 */
	@Override
	public void drawPolyline(PixelPoint[] points, int edge)
	{
		if (penAlpha > 0)
		{
			Path p = new Path();
			p.moveTo(points[0].x, points[0].y);
			PixelPoint pp;
			for (int i = 1; i < points.length; i++)
			{
				pp = points[i];
				p.lineTo(pp.x, pp.y);
			}
			p.close();
			if (blurPending)
			{
				canvas.drawPath(p, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawPath(p, shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawPath(p, penPaint);
		}
	}

	/**
	 * Builds the same closed path as drawPolyline but fills it with the fill paint, gated by fill
	 * alpha rather than pen alpha.
	 */
	@Override
	public void strokePolyline(PixelPoint[] points, int edge)
	{

		if (fillAlpha > 0)
		{
			Path p = new Path();
			p.moveTo(points[0].x, points[0].y);
			PixelPoint pp;
			for (int i = 1; i < points.length; i++)
			{
				pp = points[i];
				p.lineTo(pp.x, pp.y);
			}
			p.close();
			if (blurPending)
			{
				canvas.drawPath(p, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawPath(p, shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawPath(p, solidFillPaint);
		}
	}

	/**
	 * With both radii zero, the plain stroked rectangle is drawn first and the method continues,
	 * so when the pen has alpha a zero-radius round rectangle is also drawn over it.
	 */
	@Override
	public void drawRectAt(FloatRect rect, float rx, float ry)
	{
		if(rx == 0 && ry == 0)
		{
			strokeFloatRect(rect);
		}

		if ( penAlpha > 0)
		{
			penPaint.getStrokeWidth();

			copyToScratch(rect);
			
			rectF.top = (int) rectF.top;
			rectF.left = (int) rectF.left + 0.5f;
			rectF.right = (int) rectF.right - 0.5f;
			rectF.bottom = (int) rectF.bottom;
			
			scratchRect.y = (int)scratchRect.y + 0.5f;
			// The rectangle used for drawing comes from scratchRect through applyToRectF, which
			// truncates each edge to a whole pixel.
			applyToRectF(scratchRect);
			if (blurPending)
			{
				canvas.drawRoundRect(rectF, rx, ry, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawRoundRect(rectF, rx, ry, shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawRoundRect(rectF, rx, ry, penPaint);
		}
	}

	/**
	 * Draws a rounded outline with a vertical gradient of a single color. The rectangle is inset
	 * by half the border gradient paint's stroke width and then snapped to half-pixel edges so a
	 * one-pixel line lands on pixel centers.
	 */
	@Override
	public void drawBorderedRect(FloatRect paramFloatRect, int paramInt,
			float paramFloat1, float paramFloat2)
	{
		float w = borderGradientPaint.getStrokeWidth();
		float e = w / 2;
		this.copyToScratch(paramFloatRect);
		if (w > 0)
		{
			scratchRect.x += e;
			scratchRect.y += e;

			scratchRect.height -= 2 * e;
			scratchRect.width -= 2 * e;
		}
		this.applyToRectF(this.scratchRect);
		rectF.top = (int)rectF.top + 0.5f;
		rectF.left = (int)rectF.left + 0.5f;
		rectF.right = (int)rectF.right - 0.5f;
		rectF.bottom = (int)rectF.bottom - 0.5f;
		gradientStrokePaint.setColor(paramInt);
		// The color is solid down to 95% of the height and then fades to the same RGB with zero
		// alpha at the bottom edge. The mask 0xFFFFFF clears the alpha byte, so the bottom of the
		// border fades out.
		LinearGradient linearGradient = new LinearGradient(rectF.left, rectF.top,
				rectF.left, rectF.bottom,
				new int[] { paramInt, paramInt, paramInt & 0xFFFFFF },
				new float[] { 0.0f, 0.95f, 1.0f }, TileMode.CLAMP);
		gradientStrokePaint.setShader(linearGradient);
		canvas.drawRoundRect(rectF, paramFloat1, paramFloat2, gradientStrokePaint);
	}

	/**
	 * Paints paramInt concentric one-pixel rounded rings, each one pixel further inside the last,
	 * and reduces the corner radii by one per ring. The outer rectangle reaches half a pixel
	 * beyond the left and top edges and one pixel beyond the right and bottom. Only the shorter of
	 * the color and position arrays is used as stops.
	 */
	@Override
	public void fillGradientRectAlpha(FloatRect paramFloatRect, int[] paramArrayOfInt,
			float[] paramArrayOfFloat, float paramFloat1, float paramFloat2,
			int paramInt)
	{
		RectF rF = new RectF(paramFloatRect.x - 0.5f, paramFloatRect.y - 0.5f,
				paramFloatRect.x + paramFloatRect.width + 1,
				paramFloatRect.y + paramFloatRect.height + 1);
		RectF tempF = rF;
		int temp = 0;
		int index = 0;
		int s = paramArrayOfInt.length > paramArrayOfFloat.length ? paramArrayOfFloat.length
				: paramArrayOfInt.length;

		borderPaint.setStrokeWidth(1);

		// 逐像素向内描边，每一圈按渐变位置插值颜色
		for (int j = 0; j < paramInt; j++)
		{
			if (j == 0)
			{
				temp = paramArrayOfInt[0];
			}
			else
			{
				// Moves index forward to the first stop whose position is at or beyond this ring's
				// fraction j / (paramInt - 1), but no further than the last usable stop. Because
				// index only grows, rings are expected in increasing order.
				while (index < s - 1)
				{
					if (j * 1.0 / (paramInt - 1) <= paramArrayOfFloat[index])
					{
						break;
					}
					index++;
				}
				int tempA = 0;
				// Interpolates each of the four bytes (blue, green, red, alpha from low to high)
				// separately between the previous and current stop. For example, colors {C0, C1},
				// positions {0, 1} and paramInt 3 give index 1 at j = 1, so the fraction is 1 / 2
				// / 1 = 0.5 and each byte lies halfway. At j = 2 the fraction is 1 and each byte
				// equals C1.
				for (int i = 0; i < 4; i++)
				{
					int tempD = paramArrayOfInt[index - 1] >> (8 * i) & 0xFF;
					int tempC = paramArrayOfInt[index] >> (8 * i) & 0xFF;
					float tempB = tempD - (tempD - tempC) * j / (paramInt - 1) / paramArrayOfFloat[index];
					tempA |= ((int) tempB & 0xFF) << (8 * i);
				}
				temp = tempA;
			}

			borderPaint.setColor(temp);
			tempF = new RectF(rF.left + j, rF.top + j, rF.right - j, rF.bottom - j);
			canvas.drawRoundRect(tempF, paramFloat1 - j, paramFloat2 - j,
					borderPaint);
		}
	}

	/**
	 * Fills a rounded rectangle with a vertical gradient spanning the rectangle's height, using
	 * radii one less than given. It ignores fill alpha and pending effects.
	 */
	@Override
	public void fillGradientRect(FloatRect paramFloatRect, int[] paramArrayOfInt,
			float[] paramArrayOfFloat, float paramFloat1, float paramFloat2)
	{
		borderGradientPaint.getStrokeWidth();
		this.copyToScratch(paramFloatRect);
		this.applyToRectF(this.scratchRect);
		LinearGradient lg = new LinearGradient(0.0f, paramFloatRect.y, 0.0f,
				paramFloatRect.y + paramFloatRect.height, paramArrayOfInt,
				paramArrayOfFloat, TileMode.CLAMP);
		borderGradientPaint.setShader(lg);
		canvas.drawRoundRect(rectF, paramFloat1 - 1, paramFloat2 - 1, borderGradientPaint);
	}

	/**
	 * Despite its name, this fills a rounded rectangle with the solid fill paint, gated by fill
	 * alpha, after any pending effect.
	 */
	@Override
	public void strokeRectAt(FloatRect paramFloatRect, float paramFloat1,
			float paramFloat2)
	{
		if (fillAlpha > 0)
		{
			this.applyToRectF(paramFloatRect);
			if (blurPending)
			{
				canvas.drawRoundRect(rectF, paramFloat1, paramFloat2, blurStrokePaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawRoundRect(rectF, paramFloat1, paramFloat2,
						shadowStrokePaint);
				shadowPending = false;
			}
			canvas.drawRoundRect(rectF, paramFloat1, paramFloat2, solidFillPaint);
		}
	}

	/**
	 * Fills the rectangle with a top-to-bottom gradient along its vertical center line. An empty
	 * color array draws nothing. The night filter is added only when NightTheme is true, and it is
	 * not removed here, so it stays on gradientFillPaint for later gradient draws.
	 */
	@Override
	public void drawGradientRect(FloatRect paramFloatRect, int[] paramArrayOfInt,
			float[] paramArrayOfFloat, boolean NightTheme)
	{
		if (paramArrayOfInt.length <= 0) return;
		scratchRect.x = paramFloatRect.x;
		scratchRect.y = paramFloatRect.y;
		scratchRect.width = paramFloatRect.width;
		scratchRect.height = paramFloatRect.height;
		this.applyToRectF(this.scratchRect);
		if (blurPending)
		{
			canvas.drawRect(rectF, blurStrokePaint);
			blurPending = false;
		}
		else if (shadowPending)
		{
			canvas.drawRect(rectF, shadowStrokePaint);
			shadowPending = false;
		}
		LinearGradient lg = new LinearGradient(paramFloatRect.x + paramFloatRect.width / 2,
				paramFloatRect.y, paramFloatRect.x + paramFloatRect.width / 2,
				paramFloatRect.y + paramFloatRect.height, paramArrayOfInt,
				paramArrayOfFloat, TileMode.CLAMP);
		gradientFillPaint.setShader(lg);
		if(NightTheme)
		{
			gradientFillPaint.setColorFilter(NightModeFilter.getColorFilter());
		}
		canvas.drawRect(rectF, gradientFillPaint);
	}

	/**
	 * Pending effects are drawn on a copy inset by half a pixel on every side, so the effect
	 * outline sits inside the gradient fill that follows. The shared rectF is left unchanged for
	 * that fill.
	 */
	@Override
	public void strokeGradientRect(FloatRect paramFloatRect,
			int[] paramArrayOfInt, float[] paramArrayOfFloat, float paramFloat1,
			float paramFloat2)
	{
		if (paramArrayOfInt.length <= 0) return;
		int s = paramArrayOfInt.length;
		scratchRect.x = paramFloatRect.x;
		scratchRect.y = paramFloatRect.y;
		scratchRect.width = paramFloatRect.width;
		scratchRect.height = paramFloatRect.height;
		this.applyToRectF(this.scratchRect);
		if (blurPending)
		{
			RectF rectFCpy = new RectF(rectF);
			rectFCpy.top += 0.5f;
			rectFCpy.left += 0.5f;
			rectFCpy.right -= 0.5f;
			rectFCpy.bottom -= 0.5f;
			
			canvas.drawRoundRect(rectFCpy, paramFloat1, paramFloat2,
					blurStrokePaint);
			
			blurPending = false;
		}
		else if (shadowPending)
		{
			RectF rectFCpy = new RectF(rectF);
			rectFCpy.top += 0.5f;
			rectFCpy.left += 0.5f;
			rectFCpy.right -= 0.5f;
			rectFCpy.bottom -= 0.5f;
			
			canvas.drawRoundRect(rectFCpy, paramFloat1, paramFloat2,
					shadowStrokePaint);
			
			shadowPending = false;
		}
		LinearGradient lg = new LinearGradient(0.0f, paramFloatRect.y, 0.0f,
				paramFloatRect.y + paramFloatRect.height, paramArrayOfInt,
				paramArrayOfFloat, TileMode.CLAMP);
		gradientFillPaint.setShader(lg);
		canvas.drawRoundRect(rectF, paramFloat1, paramFloat2, gradientFillPaint);
	}

	/**
	 * For a non-null style, an available cache from TypefaceManager and an all-Chinese string,
	 * width is a cached per-character width times the length. For example, 18 px per character
	 * gives 36 for two characters. The per-character width is measured once per style with the
	 * current text paint, so the text paint should already hold that style's size.
	 */
	@Override
	public CellSize measureTextLayout(String paramString, TextStyle paramTextStyle)
	{
		if (paramTextStyle != null)
		{
			Map<TextStyle, CellSize> elemInfos = TypefaceManager.getElementInfos();
			if (elemInfos != null)
			{
				if (ChineseUtil.isAllChinese(paramString))
				{
					CellSize cs;
					if (!elemInfos.containsKey(paramTextStyle))
					{
						cs = new CellSize();
						cs.width = (int) textPaint.measureText("我");
						cs.height = (int) textPaint.getTextSize();
						elemInfos.put(paramTextStyle, cs);
					}
					else
					{
						cs = elemInfos.get(paramTextStyle);
					}
					textSizeResult.width = cs.width * paramString.length();
					textSizeResult.height = cs.height;
					return textSizeResult;
				}
			}
		}
		// The length test is always true for a non-null string, and a null string returns the
		// previous result unchanged. A string starting with a backslash is measured as the
		// reference character's width, not its own.
		if (paramString != null && paramString.length() >= 0)
		{
			int i = 0;
			if (paramString.startsWith("\\"))
			{
				i = (int) textPaint.measureText("我");
			}
			else
			{
				i = (int) textPaint.measureText(paramString);
			}
			textSizeResult.width = i;
			textSizeResult.height = (int) textPaint.getTextSize();
		}
		return textSizeResult;
	}

	/**
	 * Returns the current text size regardless of the style passed in.
	 */
	@Override
	public float measureTextStyle(TextStyle textStyle)
	{
		if(textPaint != null)
		{
			return textPaint.getTextSize();
		}
		
		return 0;
	}

	/**
	 * textPaint is created in init, so the Float.MIN_VALUE fallback is reached only if that field
	 * is cleared.
	 */
	@Override
	public float measureTextWidth(String text)
	{
		if(textPaint != null)
		{
			return textPaint.measureText(text);
		}
		
		return Float.MIN_VALUE;
	}

	/**
	 * Takes the smaller of the font's full top-to-bottom extent and the text size, so the height
	 * never exceeds the nominal size.
	 */
	@Override
	public float measureTextHeight(String text)
	{
		if(textPaint != null)
		{
			Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			return Math.min(fm.bottom - fm.top, textPaint.getTextSize());
		}
		
		return Float.MIN_VALUE;
	}

	@Override
	public View getView()
	{
		return view;
	}

	/**
	 * Adding 0.4 before truncation rounds the far edges up only when their fraction is 0.6 or
	 * more. For example, x 10 and w 20.6 give a right edge of 31, while w 20.5 gives 30.
	 */
	@Override
	public boolean drawDrawable(float x, float y, float w,
						 float h, Drawable drawable)
	{
		if(drawable != null)
		{
			drawable.setBounds((int)x, (int)y, (int)(x + w + 0.4), (int) (y + h + 0.4));
			drawable.setColorFilter(NightModeFilter.getColorFilter());
			drawable.draw(canvas);
			return true;
		}
		
		return false;
	}

	/**
	 * Returns false without drawing for a null or recycled bitmap; otherwise it always returns
	 * true. The draw filter set here stays on the canvas for all later draws on it.
	 */
	@Override
	public boolean drawBitmapAlpha(float x, float y, float w, float h, Bitmap bitmap, int alpha)
	{
		if(bitmap == null || bitmap.isRecycled())
		{
			return false;
		}
		setRectFBounds(x, y, x + w, y + h);
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		float scaleX = w / bitmapWidth;
		float scaleY = h / bitmapHeight;
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		bitmapDrawPaint.setAntiAlias(true);
		bitmapDrawPaint.setFilterBitmap(true);
		bitmapDrawPaint.setAlpha(alpha);
		bitmapDrawPaint.setColorFilter(NightModeFilter.getColorFilter());
		
		// A pre-scaled copy is made only when both axes need scaling; if either scale is exactly 1
		// the canvas stretches the original into rectF. The copy is recycled right after drawing,
		// and if createBitmap throws an Exception, the original is drawn instead.
		if(scaleX != 1 && scaleY != 1)
		{
			matrix.reset();
			matrix.postScale(scaleX, scaleY);
			
			try
			{
				Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
				canvas.drawBitmap(scaledBitmap, null, rectF, bitmapDrawPaint);
				scaledBitmap.recycle();
			}
			catch(Exception e)
			{
				canvas.drawBitmap(bitmap, null, rectF, bitmapDrawPaint);
			}			
		}
		else
		{
			canvas.drawBitmap(bitmap, null, rectF, bitmapDrawPaint);
		}

		return true;
	}

	@Override
	public boolean drawBitmap(float x, float y, float w, float h, Bitmap bitmap)
	{
		return drawBitmapAlpha(x, y, w, h, bitmap, 255);
	}

	/**
	 * Stretches the whole bitmap into the target rectangle. Unlike drawBitmapAlpha it does not
	 * check for a recycled bitmap and applies no alpha.
	 */
	@Override
	public boolean drawBitmapMasked(float x, float y, float w, float h,
			Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return false;
		}

		setRectFBounds(x, y, x + w, y + h);
		setSrcRect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		bitmapPaint.setColorFilter(NightModeFilter.getColorFilter());
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		canvas.drawBitmap(bitmap, srcRect, rectF, bitmapPaint);

		return true;
	}

	/**
	 * Returns false without drawing for a null bitmap or any zero target or source dimension.
	 * Otherwise, style picks how the source region (srcx, srcy, srcw, srch) maps onto the target
	 * (x, y, w, h), and the default case behaves like style 0.
	 */
	@Override
	public boolean drawBitmapTiled(float x, float y, float w, float h, Bitmap bitmap, int srcx, int srcy, int srcw, int srch, int style, int alpha)
	{
		if (bitmap == null || w == 0 || h == 0 || srcw == 0 || srch == 0)
		{
			return false;
		}

		imagePaint.setAlpha(alpha);
		imagePaint.setColorFilter(NightModeFilter.getColorFilter());
		switch (style)
		{
			// Style 0 stretches the source region to fill the target exactly.
			case 0:
				setSrcRect(srcx, srcy, srcx + srcw, srcy + srch);
				setDstRect(x, y, x + w, y + h);
				canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
				break;
			// Style 1 crops the source from its top-left corner to the target's aspect ratio and
			// then stretches it. For example, a 200x100 target and a 100x100 source give ratio 2 >
			// 1, so the crop is 100 wide and 100 / 2 = 50 high.
			case 1:
				float w2 = w / h;
				float smallw = (float) srcw / srch;
				int dl, dt;
				if(w2 > smallw)
				{
					dl = srcw;
					dt = (int) (srcw / w2);
				}
				else
				{
					dl = (int) (srch * w2);
					dt = srch;
				}
				
				setSrcRect(srcx, srcy, srcx + dl, srcy + dt);
				setDstRect(x, y, x + w, y + h);
				canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
				break;

			// Style 2 fits the whole source inside the target with its aspect ratio kept, centered
			// on the axis with spare room. For example, a 200x100 target and a 50x50 source give
			// 100x100 drawn 50 px in from the left.
			case 2:
				float xrate = w / h;
				float yrate = (float) srcw / srch;
				
				float x2 = x, y2 = y;
				int w1 = 0, h1 = 0;
				if(xrate > yrate)
				{
					w1 = (int) (h * srcw / srch);
					h1 = (int) h;
					x2 += (w - w1) / 2;
				}
				else
				{
					w1 = (int) w;
					h1 = (int) (w * srch / srcw);
					y2 += (h - h1) / 2;
				}
				
				setSrcRect(srcx, srcy, srcx + srcw, srcy + srch);
				setDstRect(x2, y2, x2 + w1, y2 + h1);
				canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
				break;
				

			// Style 3 repeats the source at its native size, left to right and then row by row,
			// and the last tile in a row or column can extend past the target. For example, w 100
			// and srcw 40 place tiles at x, x + 40 and x + 80. The row ends when dx = x + 120
			// reaches the right edge.
			case 3:
				// 平铺，直到覆盖目标宽高
				float tileLeft = x, tileRight = x + w, tileBottom = y + h;
				while(true)
				{
					setSrcRect(srcx, srcy, srcx + srcw, srcy + srch);
					float dx = x + srcw;
					float dy = y + srch;
					setDstRect(x, y, dx, dy);
					canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
					if(dx >= tileRight)
					{
						if(dy < tileBottom)
						{
							x = tileLeft;
							y = dy;
							continue;
						}
						break;
					}
					else
					{
						x = dx;
					}
				}
				
				
				break;
				
			// Style 4 reads the source from a fixed top row of 100, ignoring srcy.
			case 4:
				setSrcRect(srcx, 100, srcx + srcw, 100 + srch);
				setDstRect(x, y, x + w, y + h);
				canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
				break;
			// Style 5 draws the source unscaled and centered in the target; for example, a 100x100
			// target and a 40x40 source start 30 px in on each axis.
			case 5:
				float center_x = x + (w - srcw) / 2;
				float center_y = y + (h - srch) / 2;
				setSrcRect(srcx, srcy, srcx + srcw, srcy + srch);
				setDstRect(center_x, center_y, center_x + srcw, center_y + srch);
				canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
				break;

			default:
				setSrcRect(srcx, srcy, srcx + srcw, srcy + srch);
				setDstRect(x, y, x + w, y + h);
				canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
				break;
		}
		return true;
	}

	/**
	 * Only stores the view used by save and restore for invalidation; nothing is drawn here.
	 */
	@Override
	public void drawView(View view)
	{
		this.view = view;
	}

	/**
	 * Invalidates the entire stored view, if any.
	 */
	@Override
	public void save()
	{
		if (view != null)
		{
			view.invalidate();
		}
	}

	/**
	 * Grows the dirty rectangle to the union of itself and the given one. For example, 0,0,10,10
	 * followed by 5,5,10,10 gives 0,0,15,15. A null rectangle is ignored.
	 */
	@Override
	public void strokeRect(FloatRect paramFloatRect)
	{
		if (paramFloatRect != null)
		{
			if (dirty == false)
			{
				dirtyRect.x = paramFloatRect.x;
				dirtyRect.y = paramFloatRect.y;
				dirtyRect.width = paramFloatRect.width;
				dirtyRect.height = paramFloatRect.height;
			}
			else
			{
				float x = dirtyRect.x;
				float y = dirtyRect.y;
				float width;
				float height;
				if (paramFloatRect.x < x) x = paramFloatRect.x;
				if (paramFloatRect.y < y) y = paramFloatRect.y;
				if (paramFloatRect.x + paramFloatRect.width > dirtyRect.x + dirtyRect.width)
					width = paramFloatRect.x + paramFloatRect.width - x;
				else
					width = dirtyRect.x + dirtyRect.width - x;
				if (paramFloatRect.y + paramFloatRect.height > dirtyRect.y + dirtyRect.height)
					height = paramFloatRect.y + paramFloatRect.height - y;
				else
					height = dirtyRect.y + dirtyRect.height - y;
				dirtyRect.x = x;
				dirtyRect.y = y;
				dirtyRect.width = width;
				dirtyRect.height = height;
			}
			dirty = true;
		}
	}

	@Override
	public void restore()
	{
		// The accumulated area is invalidated only when a view is stored; the dirty state is
		// cleared either way.
		if (dirty == true)
		{
			if (view != null)
			{
				view.invalidate((int) dirtyRect.x, (int) dirtyRect.y, (int) (dirtyRect.x + dirtyRect.width), (int) (dirtyRect.y + dirtyRect.height));
			}
		}
		dirty = false;
		// 特定开关或模式开启时整体刷新视图
		if (view != null && (BoardSwitches.isVipSkinActive()
				|| SkinManager.isNightUiMode(AppContext.getAppContext())))
		{
			view.invalidate();
		}
	}

	/**
	 * Truncates each edge toward zero into the shared rectF; right and bottom come from x + width
	 * and y + height before truncation. A null argument leaves rectF as it was.
	 */
	public void applyToRectF(FloatRect floatRect)
	{
		if (floatRect == null) { return; }
		rectF.left = (int) floatRect.x;
		rectF.top = (int) floatRect.y;
		rectF.right = (int) (floatRect.x + floatRect.width);
		rectF.bottom = (int) (floatRect.y + floatRect.height);
	}

	/**
	 * Copies into scratchRect so callers can inset it without touching their own rectangle; a null
	 * argument keeps the previous contents.
	 */
	public void copyToScratch(FloatRect floatRect)
	{
		if (floatRect == null) { return; }
		scratchRect.x = floatRect.x;
		scratchRect.y = floatRect.y;
		scratchRect.width = floatRect.width;
		scratchRect.height = floatRect.height;
	}

	/**
	 * Sets rectF without rounding, unlike applyToRectF.
	 */
	public void setRectFBounds(float left, float top, float right, float bottom)
	{
		rectF.left = left;
		rectF.top = top;
		rectF.right = right;
		rectF.bottom = bottom;
	}

	private void setSrcRect(int left, int top, int right, int bottom)
	{
		srcRect.left = left;
		srcRect.top = top;
		srcRect.right = right;
		srcRect.bottom = bottom;
	}

	private void setDstRect(float left, float top, float right, float bottom)
	{
		dstRect.left = left;
		dstRect.top = top;
		dstRect.right = right;
		dstRect.bottom = bottom;
	}

	@Override
	public void bindCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Arms the effect for the next draw instead of drawing. A zero offset selects an outer blur of
	 * radius distance. Any other offset selects a shadow with radius distance / 3, where offsets
	 * between 0 and 1 are raised to 1 and a radius in (0, 1] drops to 0.1. For example, distance 6
	 * and offset (0.5, 2) give radius 2, dx 1 and dy 2. A zero distance or transparent color
	 * returns without changing the pending flags.
	 */
	@Override
	public void drawLine(float offsetX, float offsetY, int color, float distance)
	{
		if(distance <= 0 || Color.alpha(color) == 0)
		{
			return;
		}
		if(offsetX == 0 && offsetY == 0)
		{
			// The mask filter is rebuilt only when the radius or color changed, so repeated
			// identical calls reuse the paint as it is.
			if(this.blurRadius != distance || this.blurColor != color)
			{
				this.blurRadius = distance;
				if(this.blurColor != color)
				{
					this.blurColor = color;
					blurStrokePaint.setColor(blurColor);
				}
				blurStrokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
			}
			blurPending = true;
		}
		else
		{
			if(offsetX > 0 && offsetX < 1)
			{
				offsetX = 1;
			}
			if(offsetY > 0 && offsetY < 1)
			{
				offsetY = 1;
			}
			float radius = distance / 3;
			if(radius > 0 && radius <= 1)
			{
				radius = 0.1f;
			}
			if(shadowRadius != radius || shadowDx != offsetX || shadowDy != offsetY || shadowColor != color)
			{
				shadowRadius = radius;
				shadowDx = offsetX;
				shadowDy = offsetY;
				shadowColor = color;
				// 加阴影到字体边缘
				shadowStrokePaint.setAlpha(Color.alpha(color));
				shadowStrokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			}
			shadowPending = true;
		}
	}
	
	/**
	 * Sets the pending shadow flag directly, so the next draw uses shadowStrokePaint with whatever
	 * shadow it last held.
	 */
	@Override
	public void setAntiAlias(boolean enabled)
	{
		shadowPending = enabled;
	}
	
	/**
	 * Works like drawLine but widens the effect by half of width. The blur radius becomes distance
	 * + width / 2, and non-zero shadow offsets are pushed outward by width / 2 in their own
	 * direction. For example, offset (2, -3), width 4 and distance 9 give dx 4, dy -5 and radius
	 * 3. A zero distance or transparent color clears both pending flags.
	 */
	@Override
	public void drawArc(float offsetX, float offsetY, int color, float distance, float width)
	{		

		float distWid2 = width/2;
		int alpha = Color.alpha(color);
		if(distance <= 0 || alpha == 0)
		{
			shadowPending = blurPending = false;
			return;
		}
		if(offsetX == 0 && offsetY == 0)
		{
			if(this.blurRadius != distance || this.blurColor != color|| this.textStrokeWidth != distWid2)
			{
				this.blurRadius = distance;
				if(this.blurColor != color)
				{
					this.blurColor = color;
					blurStrokePaint.setColor(blurColor);
				}
				blurStrokePaint.setMaskFilter(new BlurMaskFilter(blurRadius + distWid2, BlurMaskFilter.Blur.OUTER));
			}
			blurPending = true;
		}
		else
		{
			float o_x = offsetX, o_y = offsetY, b_r = distance, s_r;
			if(o_x > 0 && o_x < 1)
			{
				o_x = 1;
			}
			if(o_y > 0 && o_y < 1)
			{
				o_y = 1;
			}
			s_r = b_r / 3;
			if(s_r > 0 && s_r <= 1)
			{
				s_r = 0.1f;
			}
			
			if(o_x > 0)
				o_x += distWid2;
			else if(offsetX < 0)
				o_x -= distWid2;
			
			if(o_y > 0)
				o_y += distWid2;
			else if(offsetY < 0)
				o_y -= distWid2;
			
			if(shadowRadius != s_r || shadowDx != o_x || shadowDy != o_y ||  shadowColor != color)
			{
				shadowRadius = s_r;
				shadowDx = o_x;
				
				shadowDy = o_y;
				shadowColor = color;
				// 加阴影到字体边缘
				
				shadowStrokePaint.setAlpha(alpha);
				shadowStrokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			}	
			shadowPending = true;
		}
	}
	
	@Override
	public Canvas getCanvas()
	{
		return canvas;
	}

	/**
	 * Draws the path with the pen paint. When an effect is pending, the extra pass uses the pen
	 * paint too, so the path is drawn twice and the flag is cleared.
	 */
	@Override
	public void fillPath(Path path)
	{
		this.penPaint.setColorFilter(NightModeFilter.getColorFilter());
		if (penAlpha > 0)
		{
			if (blurPending)
			{
				canvas.drawPath(path, penPaint);
				blurPending = false;
			}
			else if (shadowPending)
			{
				canvas.drawPath(path, penPaint);
				shadowPending = false;
			}
			canvas.drawPath(path, penPaint);
		}
	}

	/**
	 * The gradient runs vertically over bound's height, so bound must be non-null. positions may
	 * be null, which spaces the colors evenly in Android's LinearGradient. The night filter is
	 * applied on every call.
	 */
	@Override
	public void drawGradientPath(Path path, FloatRect bound, int[] colors, float[] positions)
	{
		if (colors == null || colors.length <= 0) return;
	
		if (blurPending)
		{
			canvas.drawPath(path, blurStrokePaint);
			blurPending = false;
		}
		else if (shadowPending)
		{
			canvas.drawPath(path, shadowStrokePaint);
			shadowPending = false;
		}
		LinearGradient lg = new LinearGradient(0.0f, bound.y, 0.0f, bound.y + bound.height,
				colors, positions, TileMode.CLAMP);
		gradientFillPaint.setShader(lg);
		gradientFillPaint.setColorFilter(NightModeFilter.getColorFilter());
		canvas.drawPath(path, gradientFillPaint);
	}

	/**
	 * Forwards its arguments in order as penStyle, penColor, penWidth and penRound, with penRound
	 * taking the solid style's value.
	 */
	@Override
	public void fillColorRect(int x, int y, int color)
	{
		setClipRect(x, y, color, IQSCanvas.QSPenStyle.QS_PEN_SOLID.value);
	}

	@Override
	public void drawPath(Path path)
	{
	}
}
