/*
 * Declares the surface that controls render onto. An android Canvas is bound in and can be read
 * back. On it go lines, arcs, paths, plain and gradient rectangles, polylines, bitmaps, drawables
 * and text. Setters cover color, stroke width, offset, clip, anti-aliasing, fonts and text style.
 * Measuring calls return a float width or height, or a CellSize.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.skin.geometry.CellSize;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;

/**
 * Drawing abstraction built on android Canvas, Path, Bitmap and Drawable. Geometry is passed as
 * FloatRect and PixelPoint.
 */
public interface IQSCanvas {
	/**
	 * Values run 0 to 4 in declaration order, so value equals ordinal(). A constant inserted
	 * mid-list would break that match.
	 */
	static enum QSPenStyle {
		QS_PEN_SOLID(0), 
		QS_PEN_DASH(1), 
		QS_PEN_DOT(2), 
		QS_PEN_DASH_DOT(3), 
		QS_PEN_DOT_DOT_DASH(4);
		
		
		
		private QSPenStyle(int i) {
			this.value = i;
		}
		
		public final int value;
	}
	
	/**
	 * Two constants, 0 and 1, again equal to their ordinals.
	 */
	static enum QSBrushStyle {
		EQSSolidBrush(0), 
		EQSNullBrush(1);
		
		
		
		private QSBrushStyle(int i) {
			this.value = i;
		}
		
		public final int value;
	}
	
	/**
	 * Values 0, 1 and 2 follow the declaration order of left, right and center.
	 */
	static enum QSTextAlign {
		EQSAlign_Left( 0),
		EQSAlign_Right(1),
		EQSAlign_Center(2);
		
		public final int value;
		
		private QSTextAlign(int value) {
			this.value = value;
		}
	}
	
	public void clear();
	
	public void setStrokeWidth(float width);
	
	/**
	 * Takes a start point, a color int and one further y value, with no separate end x.
	 */
	public void drawLine(float startX, float startY, int color, float y);
	
	public void drawArc(float left, float top, int width, float OlineWidth, float startAngle);
	
	public void setColor(int color);
	
	public void setOffset(int dx, int dy);
	
	public void fillColorRect(int color, int left, int t);
	
	public void setClipRect(int left, int top, int right, int bottom);
	
	public void bindCanvas(Canvas canvas);
	
	public void drawPath(Path path);
	
	public void drawGradientPath(Path path, FloatRect r, int[] colors, float[] position);
	
	public void drawView(View view);
	
	/**
	 * Point-based calls take integer PixelPoint coordinates, while the rectangle calls take float
	 * FloatRect bounds.
	 */
	public void drawLineBetween(PixelPoint p1, PixelPoint p2);
	
	/**
	 * The count is passed apart from the array, so it is not read from the array's length.
	 */
	public void drawPolyline(PixelPoint[] v, int count);
	
	public void fillRect(FloatRect r);
	
	public void drawRectAt(FloatRect r, float leftPading, float widthPadding);
	
	public void drawBorderedRect(FloatRect rect, int outlineColor, float weight, float masks);
	
	/**
	 * colors and positions come as a pair of arrays here and in the other gradient calls; radial
	 * is the extra boolean.
	 */
	public void drawGradientRect(FloatRect r, int[] colors, float[] postion, boolean radial);
	
	public void fillGradientRect(FloatRect r, int[] colors, float[] positions, float startX, float endX);
	
	/**
	 * Same parameters as fillGradientRect, with an int alpha at the end.
	 */
	public void fillGradientRectAlpha(FloatRect r, int[] colors, float[] positions, float startX, float endX, int alpha);
	
	public void setAntiAlias(boolean enable);
	
	/**
	 * The bitmap calls take four floats and a Bitmap and return a boolean. drawBitmapAlpha adds an
	 * int alpha. drawBitmapTiled adds four int coordinates and two int maxima.
	 */
	public boolean drawBitmap(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, Bitmap bmp);
	public boolean drawBitmapAlpha(float  param1, float param2, float param3, float param4, Bitmap bmp,int alpha);
	public boolean drawBitmapTiled(float param1, float param2, float param3, float param4, Bitmap bmp, int sx, int sy, int ex, int ey, int maxW, int maxH);

	public boolean drawDrawable(float param1, float param2, float param3, float param4, Drawable drawable);
	
	public void setTextStyle(TextStyle style);
	
	/**
	 * Three font setters, each taking a Typeface: by TextStyle and name, by TextStyle alone, or by
	 * name alone.
	 */
	public void setNamedFont(TextStyle style, String fontName, Typeface typeface);
	public void setFont(TextStyle fontId, Typeface typeface);
	public void setTypeface(String fontName, Typeface typeface);
	
	
	public void drawText(String text, FloatRect rect);
	
	public void drawTextScaled(String text, FloatRect rect,float alignmentType);
	
	public void drawTextWrapped(String text, FloatRect r, float arg0,
			boolean arg1);
	
	public void drawTextPair(String text1, String text2, FloatRect r);
	

	/**
	 * Measures from a style alone. The next two methods measure a string, and measureTextLayout
	 * returns a CellSize for a string in a given style.
	 */
	public float measureTextStyle(TextStyle textstyle);	
	
	public float measureTextWidth(String text);
	
	public float measureTextHeight(String text);
			
	public CellSize measureTextLayout(String paramString, TextStyle style);

	public View getView();
	
	public void setFontSize(int size);
	
	public void fillPath(Path path);
	
	public void strokeRect(FloatRect r);
	
	public void strokeRectAt(FloatRect r, float minx, float maxx);
	
	public void strokeGradientRect(FloatRect r, int[] colors, float[] positions,
			float startX, float endX);
	
	public boolean drawBitmapMasked(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, Bitmap paramBitmap);

	public void strokePolyline(PixelPoint[] arrange, int i);
	
	/**
	 * Declared as a pair under the same names as Canvas.save and Canvas.restore.
	 */
	public void save();
	public void restore();
	
	public Canvas getCanvas();
}
