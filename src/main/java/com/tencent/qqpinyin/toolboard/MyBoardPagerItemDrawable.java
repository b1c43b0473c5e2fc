/*
 * Draws one square pager tile inside the host view in three layers: a rounded background in the
 * item's color, an optional white text label, and an optional bitmap icon. The tile's side is a
 * fraction of the view's shorter edge, and that fraction depends on the orientation read once in
 * the constructor. draw paints the layers in that order, so the text and the icon sit on top of
 * the background. setPress adds a dark overlay on the background at the next draw.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.MyBoard.PageItem;

class MyBoardPagerItemDrawable extends Drawable {

	private View mView = null;

	private Context mContext = null;

	private Paint mPaint = new Paint();

	private PageItem mPageItem = null;

	/**
	 * Read once from the configuration at construction, so a later rotation does not change it.
	 */
	private boolean mIsPort = true;

	/**
	 * Fraction of the view's shorter side used for the background and picture square: 1.0 in
	 * portrait, 0.8 in landscape.
	 */
	private float resize = 0.8f;

	private boolean isPress = false;

	public MyBoardPagerItemDrawable(Context context, View view,
			PageItem pageItem) {
		this.mView = view;
		this.mContext = context;
		mPageItem = pageItem;

		Configuration config = mContext.getResources().getConfiguration();
		mIsPort = config.orientation == Configuration.ORIENTATION_PORTRAIT;

		if (mIsPort) {
			resize = 1.00f;
		} else {
			resize = 0.80f;
		}
	}

	private void drawBg(Canvas canvas) {
		int w = mView.getWidth();
		int h = mView.getHeight();
		// Example: a 200x100 view in landscape gives size = 100 * 0.8 = 80, x = (200 - 80) / 2 =
		// 60 and y = (100 - 80) / 2 = 10, so the square is centered.
		int size = Math.min(w, h);
		size = (int) (size * resize);
		int x = (mView.getWidth() - size) / 2;
		int y = (mView.getHeight() - size) / 2;
		mPaint.setAntiAlias(true);
		mPaint.setColor(mPageItem.bgColor);

		RectF rectF = new RectF(x, y, x + size, y + size);
		// The corner radius is 0.438 of the side, so the corners nearly meet and the tile reads as
		// a rounded square.
		float conerSize = size * 0.438f;
		canvas.drawRoundRect(rectF, conerSize, conerSize, mPaint);

		// The pressed overlay is 20% black drawn over the same rectangle, so it darkens whatever
		// bgColor was painted.
		if (isPress) {
			mPaint.setColor(0x33000000);
			canvas.drawRoundRect(rectF, conerSize, conerSize, mPaint);
		}
	}

	private void drawText(Canvas canvas) {
		// A negative dateNum hides the label entirely, even when dataText is set.
		if (mPageItem.dateNum < 0)
			return;

		int size = 0;
		if (mIsPort) {
			size = Math.min(mView.getWidth(), mView.getHeight());

			// The text square uses its own scale (0.8 portrait, 0.6 landscape), separate from
			// resize; the compound multiply truncates back to int.
			size *= 0.8;
		} else {
			size = Math.min(mView.getWidth(), mView.getHeight());
			size *= 0.6;
		}

		int x = (mView.getWidth() - size) / 2;
		int y = (mView.getHeight() - size) / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(1 * size / 2.0f);
		String text = "";
		// A non-empty dataText takes precedence; otherwise the number itself is shown.
		if (TextUtils.isEmpty(mPageItem.dataText)) {
			text = "" + mPageItem.dateNum;
		} else {
			text = mPageItem.dataText;
		}
		float textWidth = paint.measureText(text);

		paint.setTextAlign(Align.LEFT);
		// The label is centered horizontally by its measured width, and the baseline sits a third
		// of the text size below the square's center. Example: size 80 and y 10 give a text size
		// of 40 and a baseline at 40 + 13.3 + 10 = 63.
		canvas.drawText(text, x + (size / 2 - textWidth / 2.0f), (int) (size
				/ 2 + (1 * paint.getTextSize() / 3.0f) + y), paint);
	}

	private void drawPic(Canvas canvas) {
		// A negative bgRes means the item has no icon.
		if (mPageItem.bgRes < 0)
			return;

		int size = Math.min(mView.getWidth(), mView.getHeight());
		size = (int) (size * resize);

		int x = (mView.getWidth() - size) / 2;
		int y = (mView.getHeight() - size) / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
				mPageItem.bgRes);

		// The icon has a fixed 32x16 size scaled by the global factors, independent of the tile
		// size, and is centered in the square.
		int nBitmapWidth = (int) (32 * QSInputMgr.mAbsFactorX);
		int nBitmapHeigth = (int) (16 * QSInputMgr.mAbsFactorY);

		Bitmap pic = Bitmap.createScaledBitmap(bm, (int) (nBitmapWidth),
				(int) (nBitmapHeigth), true);
		canvas.drawBitmap(pic, (size - pic.getWidth()) / 2 + x,
				(size - pic.getHeight()) / 2 + y, paint);

		// The resource is decoded and scaled on every draw, so both bitmaps are released right
		// after use.
		pic.recycle();
		bm.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		drawBg(canvas);
		drawText(canvas);
		drawPic(canvas);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int arg0) {

	}

	@Override
	public void setColorFilter(ColorFilter arg0) {

	}

	/**
	 * Only stores the flag; the overlay appears on the next draw.
	 */
	public void setPress(boolean isPress) {
		this.isPress = isPress;
	}
}
