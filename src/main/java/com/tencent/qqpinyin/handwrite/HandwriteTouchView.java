/*
 * Splits each touch over the candidate bar and keyboard between ordinary key input and handwriting
 * strokes. touchState drives everything: while it is -1 every event is both forwarded to
 * targetView and queued, and if a move qualifies as a swipe the state becomes 1, the queue is
 * replayed into the HWView superclass and the target gets a cancel. A release or second-finger
 * lift settles the gesture as a tap (state 0), after which events go straight to targetView.
 * Handler timers limit the detection window. setParams, setKeyboard and setCandidate supply the
 * views and rectangles that the touch code reads.
 */
package com.tencent.qqpinyin.handwrite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.HoverHelper;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.ScrollGridView;
import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HandwriteTouchView extends HWView {
	
	private CandidateController candidate = null;
	private SkinComponents skin;	
	
	private View topPanelView;
	private View bottomPanelView;
	View targetView;
	
	private FloatRect candRect = null;
	private FloatRect keyboardRect = null;
	private FloatRect hwPanelRect = null;
	private FloatRect candBarRect = null;
	private FloatRect gestureRect = null;
	private FloatRect spaceRect = null;
	
	/**
	 * Both thresholds are in pixels and are compared against squared distances; the initial values
	 * are replaced by the setters.
	 */
	private int moveSquareThreshold = 20;
	private int clickSquareThreshold = 10;
	
	private Paint strokePaint;
	private Paint fillPaint;
	private Path strokePath;
	private boolean active = false;
    private boolean touchEnabled = false;
    private boolean moved = false;
    private boolean longPressPending = false;
    private boolean swipeReady = false;
	private boolean tempState = false;
	
	private List<PointF> points;
	private List<MotionEvent> pendingEvents;
	private MotionEvent downEvent;
	private int activePointerId;
	ArrayList<Object> pendingObjects = new ArrayList<Object>();

	ArrayList<MotionEvent> eventHistory = new ArrayList<MotionEvent>();
	private int touchMode = 0;
	
	// -1: 等待判定, 0: 交给键盘处理, 1: 滑动手写中
	private int touchState = -1;
	// 0: 候选区, 1: 候选栏区域, 2: 手势键区域, 3: 左候选区, 4: 键盘其他区域
	private int touchArea = 4;

	private final int stateMove = 1;
	private final int stateTap = 2;
	private final int stateNone = -1;
	
	boolean longPressed = false;
	private boolean dispatched = false;
    boolean swipeActive = false;

    
    private boolean pendingHide = false;
	private FloatRect leftCandRect = new FloatRect();
	private boolean initialized = false;
    private Context context8;
    
    @SuppressWarnings("deprecation")
	private HWView.UiHandler handler;
	
	/**
	 * Runs from the constructor before any keyboard geometry exists, so both setters take the
	 * density branch; with density 2.0 the move threshold becomes 40 px and the click threshold 20
	 * px.
	 */
	private void initState()
	{
		state =HWView.HWState.HW_IDLE;
		points = new ArrayList<PointF>();
		pendingEvents = new ArrayList<MotionEvent>();
		setMoveSquareThreshold(20);
		setClickSquareThreshold(10);
		strokePath = new Path();
		initPaints();
	}
	
	public HandwriteTouchView(Context context, SkinComponents skin) {
		super(context, skin);

		context8=context;
		// 初始化
		initState();
		// Message 1 closes the window in which a move may still become a swipe, and message -1
		// clears longPressed and replays the queued events to the keyboard; both are posted by
		// scheduleLongPress.
		handler = new HWView.UiHandler(context8){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 停止滑动手写判定
					swipeActive = false;
					break;

				case 2:
					// 向目标视图发送取消事件
					MotionEvent event = (MotionEvent) msg.obj;
					event.setAction(MotionEvent.ACTION_CANCEL);
					targetView.dispatchTouchEvent(event);
					break;

				case -1:
					// 把缓存的事件分发到键盘上
					longPressed = false;
					dispatchToTarget(null);
					break;

				default:
					break;
				}
			}
			
		};
	}
	
	private void initPaints()
	{
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeMiter(1.0f);		
		
		strokePaint.setAntiAlias(true);
		strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setDither(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);	
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		
		fillPaint.setAntiAlias(true);
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(0x7dffffff);
	}
		
	/**
	 * Once gestureRect has a positive height the threshold is a tenth of that height, floored at
	 * the raw dps value, which is not scaled by density; a height of 120 gives max(12, 10) = 12
	 * px.
	 */
	private void setClickSquareThreshold(int dps)
    {
		if (gestureRect != null && gestureRect.height > 0)
        {
            clickSquareThreshold = (int)Math.max(gestureRect.height/10, dps);
        }
        else
        {
            final float density = context8.getResources().getDisplayMetrics().density;
            clickSquareThreshold = (int)(dps*density);
        }
    }
	/**
	 * Same rule as the click threshold but with a third of the gesture key height; a height of 120
	 * gives max(40, 20) = 40 px.
	 */
	private void setMoveSquareThreshold(int dps)
    {
        if (gestureRect != null && gestureRect.height > 0)
        {
            moveSquareThreshold = (int)Math.max(gestureRect.height/3, dps);
        }
        else
        {
            final float density = context8.getResources().getDisplayMetrics().density;
            moveSquareThreshold = (int)(dps*density);
        }
    }

	/**
	 * Must run before touches arrive, because dispatchToTarget sends events to targetView and the
	 * handler cancel path does too.
	 */
	public void setParams(SkinComponents skin)
	{
		this.skin = skin;
		if (skin != null)
		{
			bottomPanelView = skin.getAnimator().getKeyboardView();
			topPanelView = skin.getAnimator().getCandidateView();
			targetView = skin.getAnimator().getInputView().findViewById(R.id.candkeyboradpanel);
		}
	}
	
	public void setStrokeColor(int color)
	{
		strokePaint.setColor(color);
	}
    
    /**
     * The panel rectangle extends the candidate area downward by the whole keyboard height, and
     * candBarRect is the keyboard's bottom quarter; for a keyboard at y 0 with height 400 that is
     * y 300 to 400. Both rectangles are built only when keyboardRect is already set, so
     * setKeyboard must be called first for them to exist.
     */
    public void setCandidate(CandidateController candidate)
    {
    	this.candidate = candidate;
    	if (this.candidate != null)
		{
			this.candRect = this.candidate.getBounds();
		}
    	if (keyboardRect != null && candRect != null)
    	{
    		hwPanelRect = new FloatRect(	this.candRect.x, 
		    								this.candRect.y,
		    								this.candRect.width,
		    								this.candRect.height+this.keyboardRect.height);
    		candBarRect = new FloatRect(this.keyboardRect.x,keyboardRect.y + 3*keyboardRect.height/4, 
    				keyboardRect.width, keyboardRect.height/4);
			setHwPanelRect(this.hwPanelRect.toRect());
    	}    	
    }
    
    /**
     * Derives the gesture key and space bar rectangles as fixed fractions of the keyboard bounds.
     * Type 5, and types 2 and 14 with mode bit 1 set, put the gesture key at the top right; the
     * others put it on the right side lower down, e.g. at x 920 and width 160 for a 1080-wide
     * keyboard. The thresholds are recomputed at the end because they now scale with gestureRect.
     */
    public void setKeyboard(SkinPanelBase keyboard)
    {
    	this.keyboard = keyboard;
    	if (keyboard != null)
    	{
	    	keyboardRect = keyboard.getBounds();
	    	if (keyboardRect != null)
	    	{
		    	int rowCount = keyboard.getKeyboardType();
		    	int kmask = keyboard.getKeyboardMode();

		        // key geometry parameters initialization
		    	if(rowCount != 5 && (rowCount != 2 || (kmask & 1) == 0) && (rowCount != 14 || (kmask & 1) == 0))
		    	{
			    	gestureRect = new FloatRect(keyboardRect.x + keyboardRect.width * 0.8518518f, 
			    			keyboardRect.y + keyboardRect.height * 0.5261708f, 
			    			keyboardRect.width * 0.14814815f, 
			    			keyboardRect.height * 0.20385675f);
			    	
			    	if(rowCount == 14 && (kmask & 1) == 0)
			    		spaceRect = new FloatRect(keyboardRect.x + keyboardRect.width * 0.4185185f, 
			    				keyboardRect.y + keyboardRect.height * 0.75f,
			    				keyboardRect.width * 0.2074074f, 
			    				keyboardRect.height * 0.25f);
			    	else
			    		spaceRect = new FloatRect(keyboardRect.x + keyboardRect.width * 0.375f, 
			    				keyboardRect.y + keyboardRect.height * 0.75f,
			    				keyboardRect.width * 0.25f, 
			    				keyboardRect.height * 0.25f);
		    	}
	    		else
	    		{
			    	gestureRect = new FloatRect(keyboardRect.x + keyboardRect.width * 0.8240741f, 
			    			keyboardRect.y,
			    			keyboardRect.width * 0.17592593f, 
			    			keyboardRect.height * 0.2644628f);
			    	spaceRect = new FloatRect(keyboardRect.x + keyboardRect.width * 0.35f, 
		    				keyboardRect.y + keyboardRect.height * 0.75f,
		    				keyboardRect.width * 0.3f, 
		    				keyboardRect.height * 0.25f);
	    		}
    	
		        // 左候选翻页
				int leftCandState = 0;
		        // Any failure in the theme lookup leaves the state at 0, so leftCandRect is not
		        // touched.
		        try {
					leftCandState = skin.getThemeLoader().getCurrentPanel().getKeyboardMode();
				} catch (Exception e) {
				}
				leftCandState = leftCandState & 1;
				if (leftCandState != 0) {
					ScrollGridView slideCandidates = skin.getAnimator()
							.getScrollGrid();
					// A width of zero means the grid has not been laid out yet, and the previous
					// leftCandRect is kept.
					if (slideCandidates.getWidth() > 0)
					leftCandRect = new FloatRect(	keyboardRect.x + slideCandidates.getX(),
													keyboardRect.y + slideCandidates.getY(),
													slideCandidates.getWidth(), slideCandidates.getHeight());
				}
	    	}
    	}
    	
    	int orientation = skin.getContext().getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		setReconginazeMode(SettingsManager.getInstance().getHwRecognizeLand());
    	}
    	else
    	{
    		setReconginazeMode(SettingsManager.getInstance().getHwRecognizePort());
    	}
    	
    	setMoveSquareThreshold(20);
        setClickSquareThreshold(10);
    }    

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {    	
    	// A zero or negative area, as before setCandidate has built hwPanelRect, measures the view
    	// as 0 by 0.
    	if (hwPanelRect != null && (int)hwPanelRect.width*(int)hwPanelRect.height > 0){
	    	setMeasuredDimension((int)hwPanelRect.width, (int)hwPanelRect.height);
    	} else {
	    	setMeasuredDimension(0,0);
    	}	
    }
    
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn while idle and not writing, so the overlay stays transparent over the
		// keyboard.
		if(state == HWView.HWState.HW_IDLE && !writing) {
		
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	public void setHover(HoverHelper hover) {
		// Hover attachment happens only on API level 14 and above, and a null helper is ignored.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			if (hover == null) {
				return;
			}
			hover.attachTouchHover(this);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
    	// touchState survives between gestures, so after a tap or a swipe the next gesture keeps
    	// the same routing. Detection restarts only after a tap while the engine state is 1 or 5,
    	// or after a swipe when the new touch lands on the gesture key.
    	if(action == MotionEvent.ACTION_DOWN){
    		touchArea = getTouchArea(event);
    		if(touchState == 0 && (getEngineState() == 1 || getEngineState() == 5)
    				|| touchState == 1 && touchArea == 2)
    			resetState();
    	}
    	switch(touchState){
			case -1:
				dispatchGesture(event);
				break;
			case 0:
				dispatchTapEvent(event);
				break;
			case 1:
				dispatchSwipeEvent(event);
				break;
			default:
				break;
    	}
		// Every event is consumed here, whatever route it takes.
		return true;
	}
	
	/**
	 * Handles events while the gesture is still undecided. A DOWN records the pointer and a copy
	 * of the event, and arms swipe detection unless the clipboard panel is shown or the touch is
	 * on the candidate bar or gesture key. A MOVE past the threshold turns into handwriting and is
	 * not forwarded. An UP in the keyboard area settles the gesture as a tap, and other releases
	 * or extra fingers disarm the swipe.
	 */
	private void dispatchGesture(MotionEvent event){
		final MotionEvent sourceEvent = MotionEvent.obtain(event);
		boolean needDispatch = true;
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
    	final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
    	
    	final int action = event.getActionMasked();
		switch (action)
        {
            case (MotionEvent.ACTION_DOWN):{            	
            	activePointerId = pointerId;
            	downEvent = MotionEvent.obtain(event);
            	clearPendingEvents();
            	if(isPanelShown()){
            		swipeActive = false;
            	} else {
            		swipeActive = true;
            		switch(touchArea){
    					case 1:
    					case 2:
    						swipeActive = false;
    						break;
    					// Only the plain keyboard area starts the timers; touches in areas 0 and 3
    					// stay armed for a swipe with no time limit.
    					case 4:
    							scheduleLongPress(event);
    						break;
            		}
            	}
            	break;
            }
                        
            case (MotionEvent.ACTION_MOVE):{
				if (swipeActive && isSwipeMove(event)){
					startSwipe(event);
					needDispatch = false;
				}
                break;
            }
                
            // A second finger lifting settles the gesture as a tap and forwards the event.
            case (MotionEvent.ACTION_POINTER_UP):{
				finishGesture(event);
            	cancelTapTimer();
            	longPressed = false;
            	swipeActive = false;
                break;
            }
                
            case (MotionEvent.ACTION_CANCEL):{
            	cancelTapTimer();
            	longPressed = false;
            	swipeActive = false;
                break;
            }
                
            case (MotionEvent.ACTION_POINTER_DOWN):{
            	cancelTapTimer();
            	longPressed = false;		                
                swipeActive = false;
                break;
            }
            // An UP outside the keyboard area only disarms; the event is still forwarded and
            // queued below because touchState stays -1.
            case (MotionEvent.ACTION_UP):{
            	if(touchArea == 4)
            		finishGesture(event);
            	else{
                	cancelTapTimer();
                	longPressed = false;
                	swipeActive = false;
            	}
            	break;
            }            	
        }
		// Checked after the switch because finishGesture or startSwipe may already have changed
		// touchState, and those events have been routed.
		if(touchState == -1 && needDispatch){
			if(longPressed && swipeActive){
			}else
			dispatchToTarget(event);
			recordEvent(event);
		}
	}
	
	/**
	 * Candidate bounds use view coordinates, but the keyboard rectangles are offset by the
	 * candidate height; with a candidate height of 100 a touch at y 450 is tested as y 350 against
	 * them. The candidate bar is tested before the candidate area.
	 */
	private int getTouchArea(MotionEvent event){
		final float x = event.getX(), y = event.getY();
		if(candBarRect != null && candRect != null && candBarRect.containsPoint((int)x, (int)(y- candRect.height))) return 1;
		if(candRect != null && candRect.containsPoint((int)x, (int)y)) return 0;
		else if(gestureRect != null && candRect != null && gestureRect.containsPoint((int)x, (int)(y- candRect.height)))	return 2;
		else if(leftCandRect != null && leftCandRect.containsPoint((int)x, (int)(y- candRect.height)))	return 3;
		else return 4;
	}	

	// 候选区内按当前的滑动方向交给候选区滚动
	private boolean isSwipeStart(MotionEvent event){
		if(touchArea == 0){
			if(FloatingKeyboardController.isFloatingActive())
				return true;
			int slideMode = getSlideMode();
			if(!isDiagonalUp(event) && slideMode != 0 && (slideMode != -1 || isMovingLeft(event))
					&& (slideMode != 1 || isMovingRight(event)))
				return true;
		}
		return false;
	}
	
	// Which way the candidate row can scroll: -1 only on to later candidates (a move to the left),
	// 1 only back (a move to the right), 2 both ways, 0 not at all.
	private int getSlideMode(){
		View grid = skin.getAnimator().getHorizontalGrid();
		if (grid == null)
			return 0;
		// A positive direction asks whether more content lies to the right, which the code maps to
		// a leftward move in isSwipeStart.
		boolean forward = grid.canScrollHorizontally(1);
		boolean back = grid.canScrollHorizontally(-1);
		if (forward && back)
			return 2;
		return forward ? -1 : (back ? 1 : 0);
	}

	private int getEngineState(){
		int engineState = 0;
		// Any failure along the lookup chain yields 0.
		try {engineState = this.skin.getViewConfig().getSession().getContext()
				.GetInfoContext().mStateId;} catch (Exception e) {}
		return engineState;
	}
	private boolean shouldIgnoreTouch(MotionEvent event){
		return isScrollTouch(event);
	}
	
	private boolean isPanelShown(){
    	return skin.getClipboard().isShown();
	}
	
	private void callSuperTouch(MotionEvent event){
		super.onTouchEvent(event);
	}
	
	/**
	 * Only the first call does the switch. It replays the queued events into the handwriting
	 * superclass, stops both timers, cancels the target's gesture so no key fires, and dismisses
	 * key listeners, balloons and popups. Every call then feeds the current event to handwriting.
	 */
	private void startSwipe(MotionEvent event) {
		if(touchState != 1)
        {
        	touchState = 1;
        	flushPendingEvents();
        	cancelClearTimer();
            cancelTapTimer();
			sendCancelEvent();
        	skin.getSkinResources().clearListeners();
        	skin.getCandidateView().hideBalloon();
        	skin.getAnimator().dismissAll();
        }
		callSuperTouch(event);
	}
	
	private void cancelTapTimer(){
		handler.removeMessages(1);
	}
	private void cancelClearTimer(){
		handler.removeMessages(-1);
	}
	private void sendCancelEvent(){
		// The cancel is built from the recorded DOWN, so the target sees it at the original touch
		// position.
		MotionEvent cancelEvent = MotionEvent.obtain(downEvent);cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
		dispatchToTarget(cancelEvent);
	}
	
	/**
	 * Checked in this order. Scroll-like moves or candidate scrolls disarm the swipe for the rest
	 * of the gesture, and a steep upward move rejects only this event. Otherwise a move by the
	 * same pointer counts once its squared distance exceeds the squared threshold; with a
	 * threshold of 40 that is more than 1600, i.e. farther than 40 px.
	 */
	private boolean isSwipeMove(MotionEvent event) {
		if(shouldIgnoreTouch(event) || isSwipeStart(event)){
			swipeActive = false;
			return false;
		}
		if(isDiagonalDown(event)) {
			return false;
		}
		if(isSamePointer(event) && canSwipe()){
			float a = downEvent.getX() - event.getX();
			float b = downEvent.getY() - event.getY();
		    float distance = a*a + b*b;

	        if( distance > moveSquareThreshold*moveSquareThreshold )
	        {
				return true;
	        }
		}
		return false;
	}
	
	/**
	 * Handwriting is refused on the gesture key, while symbols show, in the temporary state, and
	 * while a horizontal emoji balloon popup is open.
	 */
	private boolean canSwipe(){
		if (touchArea == 2)
			return false;
		if(skin.getAnimator().isSymbolShowing())
			return false;
        if(isTempState())
        	return false;
        EmojiMultiplierBalloon balloonHint = skin.getBalloonDisplay();
        if (balloonHint != null) {
            if (balloonHint.isHorizontalMode() && balloonHint.isPopupShowing())
                return false;
        }
        return true;
	}
	
	@SuppressWarnings("deprecation")
	private void scheduleLongPress(MotionEvent event){
		// At 100 ms the queued events are replayed to the keyboard, and at 300 ms swipe detection
		// stops. Moves after that point reach only the keyboard.
		handler.sendEmptyMessageDelayed(1, 300);
		handler.sendEmptyMessageDelayed(-1, 100); 
		longPressed = true;
	}
    
	private void recordEvent(MotionEvent event){
		queueEvent(event);
	}
	
	/**
	 * Only the first call switches to the tap state and drops the pending timers; the event is
	 * always forwarded.
	 */
	private void finishGesture(MotionEvent event){
		if(touchState != 0)
		{
			touchState = 0;
			cancelMessages();
		}
		dispatchToTarget(event);
	}
	
	private void cancelMessages(){
		cancelTapTimer();
		cancelClearTimer();
	}
	
	private void dispatchTapEvent(MotionEvent event){
		dispatchToTarget(event);
	}
	/**
	 * Returns to detection with an empty queue, so the next DOWN starts a fresh decision.
	 */
	private void resetState(){
		touchState = -1;
		clearPendingEvents();
	}	
	
	private void dispatchSwipeEvent(MotionEvent event){
		callSuperTouch(event);
	}
	
	/**
	 * Replays into handwriting in arrival order, then empties the queue.
	 */
	private void flushPendingEvents(){
		if(pendingEvents.isEmpty()) return;
		for(int i = 0; i < pendingEvents.size(); i++)
			callSuperTouch(pendingEvents.get(i));
		clearPendingEvents();
	}
	private void clearPendingEvents(){
		synchronized(pendingEvents){
			pendingEvents.clear();
			dispatched = false;		        		
		}
	}
	private void queueEvent(MotionEvent event){
		if(!pendingEvents.contains(event))
			synchronized(pendingEvents){
				// A copy is stored so the queued event stays usable after this method returns.
				pendingEvents.add(MotionEvent.obtain(event));//add with copy
			}
	}
	
	/**
	 * The first call after the queue fills sends every queued event to targetView. The dispatched
	 * flag stops repeats until the queue is cleared. A null event only triggers that replay. When
	 * the replay happened in the same call and the event is an UP outside areas 0, 1 and 2, the
	 * target receives a copy with action 100 instead.
	 */
	final void dispatchToTarget(MotionEvent event){
		boolean needFlush = false;
		if(!pendingEvents.isEmpty() && !dispatched)
			synchronized(pendingEvents){
				if(!pendingEvents.isEmpty() && !dispatched){
					Iterator<MotionEvent> it = pendingEvents.iterator();
					while(it.hasNext()) {
						MotionEvent e = it.next(); targetView.dispatchTouchEvent(e);
					} 
					needFlush = true;
				}
			}
		dispatched = true;
		// Copies are sent here too, so the target never holds the caller's event object.
		if(targetView != null && event != null) {
			// 缓存事件补发后的UP事件，在其他区域时改为动作100
			if(needFlush && event.getActionMasked() == MotionEvent.ACTION_UP){
				if(touchArea == 0 || touchArea == 2 || touchArea == 1)
					targetView.dispatchTouchEvent(MotionEvent.obtain(event));
				else{
					MotionEvent ev = MotionEvent.obtain(event);
					ev.setAction(100);targetView.dispatchTouchEvent(ev);
				}						
			}else
				targetView.dispatchTouchEvent(MotionEvent.obtain(event));
		}
	}
	/**
	 * Compares the pointer of the current action index with the one recorded at DOWN.
	 */
	private boolean isSamePointer(MotionEvent event){
		final int pointerIndex = MotionEventCompat.getActionIndex(event);
    	final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
		return (pointerId == activePointerId);
	}
	
	@Override
	public HWState getHWState() {
		return state;
	}
    
	@Override
	public boolean isHandwriteEnabled(){
		return active;
	}

	/**
	 * Switches touch handwriting on this view on or off; isHandwriteEnabled reports the value.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Entering the temporary state during a swipe sends the view back to detection, and canSwipe
	 * refuses new swipes while it stays set.
	 */
	public void setTempState(boolean tempState) {
		this.tempState = tempState;
		if(tempState)
		{
			if (touchState == 1)
			{
				resetState();
			}
		}
	}
	
	/**
	 * resetState already clears the queue as well.
	 */
	public void clearAndReset(){
		clearPendingEvents();
		resetState();
	}
	
	public boolean isTempState() {
		return tempState;
	}
	
	@Override
	public void clearWriting(){
		if (touchState != -1){
			resetState();
		}
		// Redraws the keyboard so leftover highlights or strokes above it are repainted.
		skin.getAnimator().getKeyboardView().invalidate();
		pendingHide = false;
		super.clearWriting();
	}
	
	/**
	 * The rectangle is copied only when mode bit 1 is set; a failing theme lookup leaves
	 * leftCandRect unchanged.
	 */
	public void setLeftCandRect(FloatRect rect){
		// 左候选翻页
		int leftCandState;
        try {
			leftCandState = skin.getThemeLoader().getCurrentPanel().getKeyboardMode();
		} catch (Exception e) {
			return;
		}
		leftCandState = leftCandState & 1;
		if (leftCandState != 0)
			leftCandRect = new FloatRect(rect.x, rect.y, rect.width, rect.height);
	}
	// > 60
    private boolean isDiagonalDown(MotionEvent event) {
		// True when the finger has moved upward on screen and the move is steeper than 60 degrees:
		// dy must exceed about 1.732 times dx, so dx 10 and dy 20 qualify.
		float xDist = Math.abs(downEvent.getX()- event.getX());
		float yDist = Math.abs(downEvent.getY()- event.getY());		
		float ydiff = downEvent.getY() - event.getY(); 
		if(yDist > Math.tan(Math.toRadians(60)) * xDist && ydiff > 0)
			return true;
		return false;
	}
    // > 45
	private boolean isDiagonalUp(MotionEvent event){
		float xDist = Math.abs(downEvent.getX()- event.getX());
		float yDist = Math.abs(downEvent.getY()- event.getY());		
		float ydiff = downEvent.getY() - event.getY(); 
		if(yDist > Math.tan(Math.toRadians(45)) * xDist && ydiff < 0)
			return true;
		return false;
	}
    // 左右滑动边界计算
	private boolean isMovingLeft(MotionEvent event){
		return event.getX() < downEvent.getX();
	}
	private boolean isMovingRight(MotionEvent event){
		return event.getX() > downEvent.getX();
	}
	private boolean isScrollTouch(MotionEvent event){
		// Without candidate bounds every move counts as a scroll touch, so no swipe can start.
		if(candRect == null)
			return true;
		
		int leftCandState = 0;
        try {
			leftCandState = skin.getThemeLoader().getCurrentPanel().getKeyboardMode();
		} catch (Exception e) {
		}
		int curX = (int) event.getX(), curY = (int) (event.getY()- candRect.height);
		
		// Applies when both the DOWN point and the current point lie in the left candidate grid.
		// There a steep upward move, or a steep downward move once the grid has been scrolled,
		// counts as scrolling.
		if((leftCandState & 1) != 0
		&& leftCandRect.containsPoint((int)downEvent.getX(), (int)(downEvent.getY()- candRect.height))
		&& leftCandRect.containsPoint(curX, curY)
		)
		{// 翻页边界
			int scrollY = skin.getAnimator().getScrollGrid().getScrollY();
			if ((scrollY != 0) && isDiagonalUp(event) || isDiagonalDown(event))
				return true;
		}
		else if(touchArea == 3 && isDiagonalDown(event))
			return true;
		return false;
	}
	
	@Override
	public void onResult(List<String> words, boolean isHandWriteCmd, int candInScreenCount) {
		super.onResult(words, isHandWriteCmd, candInScreenCount);
		// Handwriting-command results are logged through the pingback logger after the superclass
		// handles them.
		if (isHandWriteCmd) {
        	PingbackLogger logger;
			Context context = QQPYInputMethodApplication.getApplictionContext();
    		logger = PingbackLogger.getInstance(context);
    		logger.log("b568");
        }
	}
}
