/*
 * A LinearLayout that inflates an image-plus-text layout into itself and fills the image and text
 * from styled attributes at construction. The public setters replace either child's content
 * afterwards.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class TextImageButton extends LinearLayout {
	
	private TextView mTextView;
	private ImageView mImageView;
	
	private CharSequence mButtonText;
	private Drawable mButtonDrawable;

	public TextImageButton(Context context){
		// Null attributes leave both styled values unset, so the image and text start empty.
		this(context, null);
	}
	
	public TextImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attaching to this view makes the inflated children its own, which is what lets the
		// following findViewById calls find them.
		LayoutInflater.from(context).inflate(R.layout.text_image_button, this, true);
		mImageView = (ImageView) findViewById(R.id.text_image_btn_image);
		mTextView = (TextView) findViewById(R.id.text_image_btn_text);
		
		TypedArray typeArray = null;
		
		typeArray = context.obtainStyledAttributes(attrs, R.styleable.TextImageButton);
		// Styleable index 0 is the drawable and index 1 the text; either is null when its
		// attribute is not given.
		mButtonDrawable = typeArray.getDrawable(0);
		
		mButtonText = typeArray.getText(1);
		typeArray.recycle();
		
		mTextView.setText(mButtonText);
		mImageView.setImageDrawable(mButtonDrawable);
	}
	
	public void setImageResource(int resourceId){
		mImageView.setImageResource(resourceId);
	}

	public void setTextViewText(String text){
		mTextView.setText(text);
	}
}
