/*
 * Draws a full-window tip overlay for the input method. It dims the candidate-plus-keyboard area
 * and leaves an oval hole around the quick-setting view, then draws dashed boxes over toolbar
 * slots, a message, an outlined button and a scaled arrow bitmap. init captures view positions and
 * sizes once, converted to coordinates relative to the visible display frame. onDraw's helpers
 * pass geometry to each other through mOvalRect and mTextPos. Lifting a finger always hides the
 * tip through TipsManager, and also clicks the setting view when the lift lands on the button or
 * the oval.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.ToolbarView;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

public class SettingTipView extends View {

	private IQSParam mParams;
	private Context mContext;
	private int mKeyboardWidth;
	private int mKeyboardHeight;

	private float mScreenWidth;
	private float mScreenHeight;

	private int mCandWidth;
	private int mCandHeight;

	private ToolbarView mToolbarView;
	private int strokeWidth = 8;
	private int rxy = 12;

	private int mCandX;
	private int mCandY;

	private Rect mScreenRect;
	private RectF mOvalRect;
	private RectF mTextButtonRect;
	private Point mTextPos = new Point();

	private View mSetView;

	public SettingTipView(Context context, IQSParam params) {
		super(context);
		mParams = params;
		mContext = context;

		init();
	}

	/**
	 * Color.TRANSPARENT has zero RGB, so setAlpha(216) yields a dark translucent fill. With
	 * EVEN_ODD, areas inside exactly one shape are filled, so where the oval overlaps the
	 * rectangle it is cut out as a clear hole. The oval grows the view bounds by 8.5% per side: a
	 * 100px-wide view gives an oval 117px wide, starting 8.5px left of it.
	 */
	private void backgroudColor(Canvas canvas) {
		int[] point = new int[2];
		mSetView.getLocationOnScreen(point);
		Path mPathAll = new Path();

		mOvalRect = new RectF();
		mOvalRect.left = point[0] - mScreenRect.left - mSetView.getWidth() * 0.085f;
		mOvalRect.top = point[1] - mScreenRect.top - mSetView.getHeight() * 0.085f;
		mOvalRect.right = mOvalRect.left + mSetView.getWidth() + mSetView.getWidth() * 0.17f;
		mOvalRect.bottom = mOvalRect.top + mSetView.getHeight() + mSetView.getHeight() * 0.17f;

		mPathAll.addOval(mOvalRect, Path.Direction.CW);

		// The rectangle starts at the candidate view's top-left and spans keyboard width by
		// candidate height plus keyboard height.
		RectF mRectF3 = new RectF(mCandX, mCandY, mCandX + mKeyboardWidth, mCandY + mCandHeight + mKeyboardHeight);
		mPathAll.addRect(mRectF3, Path.Direction.CW);

		Paint mPaint = new Paint();
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(216);

		mPathAll.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(mPathAll, mPaint);
	}

	/**
	 * Draws six boxes in the slots to the right of the first toolbar child, all sized from that
	 * first child. Each box is inset 11% per side. With w=80 the first box runs from mX+88.8 to
	 * mX+151.2.
	 */
	private void candDashbox(Canvas canvas) {
		Paint paint = new Paint();
		if (mToolbarView.getChildCount() > 0) {

			int w = mToolbarView.getChildAt(0).getWidth();
			int h = mToolbarView.getChildAt(0).getHeight();
			int[] point = new int[2];
			mToolbarView.getChildAt(0).getLocationOnScreen(point);
			int mX = point[0] - mScreenRect.left;
			int mY = point[1] - mScreenRect.top;
			float mStrokeWidth = mContext.getResources().getDimension(R.dimen.tip_cand_stroke);
			float mDash1 = mContext.getResources().getDimension(R.dimen.tip_cand_dash1);
			float mDash2 = mContext.getResources().getDimension(R.dimen.tip_cand_dash2);
			paint.setAntiAlias(true);
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(mStrokeWidth);
			paint.setPathEffect(new DashPathEffect(new float[] { mDash1, mDash2 }, 1));
			for (int i = 1; i <= 6; i++) {
				RectF rect = new RectF(mX + w * i + w * 0.11f, mY + h * 0.11f, mX + w * i + w * 0.89f, mY + h * 0.89f);
				canvas.drawRoundRect(rect, 4.0f, 4.0f, paint);
			}
		}
	}

	/**
	 * Reads mOvalRect from backgroudColor and mTextPos from textColor, so onDraw must call it
	 * after both. The scale makes the bitmap's height span from 80% down the oval to the message's
	 * top. The bitmap is then shifted up and left by 20% of the oval's height.
	 */
	private void drawArrow(Canvas canvas) {
		Paint paint = new Paint();
		float scale = 0.0f;
		Bitmap mArrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tips_arrow_pic);
		float textButtonY = mOvalRect.top + mOvalRect.height() * 0.8f;
		scale = (mTextPos.y - textButtonY) / mArrowBitmap.getHeight();
		float textButtonX = mOvalRect.left - mArrowBitmap.getWidth() * scale;
		textButtonY = textButtonY - mOvalRect.height() * 0.2f;
		textButtonX = textButtonX - mOvalRect.height() * 0.2f;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap curBitmap = Bitmap.createBitmap(mArrowBitmap, 0, 0, mArrowBitmap.getWidth(), mArrowBitmap.getHeight(),
				matrix, true);
		canvas.drawBitmap(curBitmap, textButtonX, textButtonY, paint);
	}

	private void init() {
		// Without params no geometry is captured.
		if (mParams == null) {
			return;
		}

		mScreenRect = new Rect();
		// Every later position subtracts this frame's origin so drawing matches this screen-sized
		// view.
		mParams.getViewManager().getCandidateView().getWindowVisibleDisplayFrame(mScreenRect);
		mScreenWidth = mScreenRect.width();
		mScreenHeight = mScreenRect.height();

		int[] point = new int[2];
		mParams.getViewManager().getCandidateView().getLocationOnScreen(point);
		mCandX = point[0] - mScreenRect.left;
		mCandY = point[1] - mScreenRect.top;

		mKeyboardWidth = mParams.getViewManager().getKeyboardView().getWidth();
		mKeyboardHeight = mParams.getViewManager().getKeyboardView().getHeight();
		mCandHeight = mParams.getViewManager().getCandidateView().getHeight();
		mCandWidth = mParams.getViewManager().getCandidateView().getWidth();
		mToolbarView = mParams.getViewManager().getToolbarView();
		mSetView = (View) mToolbarView.getToolboardManager().getBoard(1)
				.getView().findViewById(R.id.more_quick_setting);

		mTextButtonRect = new RectF();
		// The button is a quarter of the keyboard width in portrait and a sixth in landscape,
		// centred on the keyboard, using integer division. For example, width 1080 in portrait
		// gives left mCandX+405 and right mCandX+675.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTextButtonRect.left = mCandX + mKeyboardWidth / 2 - mKeyboardWidth / 8;
			mTextButtonRect.right = mCandX + mKeyboardWidth / 2 + mKeyboardWidth / 8;
		} else {
			mTextButtonRect.left = mCandX + mKeyboardWidth / 2 - mKeyboardWidth / 12;
			mTextButtonRect.right = mCandX + mKeyboardWidth / 2 + mKeyboardWidth / 12;
		}
		// Vertically the button spans 63% to 75% of the combined candidate and keyboard height.
		mTextButtonRect.top = mCandY + (mCandHeight + mKeyboardHeight) * 0.63f;
		mTextButtonRect.bottom = mCandY + (mCandHeight + mKeyboardHeight) * 0.75f;
		resize();
	}

	private boolean isButtonInside(MotionEvent event) {
		// Raw screen coordinates are shifted into the same frame-relative space as the rectangles.
		float cur_x = event.getRawX() - mScreenRect.left;
		float cur_y = event.getRawY() - mScreenRect.top;
		if (mTextButtonRect.contains(cur_x, cur_y))
			return true;
		if (mOvalRect.contains(cur_x, cur_y))
			return true;
		return false;
	}

	/**
	 * Runs once from init, so the base sizes are scaled only once, and the int casts truncate. A
	 * factor of 1.5 turns 8 into 12 and 12 into 18.
	 */
	private void resize() {
		float scale = Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		strokeWidth = (int) (strokeWidth * scale);
		rxy = (int) (rxy * scale);
	}

	private void textButton(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// This is integer arithmetic: a width of 12 gives 36/8 = 4.
		paint.setStrokeWidth(strokeWidth * 3 / 8);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(mTextButtonRect, rxy, rxy, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(mCandHeight * 0.35f);
		float fontWidth = paint.measureText("试试看");
		float textButtonX = mTextButtonRect.left + (mTextButtonRect.width() - fontWidth) / 2;
		// ascent is negative, so subtracting it moves from the text's top down to the baseline,
		// which centres the text vertically in the box.
		float textButtonY = mTextButtonRect.top + (mTextButtonRect.height() - paint.getTextSize()) / 2 - paint.ascent();
		canvas.drawText("试试看", textButtonX, textButtonY, paint);
	}

	private void textColor(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(mCandHeight * 0.3f);
		FontMetrics fm = paint.getFontMetrics();
		float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
		String mToastMessage = "点击将面板图标快捷方式添加到工具栏";
		float fontWidth = paint.measureText(mToastMessage);
		// The message is centred on the candidate width, with its baseline near 55% of the
		// combined height.
		float mX = mCandX + (mCandWidth - fontWidth) / 2;
		float mY = mCandY + (mCandHeight + mKeyboardHeight) * 0.55f - fontHeight / 2;
		mTextPos.x = (int) mX;
		// Stores the top of the text (baseline plus ascent), which drawArrow uses as the arrow's
		// lower end.
		mTextPos.y = (int) (mY + paint.ascent());
		canvas.drawText(mToastMessage, mX, mY, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		backgroudColor(canvas);
		candDashbox(canvas);
		textColor(canvas);
		textButton(canvas);

		drawArrow(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is sized to the whole visible display frame captured in init.
		setMeasuredDimension((int) mScreenWidth, (int) mScreenHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP acts. Returning true consumes every event so nothing reaches views
		// beneath the overlay.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if (this.isButtonInside(event)) {
				TipsManager.getInstance(null).hidePopupWindowSettingTip();
				mSetView.performClick();
			} else {
				TipsManager.getInstance(null).hidePopupWindowSettingTip();
			}
			break;
		}
		this.invalidate();
		return true;
	}

}
