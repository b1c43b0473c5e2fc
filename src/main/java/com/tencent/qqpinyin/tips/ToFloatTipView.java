/*
 * Full-screen overlay that draws a scaled image over the keyboard and candidate area and reads
 * touches: an upward swipe starts one-hand mode, and a release inside a button region closes the
 * overlay. All geometry is computed once at construction from the views' current heights and
 * visible frame, so it must be built after layout, which TipsManager ensures by checking window
 * tokens first.
 */
package com.tencent.qqpinyin.tips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;

@SuppressLint("DrawAllocation")
public class ToFloatTipView extends View{
	
	private float screenWidth;
	
	private float screenHeight;
	
	private RectF kvRect;
	
	private Context mContext;
	
	private IQSParam mParams;
	
	/**
	 * Unit for the swipe thresholds in onTouchEvent.
	 */
	int candHeight = 0;
	
	private QSPoint mDownPoint = new QSPoint();
	
	public ToFloatTipView(Context context, IQSParam qsParams) {
		super(context);
		mParams = qsParams;
		mContext = context;
		init();
	}
	
	private void init(){
		if(mParams !=null){
			int kvHeight = mParams.getViewManager().getKeyboardView().getHeight();
			int candHeightTemp = mParams.getViewManager().getCandidateView().getHeight();
			candHeight = candHeightTemp;
			int allHeight = kvHeight+candHeight;
			Rect rect = new Rect();
			mParams.getViewManager().getKeyboardView()
					.getWindowVisibleDisplayFrame(rect);
			screenWidth = rect.width();
			screenHeight = rect.height();
			// Spans the full width, from the frame bottom up through the keyboard and candidate
			// heights plus a quarter of the candidate height; for example, a 1100 px frame, a 600
			// px keyboard and a 100 px candidate view give top = 1100 - 700 - 25 = 375.
			kvRect = new RectF(0, screenHeight - allHeight -(float)candHeight*0.25f, screenWidth, screenHeight);
		} else {
			kvRect = new RectF();
		}
	}
	
	private void backgroud(Canvas canvas){
		Resources res = mContext.getResources();
		int width = (int)kvRect.width();
		int height = (int)kvRect.height();

		// Bitmap.createScaledBitmap rejects a zero size, so the overlay is closed instead.
		if(width==0||height==0){
			TipsManager.getInstance(null).hidePopupWindowToFloatTip();
			return;
		}
		
		// Decoded and scaled on every draw, and both bitmaps are recycled once drawn.
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.f_btn_c);
		Bitmap dest = Bitmap.createScaledBitmap(bmp, width, height, true);
		canvas.drawBitmap(dest, kvRect.left, kvRect.top , null);
		dest.recycle();
		bmp.recycle();
	}
	
	/*********在onDraw里面绘制UI***********/
	@Override
	protected void onDraw(Canvas canvas) {
		backgroud(canvas);
	}
	
	/******设置ToFloatView大小为全屏********/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Sized to the visible display frame taken in init.
		setMeasuredDimension((int)screenWidth, (int)screenHeight);
	}
	
	
	private RectF getButtonRect(){
		RectF rect = new RectF();
		// Covers 10% to 42% of the width and 60% to 84% of the height; for example, a 1080 px
		// width gives x from 108 to 453.6.
		rect.left = kvRect.left+kvRect.width()*0.1f;
		rect.top = kvRect.top+kvRect.height()*0.6f;
		rect.right = kvRect.left+kvRect.width()*0.42f;
		rect.bottom = kvRect.top+kvRect.height()*0.84f;
		return rect;
	}
	
	private boolean isButtonInside(MotionEvent event) {
		return getButtonRect().contains((int) event.getX(), (int) event.getY());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPoint.x = (int) event.getRawX();
			mDownPoint.y = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Fires when raw Y has moved up by at least candHeight/3 while horizontal drift stays
			// within plus or minus candHeight/3 (integer division; for candHeight 90 that is 30
			// px). The check runs on every move, so it can fire repeatedly; while the adjust
			// window is showing, the event is just consumed.
			if (event.getRawY() - mDownPoint.y <= -candHeight/3 && event.getRawX() - mDownPoint.x <= candHeight/3 && event.getRawX() - mDownPoint.x >= -candHeight/3) {
				if (mParams.getAdjustKvManager().isWindowShow()) {
					return true;
				} else if (OneHandManager.getIsOpen()
						|| mParams.getOneHandManager().isToolbarEvent()) {

				} else {
					TipsManager.getInstance(null).hidePopupWindowToFloatTip();
					mParams.getOneHandManager().oneHand();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isButtonInside(event)){
				TipsManager.getInstance(null).hidePopupWindowToFloatTip();
			}
			break;
		default:
			// Any other action, such as a cancel, closes the overlay.
			TipsManager.getInstance(null).hidePopupWindowToFloatTip();
		}
		// Redraws after every event, and every touch is consumed.
		invalidate();
		return true;
	}

	
}
