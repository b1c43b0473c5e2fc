/*
 * Draws the skin pager's dots as a row of small rounded bars at the bottom of the indicator view,
 * colouring the one at the skin board's mNowPos differently. The sizes scale with the smaller of
 * the input manager's two factors. Colours come from resources chosen by night skin and by whether
 * the dot is selected.
 */
package com.tencent.qqpinyin.toolboard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;

class SkinPageDrawable extends Drawable {

	final SkinSwitchBoard skinBoard;

	SkinPageDrawable(SkinSwitchBoard _this) {
		skinBoard = _this;
	}

	private Paint mPainter = new Paint();
	private Paint mLinePainter = new Paint();

	@Override
	public void draw(Canvas canvas) {

		// Using the smaller factor keeps the dots in proportion on both axes.
		float factor = Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);
		float width = 18 * factor;
		float space = 9 * factor;
		int i = skinBoard.mAdapter.getDotCount();
		// Centres the row across the board's width: for 3 dots, factor 1 and width 300, left is
		// (300 - 54 - 18) / 2 = 114.
		float left1 = (skinBoard.mView.getWidth() - i * width - (i - 1) * space) / 2.f;
		// Each bar is 4.5 * factor tall and ends at the bottom edge of the indicator view.
		float top1 = skinBoard.mPageIndex.getHeight() - 4.5f * factor;
		float right1 = left1 + width;
		float bottom1 = skinBoard.mPageIndex.getHeight();

		mPainter.setAntiAlias(true);
		mPainter.setStyle(Paint.Style.FILL);
		mLinePainter.setAntiAlias(true);

		// A dot count of zero draws nothing.
		for (int j = 0; j < i; j++) {
			int drawColor = 0;
			int drawColor1 = 0;
			int lineColor = 0;
			if (ToolboardConst.isNightSkin()) {
				if (j == skinBoard.mNowPos) {
					drawColor = skinBoard.mContext.getResources().getColor(
							2131361859);
					drawColor1 = skinBoard.mContext.getResources().getColor(
							2131361861);
					lineColor = skinBoard.mContext.getResources().getColor(
							2131361863);
				} else {
					drawColor = skinBoard.mContext.getResources().getColor(
							2131361860);
					drawColor1 = skinBoard.mContext.getResources().getColor(
							2131361862);
					lineColor = skinBoard.mContext.getResources().getColor(
							2131361864);
				}
			} else {
				if (j == skinBoard.mNowPos) {
					drawColor = skinBoard.mContext.getResources().getColor(
							2131361853);
					drawColor1 = skinBoard.mContext.getResources().getColor(
							2131361855);
					lineColor = skinBoard.mContext.getResources().getColor(
							2131361857);
				} else {
					drawColor = skinBoard.mContext.getResources().getColor(
							2131361854);
					drawColor1 = skinBoard.mContext.getResources().getColor(
							2131361856);
					lineColor = skinBoard.mContext.getResources().getColor(
							2131361858);
				}
			}

			mPainter.setColor(drawColor);
			mLinePainter.setColor(lineColor);

			// Each dot moves right by one width plus one space; with factor 1, dot j starts at
			// left1 + 27 * j.
			RectF rect = new RectF(left1 + (space + width) * j, top1,
					right1 + (space + width) * j, bottom1);

			canvas.drawRoundRect(rect, 1, 1, mPainter);
		}
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
