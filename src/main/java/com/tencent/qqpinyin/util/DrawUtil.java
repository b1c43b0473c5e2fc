/*
 * Static helpers that draw key glyphs as Android Paths, placed around the centre of a given Rect
 * and painted with the caller's Paint, plus one helper that shrinks a Paint's text size to fit a
 * width. Four shapes derive a unit ly from the rect height and build every edge from multiples of
 * it: a U bracket, a left arrow, a left arrow with a raised right end, and an up arrow. The four
 * small arrows use a fifth of the height, and the two double chevrons use a tenth. Halves are
 * taken with int division before they are added to float points. DrawShift leaves its style change
 * on the paint, while the chevron methods restore the colour they set.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class DrawUtil {
	
	// Shrinks the paint's text size until the string fits into width - 5 or the size cannot drop further
	public static void GetCompatiblePaint(Paint oldPaint, String disStr, int width)
	{
		// Changes the caller's paint and keeps the reduced size. Steps are whole units, so 12.5
		// goes to 11.5, 10.5 and so on, and the loop stops once the size falls below 1. With width
		// 5 or less every string counts as too wide, so the size always ends below 1.
		float oldTextSize = oldPaint.getTextSize();
		while(oldTextSize >= 1 && oldPaint.measureText(disStr) >= (width - 5)) {
			oldPaint.setTextSize(--oldTextSize);
		}
		
	}

	public static void DrawSpace(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		// ly is the height / 70 + 1.5, truncated. For a 70-pixel-high rect ly is 2, nWidth 8,
		// nShortLength 4, nWidthTemp (int)(13.664 + 0.5) = 14 and nLongLength 22.
		int ly = (int) (((float) bound.bottom - bound.top) / 70.0f + 1.5);
		int nWidth = 4 * ly;
		int nShortLength = 2 * ly;
		int nWidthTemp = (int) (1.708 * nWidth + 0.5);
		int nLongLength = nWidthTemp;
		nLongLength += nWidth;

		Path path = new Path();
		float fPointX = bound.left + (bound.right - bound.left) / 2
				- nLongLength / 2;
		float fPointY = bound.top + (bound.bottom - bound.top) / 2 + ly;
		// For that rect the points are (cx-11, cy+2), (cx+11, cy+2), (cx+11, cy-8), (cx+7, cy-8),
		// (cx+7, cy-2), (cx-7, cy-2), (cx-7, cy-8), (cx-11, cy-8). This is a U with walls
		// nShortLength wide and a base 2*ly thick; no edge back to the start is added, so a fill
		// closes it and a stroke leaves it open.
		path.moveTo(fPointX, fPointY);
		fPointX += nLongLength;
		path.lineTo(fPointX, fPointY);
		fPointY -= ly;
		fPointY -= nWidth;
		path.lineTo(fPointX, fPointY);
		fPointX -= nShortLength;
		path.lineTo(fPointX, fPointY);
		fPointY += nWidth; // + nWidth
		fPointY -= ly; // - ly
		path.lineTo(fPointX, fPointY);
		fPointX -= nLongLength; // - nLongLength
		fPointX += nShortLength; // + nShortLength
		fPointX += nShortLength; // + nShortLength
		path.lineTo(fPointX, fPointY);
		fPointY += ly; // + ly
		fPointY -= nWidth; // -nWidth
		path.lineTo(fPointX, fPointY);
		fPointX -= nShortLength; // - nShortLength
		path.lineTo(fPointX, fPointY);
		canvas.drawPath(path, paint);
	}

	public static void DrawBack(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		int ly = (int) (((float) bound.bottom - bound.top) / 70.0f + 1.5);
		int nWidth = 4 * ly;
		int nShortLength = 3 * ly;
		int nWidthTemp = (int) (1.708 * nWidth + 0.5);
		int nLongLength = nWidthTemp;
		nLongLength += nWidth;

		// Here nShortLength is 3*ly. With ly 2 the points are (cx-11, cy), (cx-3, cy+8), (cx-3,
		// cy+2), (cx+11, cy+2), (cx+11, cy-2), (cx-3, cy-2), (cx-3, cy-8): a left-pointing head
		// nWidth deep with a shaft 2*ly thick.
		Path path = new Path();
		float fPointX = bound.left + (bound.right - bound.left) / 2
				- nLongLength / 2;
		float fPointY = bound.top + (bound.bottom - bound.top) / 2;
		path.moveTo(fPointX, fPointY);
		fPointX += nWidth;
		fPointY += nWidth;
		path.lineTo(fPointX, fPointY);
		fPointY -= nShortLength;
		path.lineTo(fPointX, fPointY);
		fPointX += nWidthTemp;
		path.lineTo(fPointX, fPointY);
		fPointY -= ly;
		fPointY -= ly;
		path.lineTo(fPointX, fPointY);
		fPointX -= nWidthTemp;
		path.lineTo(fPointX, fPointY);
		fPointY -= nShortLength;
		path.lineTo(fPointX, fPointY);
		canvas.drawPath(path, paint);
	}

	public static void DrawShift(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		// Nothing is drawn for a rect of zero or negative width or height.
		if (bound.bottom - bound.top > 0 && bound.right - bound.left > 0) {
			int ly = (int) (((float) bound.bottom - bound.top) / 70.0f + 1.5);
			// Units are narrower here. With ly 2, nWidth is 6, nShortLength 4, nWidthTemp
			// (int)(10.248 + 0.5) = 10 and nLongLength 16, so the start point is at cy-8.
			int nWidth = 3 * ly;
			int nShortLength = 2 * ly;
			int nWidthTemp = (int) (1.708 * nWidth + 0.5);
			int nLongLength = nWidthTemp;
			nLongLength += nWidth;

			float fPointX = bound.left + (bound.right - bound.left) / 2;
			float fPointY = bound.top + (bound.bottom - bound.top) / 2;
			fPointY -= nLongLength / 2;
			Path path = new Path();
			// paintID 1 fills, 2 fills and also draws a bar under the arrow, 3 outlines, and any
			// other value keeps the paint's current style. The style set here stays on the paint
			// after return.
			switch (paintID) {
			case 1:
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
			case 2:
				paint.setStyle(Paint.Style.STROKE);
				// For the 70-pixel rect the bar runs from cx-4 to cx+4 at cy-8+6+10+6 = cy+14,
				// below the arrow's base at cy+8.
				canvas.drawLine(fPointX - 2 * ly, fPointY + nWidth + nWidthTemp + 3 * ly,
						fPointX + 2 * ly, fPointY + nWidth + nWidthTemp
								+ 3 * ly, paint);

				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
			case 3:
				paint.setStyle(Paint.Style.STROKE);
				break;
			}

			// With ly 2 the points are (cx, cy-8), (cx+6, cy-2), (cx+2, cy-2), (cx+2, cy+8),
			// (cx-2, cy+8), (cx-2, cy-2), (cx-6, cy-2); the path then ends with a line back to its
			// start.
			float fStartX = fPointX;
			float fStartY = fPointY;
			path.moveTo(fPointX, fPointY);
			fPointX += nWidth;
			fPointY += nWidth;
			path.lineTo(fPointX, fPointY);
			fPointX -= nShortLength;
			path.lineTo(fPointX, fPointY);
			fPointY += nWidthTemp;
			path.lineTo(fPointX, fPointY);
			fPointX -= ly;
			fPointX -= ly;

			path.lineTo(fPointX, fPointY);
			fPointY -= nWidthTemp;
			path.lineTo(fPointX, fPointY);
			fPointX -= nShortLength;
			path.lineTo(fPointX, fPointY);
			path.lineTo(fStartX, fStartY);
			canvas.drawPath(path, paint);
		}
	}

	public static void DrawEnter(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		int ly = (int) (((float) bound.bottom - bound.top) / 70.0f + 1.5);
		int nWidth = 4 * ly;
		int nShortLength = 3 * ly;
		int nTailLength = 2 * ly;
		int nWidthTemp = (int) (1.708 * nWidth + 0.5);
		int nLongLength = nWidthTemp;
		nLongLength += nWidth;

		Path path = new Path();
		float fPointX = bound.left + (bound.right - bound.left) / 2
				- nLongLength / 2;
		float fPointY = bound.top + (bound.bottom - bound.top) / 2;
		// With ly 2 the points are (cx-11, cy), (cx-3, cy+8), (cx-3, cy+2), (cx+11, cy+2), (cx+11,
		// cy-8), (cx+7, cy-8), (cx+7, cy-2), (cx-3, cy-2), (cx-3, cy-8). This is DrawBack's head,
		// with the shaft's right end rising nTailLength wide to cy-8.
		path.moveTo(fPointX, fPointY);
		fPointX += nWidth;
		fPointY += nWidth;
		path.lineTo(fPointX, fPointY);
		fPointY -= nShortLength;
		path.lineTo(fPointX, fPointY);
		fPointX += nWidthTemp;
		path.lineTo(fPointX, fPointY);
		fPointY -= ly;
		fPointY -= nWidth;
		path.lineTo(fPointX, fPointY);
		fPointX -= nTailLength;
		path.lineTo(fPointX, fPointY);
		fPointY += nShortLength;
		path.lineTo(fPointX, fPointY);
		fPointX -= nWidthTemp;
		fPointX += nTailLength;
		path.lineTo(fPointX, fPointY);
		fPointY -= nShortLength;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);
	}

	public static void DrawLeftArrow(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		// ly/2 is truncated before it is multiplied: a 35-pixel rect gives ly 7 and nWidth 3*3 =
		// 9, not 10.
		int ly = (int) (bound.bottom - bound.top) / 5;
		int nWidth = ly / 2 * 3;

		Path path = new Path();
		float fPointY = bound.top + (bound.bottom - bound.top) / 2;
		float fPointX = bound.left + (bound.right - bound.left) / 2 - nWidth
				/ 2;

		// For that rect the tip is at (cx-4, cy) and the back corners are at (cx+5, cy-7) and
		// (cx+5, cy+7); the closing edge is left to the fill.
		path.moveTo(fPointX, fPointY);
		fPointX += nWidth;
		fPointY -= ly;
		path.lineTo(fPointX, fPointY);
		fPointY += 2 * ly;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);
	}

	public static void DrawRightArrow(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		int ly = (int) (bound.bottom - bound.top) / 5;
		int nWidth = ly / 2 * 3;

		Path path = new Path();
		float fPointY = bound.top + (bound.bottom - bound.top) / 2;
		float fPointX = bound.left + (bound.right - bound.left) / 2 + nWidth
				/ 2;

		path.moveTo(fPointX, fPointY);
		fPointX -= nWidth;
		fPointY -= ly;
		path.lineTo(fPointX, fPointY);
		fPointY += 2 * ly;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);
	}

	public static void DrawUpArrow(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		int ly = (int) (bound.bottom - bound.top) / 5;
		int nWidth = ly / 2 * 3;

		Path path = new Path();
		float fPointX = bound.left + (bound.right - bound.left) / 2;
		// The tip sits above centre and the base lies nWidth below it, 2*ly wide; DrawDownArrow
		// flips the vertical offsets.
		float fPointY = bound.top + (bound.bottom - bound.top) / 2 - nWidth / 2;
		path.moveTo(fPointX, fPointY);
		fPointX -= ly;
		fPointY += nWidth;
		path.lineTo(fPointX, fPointY);
		fPointX += 2 * ly;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);
	}

	public static void DrawDownArrow(Paint paint, Canvas canvas, Rect bound,
			int paintID) {
		int ly = (int) (bound.bottom - bound.top) / 5;
		int nWidth = ly / 2 * 3;
		Path path = new Path();
		 path.reset();

		float fPointX = bound.left + (bound.right - bound.left) / 2;
		float fPointY = bound.top + (bound.bottom - bound.top) / 2 + nWidth / 2;
		path.moveTo(fPointX, fPointY);
		fPointX -= ly;
		fPointY -= nWidth;
		path.lineTo(fPointX, fPointY);
		fPointX += 2 * ly;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);
	}

	public static void DrawShrinkArrow(Paint paint, Canvas canvas, Rect bound,
			int color) {
		// 保存现场
		int oldColor = paint.getColor();
		// The height is truncated to tens before doubling: a 70-pixel rect gives height 14, width
		// 21 and step 70/20+1 = 4.
		int height = (bound.bottom - bound.top) / 10 * 2;
		int width = (height * 3) / 2;
		int step = (bound.bottom - bound.top) / 20 + 1;
		Path path = new Path();

		paint.setColor(color);
		float fPointX = bound.left + (bound.right - bound.left) / 2;
		float fPointY = bound.top + (bound.bottom - bound.top) / 2 - height;
		// The first subpath is a left-pointing chevron from (cx, cy-14) to (cx-21, cy) to (cx,
		// cy+14). It then returns along a parallel edge step pixels to the right and ends at
		// (cx+4, cy-14).
		path.moveTo(fPointX, fPointY);
		fPointX -= width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX += width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX += step;
		path.lineTo(fPointX, fPointY);
		fPointX -= width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);
		fPointX += width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);
		// The second chevron has the same shape moved right by height, so the two sit side by
		// side.
		fPointX = bound.left + (bound.right - bound.left) / 2 + height;
		fPointY = bound.top + (bound.bottom - bound.top) / 2 - height;
		path.moveTo(fPointX, fPointY);
		fPointX -= width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX += width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX += step;
		path.lineTo(fPointX, fPointY);
		fPointX -= width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);
		fPointX += width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);

		// 恢复现场
		paint.setColor(oldColor);
	}

	public static void DrawExtendArrow(Paint paint, Canvas canvas, Rect bound,
			int color) {
		// 保存现场
		int oldColor = paint.getColor();
		// Sizes match DrawShrinkArrow, but these chevrons point right and the second one is moved
		// left by height.
		int height = (bound.bottom - bound.top) / 10 * 2;
		int width = (height * 3) / 2;
		int step = (bound.bottom - bound.top) / 20 + 1;
		Path path = new Path();

		paint.setColor(color);
		float fPointX = bound.left + (bound.right - bound.left) / 2;
		float fPointY = bound.top + (bound.bottom - bound.top) / 2 - height;
		path.moveTo(fPointX, fPointY);
		fPointX += width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX -= width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX -= step;
		path.lineTo(fPointX, fPointY);
		fPointX += width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);
		fPointX -= width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);
		fPointX = bound.left + (bound.right - bound.left) / 2 - height;
		fPointY = bound.top + (bound.bottom - bound.top) / 2 - height;
		path.moveTo(fPointX, fPointY);
		fPointX += width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX -= width;
		fPointY += height;
		path.lineTo(fPointX, fPointY);
		fPointX -= step;
		path.lineTo(fPointX, fPointY);
		fPointX += width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);
		fPointX -= width;
		fPointY -= height;
		path.lineTo(fPointX, fPointY);

		canvas.drawPath(path, paint);

		// 恢复现场
		paint.setColor(oldColor);
	}
}
