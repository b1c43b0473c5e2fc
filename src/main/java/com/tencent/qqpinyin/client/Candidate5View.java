/*
 * Draws a grid of candidate strings (mRowNum rows by mColumnNum columns, 2 by 5 at first) into an
 * off-screen bitmap, and turns touches on that grid into candidate-selection events for the
 * listener. UpdateData splits the candidate buffer from IMContext into mItemList. SetCandidate or
 * UpdateView picks an RCandidate, and LoadCandidate copies its origin, size and font into the
 * layout fields. onDraw then paints the background image, the highlighted cell and the texts onto
 * mCompatibleBitmap and copies that to the screen. mSelectedIndex is shared by the touch and
 * drawing code to mark the pressed cell, with -1 meaning none.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.RCandidate;
import com.tencent.qqpinyin.data.RImageInfo;
import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.Syslog;

import java.util.ArrayList;
import java.util.List;

public class Candidate5View extends View{
	
	private String TAG = "QQPY::CandidateView5"; //debug
	
	private Context mContext;
	/**
	 * All drawing goes to this buffer first; InitCanvas replaces it and binds mCompatibleCanvas to
	 * the new bitmap.
	 */
	private Bitmap mCompatibleBitmap;
	private RPool mRPool;	
	private Canvas mCompatibleCanvas;
	private Paint mPaint;
	private IIMListener mListener;
	private RCandidate mRCandidate;
	
	/**
	 * Starts at 1 so the bitmap built in the constructor has a non-zero size, which
	 * Bitmap.createBitmap requires, before LoadCandidate sets the real values.
	 */
	private int mDesireWidth 	= 1;
	private int mDesireHeight 	= 1;
	private int mRowNum			= 2;
	private int mColumnNum 		= 5;
	/**
	 * Offset of the grid inside the view; the view and the bitmap span from 0 to this offset plus
	 * the desired size.
	 */
	private int mStartX;
	private int mStartY;
	/**
	 * Cell size by integer division of the desired size, e.g. width 300 over 5 columns gives 60.
	 */
	private int mItemWidth;
	private int mItemHeight;
	private int mSelectedIndex = -1;
	/**
	 * mRCandidate2 is the normal layout; mRCandidate2Extend is used by UpdateView when the input
	 * state is 4.
	 */
	private RCandidate mRCandidate2;
	private RCandidate mRCandidate2Extend;
	private ConfigContext mConfigContext;
	private int mColorActiveItemBG;
	/**
	 * When false, onMeasure reports a size of 0 by 0.
	 */
	private boolean mIsVisiable;
	private int mInputState;
	/**
	 * Passed back to the listener with every selection made by touch.
	 */
	private int mCandType;
	/**
	 * Display order is row-major, so an item's index equals row * mColumnNum + column.
	 */
	private List<String> mItemList = new ArrayList<String>();
	
	private SoundManager mSoundMgr;

	public Candidate5View(Context context, IIMListener listener, ConfigContext configContext,	RPool rPool) {
		super(context);
		
		mContext = context;
		mConfigContext = configContext;
		mListener = listener;
		mRPool = rPool;
		mPaint = new Paint();
		mIsVisiable = true;
		mSoundMgr = SoundManager.GetInstance(context);
		
		// UpdateConfig calls SetLayout, which uses mListener, so the listener must already be
		// assigned; InitCanvas then builds the first bitmap from the initial 1 by 1 size.
		UpdateConfig(mConfigContext);
		InitCanvas();
	}
	
	@Override
	protected	void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mIsVisiable) {
			// The offset is included so the view covers everything from its own origin to the far
			// edge of the grid.
			setMeasuredDimension(mStartX + mDesireWidth, mStartY	+ mDesireHeight);
		} else {
			setMeasuredDimension(0, 0);
		}
	}

	@Override
	protected void onSizeChanged(int curw, int curh, int oldw, int oldh) {
		InitCanvas();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Syslog.debug(TAG, "***********onDraw*******************************");
		super.onDraw(canvas);
		
		RImageInfo imageInfo = mRCandidate.mUpImage;
		if (imageInfo != null) {
			// Erasing on every pass keeps the old highlight and texts from showing through.
			mCompatibleBitmap.eraseColor(Color.TRANSPARENT);
			// The srcRect region of the pooled image is scaled to fill the whole grid area.
			Rect desRect = new Rect(mStartX, mStartY, mStartX + mDesireWidth, mStartY + mDesireHeight);
			Rect srcRect = new Rect(imageInfo.mRect.left,
								imageInfo.mRect.top,
								imageInfo.mRect.right,
								imageInfo.mRect.bottom);
 			Bitmap image = mRPool.GetImage(imageInfo.mIndex);
			mCompatibleCanvas.drawBitmap(image, srcRect, desRect, mPaint);
		} else {
			mCompatibleBitmap.eraseColor(Color.TRANSPARENT);
		}
		// Items are drawn after the background so that highlight and text lie on top.
		DrawItems();
		if (mCompatibleBitmap != null)
			canvas.drawBitmap(mCompatibleBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		Syslog.debug(TAG, "***********onTouchEvent*******************************");
		
		int action = me.getAction();
		boolean ret = true;
		int x = (int) me.getX(), y = (int) me.getY();

		// Points outside the grid, including the offset margin, return false so the event is not
		// consumed; points exactly on the far edge are still accepted.
		if (x < mStartX
				|| x > mStartX + mDesireWidth || y < mStartY
				|| y > mStartY + mDesireHeight)
			return false;

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			Syslog.debug(TAG, "***********ACTION_MOVE*******************************");
			// The highlight follows the finger while it moves.
			mSelectedIndex = GetClickItem(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			Syslog.debug(TAG, "***********ACTION_DOWN*******************************");
			if(mSoundMgr != null){
				mSoundMgr.PlaySoundOfKeyPress();
			}
			
			mSelectedIndex = GetClickItem(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			mSelectedIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Syslog.debug(TAG, "***********ACTION_UP*******************************");
			mSelectedIndex = GetClickItem(x, y);
			// A selection is sent only for an index inside the list; the highlight is then cleared
			// either way.
			if (mSelectedIndex >= 0 && mSelectedIndex < mItemList.size()) {
				mListener.OnEvent(4, mSelectedIndex, mCandType);
			}
			mSelectedIndex = -1;
			invalidate();
		}
		return ret;
	}

	private int GetClickItem(float x, float y) {
		// 计算(x,y)点处的候选项的index
		int buttonClicked = -1;
		// Example with no offset and 60 by 40 cells: point (130, 50) gives row 1, column 130 / 60
		// = 2.17, so 1 * 5 + 2.17 truncates to item 7.
		int row = (int) ((int) (y - mStartY) / mItemHeight);

		buttonClicked = (int) (row * mColumnNum + (x - mStartX) / mItemWidth);
		// Indices past the end of the list become -1.
		return buttonClicked < mItemList.size() ? buttonClicked : -1;
	}

	/**
	 * Returns null for an index outside the list; otherwise it uses the same cell geometry as
	 * DrawItems.
	 */
	private Rect GetItemRect(int itemIndex) {
		Rect ItemRect = null;
		if (itemIndex >= 0 && itemIndex < mItemList.size()) {
			ItemRect = new Rect();

			int rowNo = itemIndex / mColumnNum;
			int colNo = itemIndex % mColumnNum;

			ItemRect.left = mStartX + mItemWidth * colNo;
			ItemRect.top = mStartY + mItemHeight * rowNo;
			ItemRect.right = mStartX + mItemWidth * (colNo + 1);
			ItemRect.bottom = mStartY + mItemHeight * (rowNo + 1);

		}
		return ItemRect;
	}

	private void DrawItems() {
		Syslog.debug(TAG, "***********DrawItems*******************************");
		// 此时的Paint 已经完成初始化
		for (int i = 0; i < mRowNum; i++) {
			for (int j = 0; j < mColumnNum; j++) {
				int itemNo = i * mColumnNum + j;
				if (itemNo >= mItemList.size())
					break;
				if (itemNo == mSelectedIndex) {
					// The paint color is restored afterwards so the text keeps its own color.
					int oldColor = mPaint.getColor();
					mPaint.setColor(mColorActiveItemBG);
					Syslog.debug(TAG, "*******************************************");
					
					RectF mCandBgRect = new RectF(mStartX + mItemWidth * j, mStartY + mItemHeight * i,
												mStartX + mItemWidth * (j+1), mStartY + mItemHeight * (i+1));
									
					mCompatibleCanvas.drawRoundRect(mCandBgRect, 4, 4, mPaint);
					mPaint.setColor(oldColor);
				}
				// The baseline is placed from the cell's vertical middle, shifted by the font
				// metrics.
				float y = mStartY
				+ mItemHeight * i + mItemHeight / 2
				+ mPaint.descent() + mPaint.getFontMetrics().ascent
																		- mPaint.getFontMetrics().top;
				// x is the cell centre, which works because LoadCandidate sets center text
				// alignment.
				mCompatibleCanvas.drawText(mItemList.get(itemNo), mStartX + mItemWidth
						* j + mItemWidth / 2, y,
						mPaint);
			}

		}

	}

	public void UpdateData(IMContext imc) {
		Syslog.debug(TAG, "UpdateData");
		
		mSelectedIndex = -1;
		// Candidates are read only when bit 0x10 of the candidate flags is set.
		if ((imc.GetCand2().mFlags & 0x10L) != 0) {
			String[] strList = imc.GetCand2().mCandBuffer.toString().split("[ ]");
			// Splitting an empty buffer yields a single empty string, which is treated as no
			// candidates.
			if (strList.length == 1 && strList[0].length()==0) {
				SetCandItemList(null);
			} else {
				SetCandItemList(strList);//将截取的所有字符存入一个数组中
			}
		} else {
			SetCandItemList(null);//没有候选字要把数组清空,防止用到之前的候选字
		}
		
		// Asks for a new layout pass so that onMeasure runs again.
		requestLayout();
	}

	public void UpdateSetting(SettingsContext scntxt) {
		mPaint.setAntiAlias(true);
		int mSkinStyle = scntxt.mSkinStyle;
	}

	public void UpdateConfig(ConfigContext cntxt) {
		mColorActiveItemBG = mContext.getResources().getColor(R.color.candidate_white_active_item_bg);
		SetLayout(mCandType, mRowNum, mColumnNum);
	}

	public void UpdateView() {
		Syslog.debug(TAG, "UpdateView");

		// State 4 uses the extended layout and state 0 hides the view without changing
		// mRCandidate; any other state uses the normal layout.
		if (mInputState == 4) {
			mRCandidate = mRCandidate2Extend;
			setVisibility(View.VISIBLE);
		} else if (mInputState == 0) {
			setVisibility(View.INVISIBLE);
		} else {
			mRCandidate = mRCandidate2;
			setVisibility(View.VISIBLE);
		}

		// mRCandidate is null when the chosen layout was never set.
		if (mRCandidate != null) {
			LoadCandidate(mRCandidate);
		}
		invalidate();
	}

	public void SetCandItemList(String[] s) {
		mItemList.clear(); // 每次重新设置候选项时都有必要清除原来的缓存
		if (s != null) {
			for (int i = 0; i < s.length; i++) {
				mItemList.add(s[i]);
			}
		}
	}

	public	void SetCandidate(RCandidate rc) {
		mRCandidate2 = rc;
		mRCandidate = mRCandidate2;
		
		LoadCandidate(mRCandidate);
	}

	private void LoadCandidate(RCandidate candidate) {
		mDesireWidth = candidate.mWidth;
		mDesireHeight = candidate.mHeight;
		mStartX = candidate.mx ;
		mStartY = candidate.my;
		// Cell sizes follow the new area; the bitmap itself is rebuilt only by InitCanvas.
		mItemWidth = mDesireWidth / mColumnNum;
		mItemHeight = mDesireHeight / mRowNum;
		// The font size comes from the pool by font index.
		int fontSize = mRPool.GetFontSize(mRCandidate.mFontIndex);
		mPaint.setTextSize(fontSize);
		mPaint.setTextAlign(Paint.Align.CENTER);

		Syslog.debug(TAG, "mStartX:" + mStartX
						+ "mStartY:" +mStartY
						+ "mDesireWidth:" + mDesireWidth
						+ "mDesireHeight:" + mDesireHeight);
	}
	
	public	void SetVisiable(boolean visiable) {
		mIsVisiable = visiable;
		if (mIsVisiable)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
	}

	public void SetExtendCandidate(RCandidate rcand) {
		mRCandidate2Extend = rcand;
	}
	
	public void SetLayout(int candType, int row_num, int col_num) {
		mCandType	= candType;
		mRowNum = row_num;
		mColumnNum = col_num;
		// row_num and col_num must be non-zero, since integer division by zero throws.
		mItemWidth = mDesireWidth / mColumnNum;
		mItemHeight = mDesireHeight / mRowNum;
		// Reports the grid capacity to the listener, e.g. 2 by 5 gives 10.
		mListener.SetCandParam(3, (int) mPaint.getTextSize(), 0, row_num * col_num, 1);
	}
	
	public void SetInputState(int state) {
		mInputState	= state;
	}
	
	public void ClearSelectState() {
		mSelectedIndex = -1;
		invalidate();
	}
	
	public void InitCanvas() {
		// The old bitmap is recycled before it is replaced, which frees its pixel memory.
		if (mCompatibleBitmap != null)
			mCompatibleBitmap.recycle();
		mCompatibleBitmap = null;
		mCompatibleBitmap = Bitmap.createBitmap(mStartX + mDesireWidth, mStartY+ mDesireHeight, Bitmap.Config.ARGB_8888);
		mCompatibleCanvas = new Canvas();
		mCompatibleCanvas.setBitmap(mCompatibleBitmap);
	}

}
