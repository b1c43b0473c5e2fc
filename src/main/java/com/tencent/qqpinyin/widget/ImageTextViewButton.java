/*
 * A button built from an inflated layout with two text views: one draws a glyph from the QSIcon
 * icon font and the other draws a label. The attribute constructor styles both from
 * imageTextButtonAttrs. The context-only constructor only inflates, so its glyph and label stay
 * unstyled until setText is called.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;

public class ImageTextViewButton extends LinearLayout {
	private TextView mImageView = null;
	private TextView mTextView = null;
	private LinearLayout mLinearLayout = null;
	private Typeface mTypeface;
	public ImageTextViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		findViews(context);
		// Screen width in pixels; above 720, both the label and glyph sizes are cut to two thirds,
		// so 48 px becomes 32 px.
		int wWidth = context.getResources().getDisplayMetrics().widthPixels;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imageTextButtonAttrs);
		// Attributes are read by index: 0 label, 2 label size, 3 label color, 4 glyph code, 5
		// glyph size, 6 glyph color.
		int colorText = a.getColor(3, getResources().getColor(R.color.black));
		mTextView.setTextColor(colorText);
		String textString = a.getString(0);
		mTextView.setText(textString);
		
		float textSize = a.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		if(wWidth > 720) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2f*textSize/3f);
		}
		else {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);		
		}
		
		int icon = a.getInt(4, 57368);
		// Tries the shared cache first, then the manager's loader, and finally reads the font
		// straight from assets.
		mTypeface = TypefaceManager.getTypeface("QSIcon");
		if(mTypeface == null) {
			mTypeface = TypefaceManager.loadTypeface("QSIcon", context);
			if (null==mTypeface) {
				mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/QSIcon.ttf");
			}
		}
		
		
		mImageView.setTypeface(mTypeface);
		// The int attribute is a single character code, drawn in the icon font as the glyph.
		mImageView.setText(""+(char)icon);
		float iconSize = a.getDimension(5, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		if(wWidth > 720) {
			mImageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2f*iconSize/3f);
		}
		else {
			mImageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);		
		}

		// The default of 0 is fully transparent, so the glyph is invisible unless this attribute
		// is set.
		int iconColor = a.getColor(6, 0);
		mImageView.setTextColor(iconColor);
		
		a.recycle();
	}

	public ImageTextViewButton(Context context) {
		super(context);

		findViews(context);
	}

	private void findViews(Context context) {
		// attachToRoot true makes the inflated root a child of this layout, which lets the
		// findViewById calls below find its views.
		LayoutInflater.from(context).inflate(R.layout.custom_image_text_button, this, true);
		
		mLinearLayout = (LinearLayout) findViewById(R.id.image_text_button_bg);
		mImageView = (TextView) findViewById(R.id.image_text_button_image);
		mTextView = (TextView) findViewById(R.id.image_text_button_text);
	}

	public void setText(String lable) {
		mTextView.setText(lable);
	}
	
	public void setText(int lable_res_id) {
		mTextView.setText(lable_res_id);
	}
	
}
