/*
 * Draws a grid of mRowNum rows by mColumnNum columns of candidates from the engine's first
 * candidate list and turns taps into hotspot moves or selections. Position, size and font come
 * from an RCandidate resource: SetCandidate stores it and UpdateView loads it through
 * LoadCandidate. This must happen before onDraw, which reads the resource's images without a null
 * check on it. UpdateData fills the item list, sets visibility and requests layout, while
 * onMeasure and InitCanvas size the view and its off-screen bitmap to the grid's offset plus its
 * size. GetClickItem maps a touch to a cell index; a tap moves the hotspot through the listener,
 * and a tap on the current hotspot sends a selection event instead.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.tooltip.Tooltip;
import com.tencent.qqpinyin.data.RCandidate;
import com.tencent.qqpinyin.data.RImageInfo;
import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsContext;
import com.tencent.qqpinyin.util.Syslog;

import java.util.ArrayList;
import java.util.List;

public class Candidate4View extends View {
	private String TAG = "QQPY::CandidateView4";
	
	private Context mContext;
	private ConfigContext mConfigContext;
	private IIMListener mListener;
	private RCandidate mRCandidate;

	private Paint mPaint;
	private List<String> mItemList;
	private RPool mRPool;	//资源池

	//GUI属性:
	private int mDesireWidth = 1;
	private int mDesireHeight = 1;
	private int mStartX;	//起始坐标
	private int mStartY;
	private int mItemWidth;	//每Item代表 一个字
	private int mItemHeight;
	private int mRowNum = 2;	//候选条行数
	private int mColumnNum = 5;	//候选条列数
	private int mCandType;

	/**
	 * -1 means no pressed cell; DrawItems highlights the cell whose index equals this value.
	 */
	private int mSelectedIndex = -1;
	/**
	 * Index last reported as the hotspot; a tap on it fires OnEvent instead of moving it.
	 */
	private int mHotSpot = -1;
	private boolean mIsVisiable;
	private int mInputState; //输入状态

	private int mColorActiveItemBG;

	private Canvas mCompatibleCanvas;	//兼容模式的后台画布
	private Bitmap mCompatibleBitmap;

	private Tooltip mTooltip;
    private SoundManager mSoundMgr;

	public Candidate4View(Context context,IIMListener listener,
			ConfigContext confContext,
			RPool rpool ) {
		super(context);

		mContext = context;
		mConfigContext = confContext;
		mListener = listener;
		mRPool = rpool;

		mPaint = new Paint();
		mItemList = new ArrayList<String>();

		// A failed Tooltip construction is printed and leaves mTooltip null, which the touch and
		// settings code check for.
		try {
			mTooltip = new Tooltip(this,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
        mSoundMgr = SoundManager.GetInstance(context);

		// UpdateConfig runs SetLayout with the default 2x5 grid while the size is still the 1x1
		// placeholder, so item sizes are 0 until LoadCandidate recomputes them.
		UpdateConfig(mConfigContext);
		InitCanvas();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if(mIsVisiable){
			// The view extends from the origin to the grid's far corner, so the offset area
			// belongs to the view.
			setMeasuredDimension(mStartX + mDesireWidth, mStartY + mDesireHeight);
		}else{
			setMeasuredDimension(0, 0);
		}
	}

	protected void onSizeChanged(int curw, int curh, int oldw, int oldh){
		InitCanvas();
	}

	protected void onDraw(Canvas canvas){
        Syslog.debug(TAG, "***********onDraw*******************************");
		super.onDraw(canvas);

		//显示背景:因为候选区不能完全覆盖
		RImageInfo imInfo = mRCandidate.mUpImage;
		// The up image's source rectangle is stretched over the whole grid; without one the bitmap
		// is erased to transparent so earlier highlights disappear.
		if(imInfo != null){
			Rect desRect = new Rect(mStartX , mStartY, mStartX + mDesireWidth, mStartY + mDesireHeight);
			Rect srcRect = new Rect(imInfo.mRect.left, imInfo.mRect.top, imInfo.mRect.right, imInfo.mRect.bottom);
			Bitmap mBitmap = mRPool.GetImage(imInfo.mIndex);
			mCompatibleCanvas.drawBitmap(mBitmap, srcRect, desRect, mPaint);
		}else{
		    mCompatibleBitmap.eraseColor(0);
        }

		// Items are drawn after the background so they appear on top of it.
		DrawItems();

		//兼容模式：使用后台缓冲
		if (mCompatibleBitmap != null)
			canvas.drawBitmap(mCompatibleBitmap, 0, 0, null);
	}

	public boolean onTouchEvent(MotionEvent me) {
        Syslog.debug(TAG, "***********onTouchEvent*******************************");
		boolean processed = false;
		int action = me.getAction();
		int x = (int)me.getX();
		int y = (int)me.getY();


		// Touches outside the grid return false and are not handled, leaving the selection as it
		// was.
		processed = x >= mStartX && x <= mStartX + mDesireWidth 
				&& y >= mStartY && y <= mStartY + mDesireHeight;
		
		if( !processed)
			return processed;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
	        Syslog.debug(TAG, "***********ACTION_DOWN*******************************");
            if(mSoundMgr != null)
                mSoundMgr.PlaySoundOfKeyPress();
			mSelectedIndex = GetClickItem(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
	        Syslog.debug(TAG, "***********ACTION_MOVE*******************************");
			mSelectedIndex = GetClickItem(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
	        Syslog.debug(TAG, "***********ACTION_UP*******************************");
			if(mTooltip != null){
				mTooltip.Hide();
			}

			mSelectedIndex = GetClickItem(x, y);
			// Selection takes two taps: with hotspot 0, tapping item 3 calls SetHotspotPos(3, 2)
			// and makes 3 the hotspot; tapping 3 again calls OnEvent(4, 3, mCandType).
			if(mSelectedIndex >= 0 && mSelectedIndex < mItemList.size()){
				if(mHotSpot != mSelectedIndex){
					mHotSpot = mSelectedIndex;
					mListener.SetHotspotPos((short)mSelectedIndex, 2);
				}else{
					mListener.OnEvent(4,mSelectedIndex, mCandType);
				}
			}

			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Cancelled or outside touches drop the pressed highlight without notifying the
			// listener.
			mSelectedIndex = -1;
			invalidate();
			break;
		}
		return processed;
	}

	//获得候选条item的X,Y坐标
	private int GetClickItem(float x, float y) {
		int nRow;
		// Row comes from integer division and the column part from float division, then the sum is
		// truncated: with 60x40 cells, 5 columns and the grid at the origin, a touch at (130, 50)
		// gives row 1 and 5 + 2.17, so item 7.
		nRow = (int)(y - mStartY) / mItemHeight;

		int clickedItem = (int)(nRow * mColumnNum + (x - mStartX) / mItemWidth);

		if(clickedItem < mItemList.size()) {
			return clickedItem;
		}else{
			return -1;
		}
	}

	//nItem:第几个Item
	private Rect GetItemRect(int nItem){
		// Cell bounds in view coordinates: item 7 in a 5-column grid is row 1, column 2, spanning
		// mStartX + 2w to mStartX + 3w.
		if(nItem < 0 || nItem >= mItemList.size())
			return null;
		Rect ItemRect = new Rect();

		int nRow = (int)(nItem / mColumnNum);
		int nColumn = (int)(nItem % mColumnNum);

        ItemRect.left = mStartX + (int)(mItemWidth)* nColumn;
		ItemRect.top = mStartY + mItemHeight * nRow;
		ItemRect.right = mStartX + (int)(mItemWidth ) *	(nColumn + 1);
		ItemRect.bottom = mStartY + (int)(mItemHeight * (nRow + 1));

		return ItemRect;
	}

	private void DrawItems() {
        Syslog.debug(TAG, "***********DrawItems*******************************");

        // Walks the cells row by row and stops each row once the index passes the list size; items
        // beyond mRowNum * mColumnNum are not drawn.
        for(int i = 0 ; i < mRowNum; i++){
			for(int j = 0 ; j < mColumnNum; j++){
				int ItemNo = j + i * mColumnNum;
				if(ItemNo >= mItemList.size())
					break;

				if(ItemNo == mSelectedIndex){//显示状态
					RImageInfo imInfo = mRCandidate.mDownImage;
					// A pressed cell shows the down image stretched over it if the resource has
					// one, otherwise a rounded rectangle in mColorActiveItemBG.
					if(imInfo != null){
						Rect desRect = new Rect(mStartX + mItemWidth * j, mStartY + mItemHeight * i,
								mStartX + (int)(mItemWidth ) * (j + 1),
								mStartY + (int)(mItemHeight * (i + 1)));
						Rect srcRect = new Rect(imInfo.mRect.left, imInfo.mRect.top, imInfo.mRect.right, imInfo.mRect.bottom);
						Bitmap mBitmap = mRPool.GetImage(imInfo.mIndex);
						mCompatibleCanvas.drawBitmap(mBitmap, srcRect, desRect, mPaint);
					}else{
						// The paint color is saved and restored so the text keeps its own color.
						int tmpcolor = mPaint.getColor();
						mPaint.setColor(mColorActiveItemBG);
                        Syslog.debug(TAG, "*******************************************");
						RectF mCandBgRect = new RectF(mStartX + mItemWidth * j, mStartY + mItemHeight * i,
								mStartX + (int)(mItemWidth ) * (j + 1),
								mStartY + (int)(mItemHeight * (i + 1)));

                        mCompatibleCanvas.drawRoundRect(mCandBgRect,4,4, mPaint);
						mPaint.setColor(tmpcolor);
					}
				}

				//画字
				float y = mStartY + (int)(mItemHeight * i) + mItemHeight / 2 +
						mPaint.descent() + mPaint.getFontMetrics().ascent - mPaint.getFontMetrics().top;
				// The baseline is the row's middle plus the descent plus the gap between the
				// font's top and ascent bounds (ascent minus top, never negative); x is the cell
				// midpoint, which the CENTER alignment set in LoadCandidate expects.
				mCompatibleCanvas.drawText(mItemList.get(ItemNo),  mStartX + mItemWidth * j + mItemWidth / 2,
						y, mPaint);
			}
		}
	}

	//外部接口:
	//更新数据：
	public void UpdateData(IMContext imContext){
        Syslog.debug(TAG, "UpdateData");
		// The grid is visible only when bit 0x10 of the first candidate list's flags is set.
		if( (imContext.GetCand1().mFlags & 0x10L) != 0L){
			String[] strcandstrlist = imContext.GetCand1().mCandBuffer.toString().split( "[ ]");
			// An empty buffer splits into one empty string, which is treated as no items.
			if(strcandstrlist.length == 1 && strcandstrlist[0].length() == 0)
				SetCandItemList(null);
			else
				SetCandItemList(strcandstrlist);
			// The engine's hotspot becomes both the highlighted cell and the reported hotspot, so
			// the first tap on it selects directly.
			mSelectedIndex = (int)imContext.GetCand1().mHotSpot;
			mHotSpot = mSelectedIndex;
			mIsVisiable = true;
			this.setVisibility(VISIBLE);
		}else{
			SetCandItemList(null);
			mIsVisiable = false;
			this.setVisibility(INVISIBLE);
		}
		// Layout is requested in both branches because the size onMeasure reports depends on
		// visibility.
		this.requestLayout();
	}

	//显示选项: GUI相关的
	public void UpdateSetting(SettingsContext mSettingsContext) {
		// Antialiasing is always on here, whatever the settings say.
		mPaint.setAntiAlias(true);

		int mSkinId = mSettingsContext.mSkinStyle;
		if(mTooltip != null){
			mTooltip.Enable(mSettingsContext.mBallonHint);
			mTooltip.UpdateResource(mSkinId);
		}
	}

	//配置更新:设备尺寸、转屏等引起的配置都更新
	//各个view如果要更新自己的配置，需要继承实现
	public void UpdateConfig(ConfigContext mConfigContext){
		mColorActiveItemBG = mContext.getResources().getColor(R.color.candidate_white_active_item_bg);
		// Reapplies the current grid shape, which recomputes item sizes and sends fresh parameters
		// to the listener.
		SetLayout(mCandType, mRowNum, mColumnNum);
	}

	//更新视图:即刷新界面
	public void UpdateView() {
        Syslog.debug(TAG, "UpdateView");
		// Reloading the resource on every call picks up geometry and font changes; without an
		// RCandidate only a redraw happens.
		if(mRCandidate != null)
			LoadCandidate(mRCandidate);
		invalidate();
	}

	//外部调用接口：名称、尺寸等都要按标准接口来定义
	public void SetCandItemList(String[] strByte){
		// The same list object is reused and refilled rather than replaced.
		mItemList.clear();
		if(strByte != null){
			for(int i = 0; i < strByte.length; i++)
				mItemList.add(strByte[i]);
		}
	}

	//预留接口
	public void SetCandidate(RCandidate rCandidate){
		mRCandidate = rCandidate;
	}

	//从资源加载背景,字体,边框等资料：需要能换输出大小，自我调整
	private void LoadCandidate(RCandidate rCandidate){
		mDesireWidth = rCandidate.mWidth;
		mDesireHeight = rCandidate.mHeight;
		mStartX = rCandidate.mx;
		mStartY = rCandidate.my;
		// Item sizes use integer division: a width of 300 over 5 columns gives 60, and any
		// remainder is left unused at the right edge.
		mItemWidth = (int)(mDesireWidth / mColumnNum);
		mItemHeight = (int) (mDesireHeight / mRowNum);
    	int fontSize = mRPool.GetFontSize(mRCandidate.mFontIndex);
    	mPaint.setTextSize(fontSize);
    	mPaint.setTextAlign(Paint.Align.CENTER);

        Syslog.debug(TAG, "mStartX:" +mStartX + "mStartY:" + mStartY + "mDesireWidth:" + mDesireWidth + "mDesireHeight:" + mDesireHeight);
    }

	//显示
	public void SetVisiable(boolean visiable){
		mIsVisiable = visiable;
		if(mIsVisiable){
			this.setVisibility(VISIBLE);
		}else{
			this.setVisibility(INVISIBLE);
		}
	}

	//设置候选条大小
	public void SetLayout(int candType, int row, int column) {
		mCandType = candType;
		mRowNum = row;
		mColumnNum = column;

		//计算Item大小
		mItemWidth = (int)(mDesireWidth / mColumnNum);
		mItemHeight = (int) (mDesireHeight / mRowNum);

		// Reports to the listener, under id 2, the text size, zero padding, the cell count row *
		// column and 1.
		mListener.SetCandParam(2,(int)mPaint.getTextSize(), 0, row * column, 1);
	}

	//输入状态
	public void SetInputState(int value){
		mInputState = value;
	}

	public void ClearSelectState() {
		mSelectedIndex = -1;
		invalidate();
	}

	public void InitCanvas(){
		if (mCompatibleBitmap != null)
			mCompatibleBitmap.recycle();

		mCompatibleBitmap = null;
		// The bitmap covers the offset plus the grid so it can be copied to the view at the
		// origin.
		mCompatibleBitmap = Bitmap.createBitmap(mStartX + mDesireWidth, mStartY + mDesireHeight, Bitmap.Config.ARGB_8888);

		mCompatibleCanvas = new Canvas();
		mCompatibleCanvas.setBitmap(mCompatibleBitmap);
	}

}
