/*
 * Shows a popup overlay that covers the candidate strip and keyboard and introduces long-pressing
 * space for quick voice input. The popup first shows a dimmed page with a prompt, a try button, a
 * later button and a don't-show-again checkbox. Tapping try switches to a pass-through mode: it
 * draws a bubble near the space key with a blinking halo under it and forwards touches to the
 * candidate or keyboard view. setPop must be given the hosting PopupWindow; it sizes the window
 * and saves the checkbox choice when the window is dismissed.
 */
package com.tencent.qqpinyin.tips;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.common.QSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import java.util.Timer;
import java.util.TimerTask;

/*长按空格快速语音输入的引导提示
 */
public class VioceTipView{
	IQSParam mParams;
	CheckBox mSwitch;
	private int mKeyboardHeight;
	int mKeyboardWidth;
	int mCandHeight;
	private int mCandWidth;
	QSCtrl mSpaceBtn;
	PopupWindow mPopup = null;
	/**
	 * Popup size: keyboard width, and keyboard height plus candidate height, as read once in init.
	 */
	int height,width;
	Context mContext;
	FrameLayout popupLayout;
	private TipView tipView;
	/**
	 * Base sizes in unscaled units; resize scales them once for the current screen.
	 */
	int rxy = 12;
	int strokeWidth = 3;
	private int textsize =35;
	/**
	 * False while the intro page shows; set true on release over the try button and never reset
	 * here. It switches both drawing and touch handling.
	 */
	boolean isTry = false;
	/**
	 * Set by the first ACTION_DOWN in try mode, which hides the bubble and halo before the popup
	 * closes.
	 */
	boolean isDismiss = false;
	int strokeCircleWidth = 35;
	 float dy = 5;//阴影纵向偏移
	 float radio = 8;//阴影范围
	public VioceTipView(Context con ,IQSParam param) {
		mParams = param;
		mContext = con;
		init();
	}
	/**
	 * If mParams is null, every size stays 0 and mSpaceBtn stays null, so the popup is 0×0 and the
	 * bubble rect is empty.
	 */
	private void init(){
		if(mParams != null){
		 mKeyboardWidth = mParams.getViewManager().getKeyboardView().getWidth();
		 mKeyboardHeight = mParams.getViewManager().getKeyboardView().getHeight();
		 mCandHeight = mParams.getViewManager().getCandidateView().getHeight();
		 mCandWidth = mParams.getViewManager().getCandidateView().getWidth();
		 height = mKeyboardHeight + mCandHeight;
		 width = mKeyboardWidth;
		 mSpaceBtn = mParams.getKeyboardMgr().getCurrentKeyboard().getSpaceCtrl();
		}
		// Must run before the checkbox is built, because textsize is applied at creation.
		resize();
		popupLayout = new FrameLayout(mContext);
		tipView = new TipView(this, mContext, mParams);
		popupLayout.addView(tipView);
		mSwitch = new CheckBox(mContext);
		mSwitch.setTextSize(0, textsize);
		mSwitch.setText(" 下次不再提示");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
		// The checkbox sits under the try button's left edge. For a 1080×900 popup this gives
		// leftMargin 154, bottomMargin 100 and topMargin 600.
		params.leftMargin = (int)(width* 1.0f / 7);
		params.bottomMargin = (int)(height* 1.0f / 9);
		params.topMargin = (int)(height * 6.0f / 9);
		popupLayout.addView(mSwitch,params);
	}
	/**
	 * Each compound assignment casts the product back into the field's type, so int fields
	 * truncate: with factor 1.5, strokeWidth 3 becomes 4 and rxy 12 becomes 18. It scales in
	 * place, so it must run only once per instance.
	 */
	private void resize(){
		strokeWidth *= QSInputMgr.mAbsFactorX;
		rxy *= QSInputMgr.mAbsFactorX;
		strokeCircleWidth *= QSInputMgr.mAbsFactorX;
		dy *= QSInputMgr.mAbsFactorY;
		radio  *=QSInputMgr.mAbsFactorX;
		textsize *=QSInputMgr.mAbsFactorX;
	}
	public View getTipView(){
		return popupLayout;
	}
	/**
	 * Without a popup here, the later button and the release in try mode cannot dismiss anything.
	 */
	public void setPop(PopupWindow pop){
		mPopup = pop;
		if(mPopup != null){
			mPopup.setWidth(width);
			mPopup.setHeight(height);

			mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {				
				@Override
				public void onDismiss() {
					// The checkbox is read only at dismiss time. It is read even after try mode
					// has removed it from the layout.
					if(mSwitch.isChecked()){
						ConfigSetting.getInstance().setIsTipsShowed(6, true);
						ConfigSetting.getInstance().commit(16);
					}
				}
			});
		}
	}
	static class TipView extends View{
		VioceTipView qsView;
		public TipView(VioceTipView view, Context context, IQSParam param) {
			super(context);
			qsView = view;
			if(qsView.mSpaceBtn != null){
				// Computed once from the space key's client rect. If there is no space key, both
				// stay 0.
				midX  = qsView.mSpaceBtn.getClientRect().x + qsView.mSpaceBtn.getClientRect().width / 2.0f  + qsView.mSpaceBtn.getPaddingLeft();
				mixY = qsView.mSpaceBtn.getClientRect().y - qsView.mSpaceBtn.getPaddingBottom();
			}
		}
		private float midX ,mixY;
		private boolean mTryBtn = false, mNextBtn = false;
		/**
		 * Opaque blue through 70% of the radius, fading to fully transparent at the edge.
		 */
		int[] microphoneHalo = { 0xff3ba5f6, 0xff3ba5f6, 0x003ba5f6};
		private void drawBackgroud(Canvas canvas){
	    	Paint paint = new Paint();
	    	paint.setAntiAlias(true);
	    	paint.setColor(0xcc000000);
	    	canvas.drawRect(getBgRect(), paint);
	    }
		private RectF getBgRect(){
			return new RectF(0, 0, qsView.width, qsView.height);
		}
	   private void drawText(Canvas canvas){
	    	 Paint paint = new Paint();// 设置画笔  
	    	 paint.setAntiAlias(true);// 设置画笔的锯齿效果
	    	 paint.setColor(Color.WHITE);
	    	 // Text size follows popup width: 1080 / 18 = 60 px.
	    	 paint.setTextSize(qsView.width / 18.0f);
	    	 float textWidth = paint.measureText("长按空格体验快速语音输入？");
	    	 canvas.drawText("长按空格体验快速语音输入？"+"", qsView.width /2.0f - textWidth /2.0f,  qsView.height / 4.0f, paint);
	    }
	    private void drawButton(Canvas canvas){
	    	drawTryButton(canvas);
	    	drawNextButton(canvas);
	    }
	    private RectF getTryButtonRect(){
			// Spans 1/7 to 3/7 of the width and 3.5/9 to 5/9 of the height; for 1080×900 that is
			// (154,350)–(463,500). The later button mirrors it at 4/7–6/7.
			return new RectF(qsView.width * 1.0f / 7,qsView.height * 3.5f/9,qsView.width * 3.0f / 7,qsView.height * 5.0f/9);
		}
	    private void drawTryButton(Canvas canvas){
	    	Paint paint = new Paint();
	    	paint.setAntiAlias(true);
	    	paint.setColor(Color.WHITE);
	    	paint.setStrokeWidth(qsView.strokeWidth);
	    	paint.setStyle(Paint.Style.STROKE);
	    	canvas.drawRoundRect(getTryButtonRect(), qsView.rxy, qsView.rxy, paint);
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setTextSize(qsView.width / 19.0f);
	    	float textWidth = paint.measureText("立即体验");
	    	paint.setTextAlign(Paint.Align.LEFT);
	    	// The baseline is top + (height − textSize) / 2 − ascent. Ascent is negative, so this
	    	// centres the glyph box vertically in the button.
	    	canvas.drawText("立即体验",getTryButtonRect().left + (getTryButtonRect().width() - textWidth) / 2.0f,(int)(getTryButtonRect().top + (getTryButtonRect().height() - paint.getTextSize()) / 2.0f - paint.ascent()),paint);
	    }
	    private RectF getNextButtonRect(){
			return new RectF(qsView.width * 4.0f / 7,qsView.height * 3.5f/9,qsView.width * 6.0f / 7,qsView.height * 5.0f/9);
		}
	    private void drawNextButton(Canvas canvas){
	    	Paint paint = new Paint();
	    	paint.setAntiAlias(true);
	    	paint.setColor(0xff9b9b9b);
	    	paint.setStrokeWidth(qsView.strokeWidth);
	    	paint.setStyle(Paint.Style.STROKE);
	    	canvas.drawRoundRect(getNextButtonRect(), qsView.rxy, qsView.rxy, paint);
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setTextSize(qsView.width / 19.0f);
	    	float textWidth = paint.measureText("下次再说");
	    	paint.setTextAlign(Paint.Align.LEFT);
	    	canvas.drawText("下次再说",(float)(getNextButtonRect().left + (getNextButtonRect().width() - textWidth) / 2.0f),(int)(getNextButtonRect().top + (getNextButtonRect().height() - paint.getTextSize()) / 2.0f - paint.ascent()),paint);
	    }
	    @Override
		protected void onDraw(final Canvas canvas) {
			// Intro page until try is tapped. After that, the bubble and halo until the first
			// touch sets isDismiss, and then nothing.
			if(!qsView.isTry){
		    	drawBackgroud(canvas);
		    	drawText(canvas);
		    	drawButton(canvas);
			}else{
				 if(!qsView.isDismiss){ 
				        backgroudColor(canvas);	
				        // Steps 0, 2, 4 and 6 draw the halo and odd steps skip it, which makes it
				        // blink every 400 ms.
				        if(mCircleAnimationStep %2 ==0 ){
							circleColor(canvas);
							}
				 }
			}
		}
	    /**
	     * Draws a dark rounded bubble with a downward pointer and a drop shadow, then centres the
	     * label in it. The typeface comes from the font cache, or from the asset if it is not
	     * cached.
	     */
	    private void backgroudColor(Canvas canvas) {
			Paint paint = new Paint();
			Typeface font = QSFontPool.getTypefaceFromCache("QSIcon");
			if (font == null) {
				font = Typeface.createFromAsset(qsView.mContext.getAssets(),
						"fonts/QSIcon.ttf");
			}		
			paint.setAntiAlias(true);
			paint.setColor(0xac000000);
	        paint.setStyle(Paint.Style.FILL); 
	        // Shadow blur of radio and vertical offset dy, both already scaled by resize.
	        paint.setShadowLayer(qsView.radio, 0, qsView.dy, 0x6c000000);
			Path path = new Path();
			//画圆角矩形
			RectF rect = getQuickRect();
			// Eight radii, an x and a y for each of the four corners, all equal to rxy.
			path.addRoundRect(rect, new float[]{qsView.rxy,qsView.rxy,qsView.rxy,qsView.rxy,qsView.rxy,qsView.rxy,qsView.rxy,qsView.rxy}, Path.Direction.CCW); 
			//画小三角形
			path.moveTo(rect.centerX(), rect.bottom+qsView.height*1.0f /40);
			path.lineTo(rect.centerX()-qsView.width*1.0f /50, rect.bottom);
			path.lineTo(rect.centerX()+qsView.width*1.0f /50, rect.bottom);
			canvas.drawPath(path, paint);
			//画文字
	        Paint textpaint = new Paint();
	        textpaint.setAntiAlias(true);
	        textpaint.setTypeface(font);
	        textpaint.setStyle(Paint.Style.FILL);
	        textpaint.setColor(Color.WHITE);
	        textpaint.setTextSize(qsView.width / 20.5f);
	        String text = "长按空格快速语音输入";
			float textWidth = textpaint.measureText(text);
			textpaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(text, rect.left + (rect.width() - textWidth) / 2.0f,(int)(rect.top + (rect.height() - textpaint.getTextSize()) / 2.0f - textpaint.ascent()),textpaint);
		}
		/**
		 * Top strip of the popup, where candidate touches are routed.
		 */
		private RectF getCandidateRectF() {
			RectF rect = new RectF();
			rect.left = 0;
			rect.right = rect.left + qsView.width;
			rect.top = 0;
			rect.bottom = rect.top + qsView.mCandHeight;
			return rect;
		}
		/**
		 * Region below the candidate strip; touches here go to the keyboard view.
		 */
		private RectF getKeyboardRectF() {
			RectF rect = new RectF();
			rect.left = 0;
			rect.right = rect.left + qsView.mKeyboardWidth;
			rect.top = qsView.mCandHeight;
			rect.bottom = qsView.height;
			return rect;
		}
	    
		/**
		 * Centred on midX with half-width width/3.3 (327 px at 1080 wide), starting at mixY and
		 * 0.16 of the popup height tall. Without a space key it is an empty rect at the origin.
		 */
		private RectF getQuickRect() {
			RectF rect = new RectF();
			if(qsView.mSpaceBtn != null){
				return new RectF(midX - qsView.width / 3.3f,mixY,midX+qsView.width/3.3f,mixY+qsView.height * 0.8f/5);
			}else{
				return rect;
			}
		}
		private void circleColor(Canvas canvas) {
			float centerY = getQuickRect().bottom;
			// Radius is height/8; the circle sits just below the bubble, centred at its bottom
			// plus r.
			float r = qsView.height * 1.0f / 8;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xff3ba5f6);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(qsView.strokeCircleWidth);
			Shader mShader = new RadialGradient(midX,centerY + r,r,microphoneHalo,new float[]{0.0f,0.7f,1.0f},Shader.TileMode.CLAMP);
			paint.setShader(mShader);
			canvas.drawCircle(midX, centerY + r,r, paint);
		}
		/**
		 * Forwards each try-mode touch to the view beneath, then controls the popup from the same
		 * event.
		 */
		private void dispatchTouchEventToInputView(View v, MotionEvent event) {
			// 分发candidate部分
			if (getCandidateRectF().contains(event.getX(), event.getY())) {
				qsView.mParams.getViewManager().getCandidateView().dispatchTouchEvent(event);
			}else if (getKeyboardRectF().contains(event.getX(), event.getY())) {
				// Moves the event into keyboard coordinates: with mCandHeight 120, a touch at y
				// 300 reaches the keyboard at y 180. The same shifted event is then checked for
				// its action below.
				event.setLocation(event.getX(), event.getY() - qsView.mCandHeight);
				qsView.mParams.getViewManager().getKeyboardView().dispatchTouchEvent(event);
			}				
			// The first press hides the bubble at once, while the key press still reaches the
			// keyboard.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(qsView.mPopup != null){
				qsView.isDismiss = true;
			}
				invalidate();
			}
			
			// Releasing or touching outside closes the popup, which runs the dismiss listener set
			// in setPop.
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE){
				if(qsView.mPopup != null){
				 qsView.mPopup.dismiss();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// Always returns true, so this view consumes every touch in both modes.
			if(qsView.isTry){
				dispatchTouchEventToInputView(this, evt);
			}else{
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The two button rects do not overlap, so a press arms at most one of them.
					if(getNextButtonRect().contains(evt.getX(), evt.getY()))
						mNextBtn = true;
					if(getTryButtonRect().contains(evt.getX(), evt.getY()))
						mTryBtn = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// Sliding off an armed button disarms it, so releasing elsewhere does nothing.
					if(mNextBtn)
						if(!getNextButtonRect().contains(evt.getX(), evt.getY()))
							mNextBtn = false;
					if(mTryBtn)
						if(!getTryButtonRect().contains(evt.getX(), evt.getY()))
							mTryBtn = false;
					break;
				case MotionEvent.ACTION_UP:
					// Runs only on release over the armed try button.
					if(mTryBtn && !qsView.isTry){
						//显示长按空格快速语音输入页面
						qsView.isTry = true;
						ToolboardManager.dismissBoard();
						startCircleAnimationTimerTask();
						//移除下次不再提示按钮
						if(qsView.popupLayout.indexOfChild(qsView.mSwitch)!=-1){
						qsView.popupLayout.removeView(qsView.mSwitch);
						}
						DataLogger.getInstance().log(DataLogger.VOICE_BOARD_HINT_NOW_USE);
					}
					if(mNextBtn && !qsView.isTry){
						if(qsView.mPopup != null){
						 qsView.mPopup.dismiss();
						}
						DataLogger.getInstance().log(DataLogger.VOICE_BOARD_HINT_NEXT_SELECT);						
					}
					// Both flags reset so that every gesture starts unarmed.
					mNextBtn = mTryBtn = false;
					break;
				}
				invalidate();
			}
			return true;
		}
		protected Timer mCircleAnimationTimer = null;
		protected TimerTask mCircleAnimationTimerTask = null;
		protected boolean mCircleAnimationTimerRunning = false;
		protected Handler mCircleAnimationHandler = null;
		protected int mCircleAnimationStep = 0;
				/**
				 * The running flag keeps a second call from starting a parallel timer until
				 * stopCircleAnimationTimerTask clears it.
				 */
				protected void startCircleAnimationTimerTask() {
					try {
					if (!mCircleAnimationTimerRunning) {
						mCircleAnimationStep = 0;
						initCircleAnimationTimerTask();
						initCircleAnimationHandler();
						mCircleAnimationTimer = new Timer();
						// The first tick comes after 400 ms, then one every 400 ms, on the timer's
						// thread.
						mCircleAnimationTimer.scheduleAtFixedRate(mCircleAnimationTimerTask, 400, 400);
						mCircleAnimationTimerRunning = true;
					}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				private void initCircleAnimationTimerTask() {
					// A fresh task is built on each start, since a TimerTask that has been
					// scheduled cannot be scheduled again.
					mCircleAnimationTimerTask = null;
					if (mCircleAnimationTimerTask == null) {
						mCircleAnimationTimerTask = new TimerTask() {
							public void run() {
									Message msg = new Message();
									msg.what = 1;
									mCircleAnimationHandler.sendMessage(msg);
							}
						};
					}
				}
				private void initCircleAnimationHandler()
				{
					// Created once and bound to the looper of the thread that first starts the
					// animation. Ticks therefore reach invalidate on that thread, not on the timer
					// thread.
					if (mCircleAnimationHandler == null)
					{
						mCircleAnimationHandler = new Handler()
						{
							public void handleMessage(android.os.Message msg)
							{
								mCircleAnimationStep++;
										// Step 6 still draws. On the seventh tick, after 2800 ms,
										// the timer stops and the step resets to 0, so the final
										// frame leaves the halo showing.
										if (mCircleAnimationStep > 6) {
												stopCircleAnimationTimerTask();
												mCircleAnimationStep = 0;
										}
									invalidate();
							};
						};
					}
				}
				protected void stopCircleAnimationTimerTask()
				{
					// Cancelling discards the timer; the next start creates a new Timer.
					mCircleAnimationTimer.cancel();
					mCircleAnimationTimerRunning = false;
					mCircleAnimationStep = 0;
				}
		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			// Ignores the parent's measure specs and always takes the popup's full computed size.
			setMeasuredDimension(qsView.width, qsView.height);
		}
	}
}
