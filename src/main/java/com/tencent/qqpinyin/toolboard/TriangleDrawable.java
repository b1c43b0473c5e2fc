/*
 * Draws the pointer triangle under the selected tab of SettingToolBoard. It reads the board's
 * flags on every draw, so setTabSelected only has to invalidate it. It paints twice: a path
 * enlarged by 0.5 in an edge colour, then the exact path in the fill colour on top.
 */
package com.tencent.qqpinyin.toolboard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;

class TriangleDrawable extends Drawable {
	
	final SettingToolBoard toolBoard;

	TriangleDrawable(SettingToolBoard _this) {
		toolBoard = _this;
	}
	
	private Paint mPaint = new Paint();

	/**
	 * The tip is at the bottom centre and the base runs across the top; border widens the base by
	 * border on each side and moves the tip down, giving the outline pass.
	 */
	private Path getPath(float border) {
		float h = border;
		float width = 22 * QSInputMgr.mAbsFactorX;		
		float x = getPositionX();

		Path p = new Path();
		p.moveTo(x, getBounds().bottom + h * 1 - 2);
		p.lineTo(x - width / 2 - h * 1, getBounds().top + h * 1);
		p.lineTo(x + width / 2 + h * 1, getBounds().top + h * 1);
		return p;
	}
	
	/**
	 * With three tabs the pointer sits at 1/6, 1/2 or 5/6 of the width; with two tabs it sits at
	 * 1/4 or 3/4. For example, a width of 600 puts "my" at 100. With no matching flag it stays at
	 * the centre.
	 */
	private float getPositionX() {
		float x = getBounds().centerX();
		//有活动
		if (toolBoard.isHaveActivity) {
			if (toolBoard.isMy) {
				// 我的
				x = getBounds().left + (getBounds().width() * 1 / 6);
			} else if (toolBoard.isSetting) {
				// 设置
				x = getBounds().centerX();
			} else if (toolBoard.isActivity) {
				// 活动
				x = getBounds().left + (getBounds().width() * 5 / 6);
			}
		} else { //没有活动
			if (toolBoard.isMy) {
				// 我的
				x = getBounds().left + ((getBounds().width()) * 1 / 4);
			} else if (toolBoard.isSetting) {
				// 设置
				x = getBounds().left + ((getBounds().width()) * 3 / 4);
			}
		}
		return x;
	}

	private void triangleDraw(Canvas canvas) {
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1);
		// For custom skins both passes use the font colour, so no separate edge shows.
		if (toolBoard.isCustomSkin()) {
			mPaint.setColor(toolBoard.getFontColor());
			canvas.drawPath(getPath(0.5f), mPaint);

			mPaint.setColor(toolBoard.getFontColor());
			canvas.drawPath(getPath(0), mPaint);

		} else if (ToolboardConst.isNightSkin()) {
			mPaint.setColor(0xFF2D313A);
			canvas.drawPath(getPath(0.5f), mPaint); // 三角形

			mPaint.setColor(0xFF3F4551);
			canvas.drawPath(getPath(0), mPaint);
		} else {
			mPaint.setColor(0xFF9496A2);
			canvas.drawPath(getPath(0.5f), mPaint); // 三角形

			mPaint.setColor(0xFFE9EFF5);
			canvas.drawPath(getPath(0), mPaint);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		triangleDraw(canvas);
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
