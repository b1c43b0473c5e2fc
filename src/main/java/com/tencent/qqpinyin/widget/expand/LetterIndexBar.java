/*
 * Draws a narrow vertical index of 27 slots, A to Z followed by '#', and reports the slot under
 * the finger. onMeasure splits the padded height evenly into slots; onDraw uses that slot height
 * to size and place each letter and, while touched, paints a rounded background and enlarges the
 * selected letter. onTouchEvent maps the touch y to a slot and calls the listener, then calls it
 * with null when the touch ends.
 */
package com.tencent.qqpinyin.widget.expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;

public class LetterIndexBar extends View{
	private int selectedIndex;
	private int itemHeight;
	private Paint paint;
	private IndexChangeListener listener;
	private String[] letters = null;
	private int letterCount = 0;
	private int normalTextSize;
	private int selectedTextSize;
	private boolean touching;
	private RectF indexRect;
    private int baselineOffset;
    
	public LetterIndexBar(Context context) {
		super(context);
		initPaint();
	}

	public LetterIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LetterIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		// 26 letters plus the trailing '#' slot.
		letterCount = 27;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF6A737D);
		normalTextSize = getResources().getDimensionPixelSize(R.dimen.letter_index_normal_text);
		selectedTextSize = getResources().getDimensionPixelSize(R.dimen.letter_index_select_text);
	}

	public interface IndexChangeListener {
		public void onIndexChanged(String index);
	}
	
	public void setIndexChangeListener(IndexChangeListener listener){
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tmpNormalSize = normalTextSize;
		// Text sizes are capped at the slot height so letters do not overlap.
		if(normalTextSize > itemHeight){
			tmpNormalSize = itemHeight;
		}
		int tmpSelectedSize = selectedTextSize;
		if(selectedTextSize > itemHeight){
			tmpSelectedSize = itemHeight;
		}
		if(touching){
			int oldColor = paint.getColor();
			paint.setColor(getResources().getColor(R.color.letter_index_bg));
			// A corner radius of half the width fully rounds the highlight's ends.
			canvas.drawRoundRect(indexRect, this.getMeasuredWidth()/2, this.getMeasuredWidth()/2, paint);
			paint.setColor(oldColor);
		}
		
		if(letters == null){
			char letter = 'A';
			for(int i = 0; i < letterCount; i++){
				// Baseline of slot i: with itemHeight 20, top padding 0, text size 12 and
				// baselineOffset 4, slot 2 sits at 40 + 12 + 4 = 56.
				int y = itemHeight * i + getPaddingTop() + tmpNormalSize + baselineOffset;
				String letterStr = null;
				if(i == (letterCount - 1)){
					letterStr = "#";
				}else{
					letterStr = String.valueOf(letter);
					letter ++;
				}
				
				if(touching && selectedIndex == i){
					paint.setTextSize(tmpSelectedSize);
					paint.setColor(getResources().getColor(R.color.expand_menu_text));
				}else{
					paint.setTextSize(tmpNormalSize);
					paint.setColor(0xFF6A737D);
				}
				
				int letterLength = (int)paint.measureText(letterStr);
				canvas.drawText(letterStr, (getMeasuredWidth() - letterLength)/2, y, paint);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division: 560 px high with 10 px top and bottom padding gives 540 / 27 = 20 px
		// per slot. baselineOffset uses the paint's current text size, which onDraw last set.
		itemHeight = (sizeHeight - getPaddingTop() - getPaddingBottom())/letterCount;
		baselineOffset = (int) ((itemHeight - paint.getTextSize()) / 2);
		setMeasuredDimension(normalTextSize+getPaddingLeft()+getPaddingRight(), heightMeasureSpec);
		indexRect = new RectF(0,getPaddingTop(),getMeasuredWidth(), sizeHeight - getPaddingTop()-getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			// A touch at y 45 with top padding 0 and 20 px slots gives slot 2, reported as "C"; an
			// out-of-range slot keeps the previous selection and calls nothing.
			int index = (int)event.getY() - getPaddingTop();
			index = (index)/itemHeight;
			if (index < letterCount && index >= 0) {
				selectedIndex = index;
				if (listener != null) {
					listener.onIndexChanged(selectedIndex == letterCount -1? "#":String.valueOf((char)(index + 'A')));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			touching = false;
			if(listener!= null){
				// null tells the listener the touch has ended.
				listener.onIndexChanged(null);
			}
			break;
		}
		invalidate();
		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}
}
