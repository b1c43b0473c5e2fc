/*
 * Draws a plain string with its own Paint, wrapping it into lines by summing per-character widths
 * against an available width, and sizes itself to fit the number of rows. onMeasure sets the
 * shared wrap width first. initHeight then counts rows with the same wrapping rule that onDraw
 * later uses to cut and draw the lines, so the two loops must stay in step or the height will not
 * match what is drawn. setText and setTextColor change the string and paint that both passes read.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.ResourceIds;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

import java.util.Vector;

public class ExtendedTextView extends TextView {

	private Paint mPaint = null;
	private String textStr = "";
	private float LineSpace = 0;

	private int leftPadding = 0;
	private int rightPadding = 0;
	private int topPadding = 0;
	private int bottomPadding = 0;
	
	/**
	 * Static, so every instance shares the last measured wrap width and height; measuring one view
	 * changes the limit another view's onDraw wraps against.
	 */
	public static int m_iTextWidth = 0;
	public static int m_iTextHeight = 0;

	public ExtendedTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

		// 得到手机屏幕相关信息
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.styleableIds13);

		wm.getDefaultDisplay().getMetrics(dm);

		leftPadding = getPaddingLeft();
		rightPadding = getPaddingRight();
		topPadding = getPaddingTop();
		bottomPadding = getPaddingBottom();

		// Style index 2 is read as the text size, falling back to the TextView's own size; the
		// following indices give text color, shadow color, and shadow offsets and radius.
		float textSize = a.getDimension(2,	getTextSize());
		int white = getResources().getColor(R.color.white);
		int textColor = a.getColor(3, white);
		int shadowColor = a.getColor(4, white);
		float stShadowRadius = a.getFloat(7, 0f);
		float stShadowDx = a.getFloat(5, 0f);
		float stShadowDy = a.getFloat(6, 0f);


		a.recycle();
		// Scaled by the smaller of the skin's width and height factors so text never outgrows
		// either axis; for example 20px with factors 0.9 and 1.1 gives 18px.
		float textAutoSize = textSize * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textAutoSize);
		mPaint.setColor(textColor);
		mPaint.setShadowLayer(stShadowRadius, stShadowDx, stShadowDy, shadowColor);
	}

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int x = leftPadding;
		int y = 0;

		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Row height runs from the font's top to its descent, rounded up, plus the line spacing,
		// which stays 0 here.
		int fontHeight = (int) Math.ceil(fm.descent - fm.top)
				+ (int) LineSpace;

		int rows = 0;
		int previousCutIndex = 0;

		Vector lines = new Vector();
		String cutText = null;

		int contentLength = 0;

		for (int i = 0; i < textStr.length(); i++) {

			char ch = textStr.charAt(i);

			float[] widthArray = new float[1];
			String sub = String.valueOf(ch);
			mPaint.getTextWidths(sub, widthArray);
			// A newline ends the current line without being included in it, and the next line
			// starts just after it.
			if (ch == '\n') {
				rows++;

				cutText = textStr.substring(previousCutIndex, i);
				lines.addElement(cutText);

				previousCutIndex = i + 1;
				contentLength = 0;
			} else {
				contentLength += (int) Math.ceil(widthArray[0]);

				// Breaks only when the running width passes the limit and the line already holds
				// more than this one character, so a glyph wider than the whole limit still gets a
				// line to itself instead of looping forever. Example: limit 100 with 30px glyphs
				// runs 30, 60, 90, 120, so three glyphs are cut off and the fourth starts the next
				// line.
				if (contentLength > m_iTextWidth
						&& contentLength > (int) Math.ceil(widthArray[0])) {
					rows++;

					cutText = textStr.substring(previousCutIndex, i);
					lines.addElement(cutText);

					previousCutIndex = i;

					// Stepping back makes the loop measure this character again as the first of
					// the new line.
					i--;
					contentLength = 0;
				} else {
					// The tail after the last cut is added only when the final character is
					// reached without a break; text ending in a newline adds no extra empty line.
					if (i == textStr.length() - 1) {

						rows++;

						cutText = textStr.substring(previousCutIndex,
								textStr.length());
						lines.addElement(cutText);
					}
				}
			}
		}

		int count = 1;
		// Line n is drawn with its baseline n row heights below the top, starting at the left
		// padding.
		for (int i = 0; i < rows; i++) {
			canvas.drawText((String) lines.elementAt(i), x, y + fontHeight
					* count, mPaint);
			count++;
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        // The right padding is taken off the measured width to give the wrap limit, which must be
        // set before initHeight wraps against it.
        m_iTextWidth = width - rightPadding;

        initHeight();
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);	
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
    
    /**
     * Ignores the spec and returns the height counted by initHeight.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int hegiht = m_iTextHeight;
        
        return hegiht;  
	}

    private void initHeight(){
    	m_iTextHeight = 0;
    	
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int fontHeight = (int) Math.ceil(fm.descent - fm.top)
				+ (int) LineSpace;

		int rows = 0;

		int contentLength = 0;

		for (int i = 0; i < textStr.length(); i++) {

			char ch = textStr.charAt(i);

			float[] widthArray = new float[1];
			String sub = String.valueOf(ch);
			mPaint.getTextWidths(sub, widthArray);
			if (ch == '\n') {
				rows++;

				contentLength = 0;
			} else {
				contentLength += (int) Math.ceil(widthArray[0]);

				if (contentLength > m_iTextWidth
						&& contentLength > (int) Math.ceil(widthArray[0])) {
					rows++;

					i--;
					contentLength = 0;
				} else {
					if (i == textStr.length() - 1) {

						rows++;
					}
				}
			}
		}

		// Example: two rows of 20px with 5px top and bottom padding give 50.
		m_iTextHeight = topPadding+bottomPadding+rows*fontHeight;
	}
    
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // 500 is used only for an UNSPECIFIED spec; AT_MOST and EXACTLY both take the spec size.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        
        return result;  
    }

	public String getText() {
		return textStr;
	}

	/**
	 * Invalidating redraws, and requesting layout reruns onMeasure so the row count and height
	 * follow the new text.
	 */
	public void setText(String string) {
		textStr = string;
		invalidate();
		requestLayout();
	}

	public void setTextColor(int color) {
		// The custom paint is updated too, because onDraw draws with it rather than with the
		// TextView's own color.
		mPaint.setColor(color);
		super.setTextColor(color);
	}
}
