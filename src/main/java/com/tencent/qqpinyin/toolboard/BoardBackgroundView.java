/*
 * LinearLayout that paints a translucent shade behind tool board content. In landscape with method
 * id 34 and hardKeyboardHidden 2, the shade starts at the top. Otherwise it starts below the
 * candidate bar. In portrait with method id 34 and hardKeyboardHidden 2, a solid panel in the skin
 * color from getColorBg is drawn over the shade below the candidate bar.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

public class BoardBackgroundView extends LinearLayout {

	public static final int SHADOW_COLOR = 0x88000000; // 阴影颜色
	
	/**
	 * Static and rewritten by each constructor, so all instances see the last computed value.
	 */
	public static int SHADOW_WIDTH = 5;
	
	Context mContext;
	Canvas canvas;
	IQSParam mQSParam;
	
	Paint paint;    
	Paint bgPaint;   
	Paint mPaint;  
	
	
	public BoardBackgroundView(Context context, IQSParam iQSParam) {
		super(context);
		mQSParam = iQSParam;
		mContext = context;
		// For example, a factor of 1.5 gives 7, truncated from 7.5.
		SHADOW_WIDTH = (int) (5 * QSInputMgr.mAbsFactorX);
		canvas = new Canvas();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(SHADOW_COLOR);
		paint.setStrokeWidth(1);
		paint.setShadowLayer(SHADOW_WIDTH, 0, 0, 0xD0000000);

		/**
		 * 背景画笔
		 */
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(getColorBg());

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x40000000);

	}
	/**
	 * Night, default and user-defined skins have fixed colors, and any other skin uses the balloon
	 * hint background color.
	 */
	private int getColorBg() {
		int ret;
		if (ToolboardConst.isNightSkin()) {
			ret = 0xff677281;
		} else if (ToolboardConst.isDefaultSkin()) {
			ret = 0xff95a7ba;
		}else if (ToolboardConst.isUserDefinedSkin()) {
			ret = 0x4d000000;
		} else {
			ret = mQSParam.getBalloonHintManager().getBalloonBgColor();
		}
		return ret;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		// With one-hand mode open the margin is -1, so the shade rect runs from x=1 to width-2 and
		// ends at height-1. For example, a width of 720 gives 1 to 718.
		int systemHintTopMargin = 0;
		boolean mUseSymbolIME = OneHandManager.getIsOpen();
		if (mUseSymbolIME) {
			systemHintTopMargin = -1;
		}

		/**
		 * 单手版横屏，阴影从顶部开始
		 */
		if ((mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34)
				&& (mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34)
				&& mContext.getResources().getConfiguration().hardKeyboardHidden == 2
				&& mContext.getResources().getConfiguration().orientation == 2) {
			canvas.drawRect(
					new RectF(0 - systemHintTopMargin, 0, width
							+ systemHintTopMargin * 2, height
							+ systemHintTopMargin), mPaint);
			
		} else {
			/**
			 * 其他，阴影位置下移candbar高度
			 */
			canvas.drawRect(new RectF(0 - systemHintTopMargin, mQSParam.getViewManager().getCandidateCtrl()
				.getCandHeight(), width
				+ systemHintTopMargin * 2, height + systemHintTopMargin),
				mPaint);
		}


		// In portrait with the same method and keyboard state, fills from the candidate bar down
		// with bgPaint, over the shade.
		if ((mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34)
				&& mContext.getResources().getConfiguration().hardKeyboardHidden == 2
				&& mContext.getResources().getConfiguration().orientation == 1) {
			int shadowHeight = mQSParam.getViewManager().getCandidateCtrl().getCandHeight();
			int shadowWidth = width;

			canvas.drawRect(new RectF(0, shadowHeight, shadowWidth, height),
					bgPaint);
		}
		super.onDraw(canvas);
	}

}
