/*
 * A tappable row that acts as a checkbox. It inflates a layout holding a checked image, an
 * unchecked image and a label, and shows one of the two images for the current state. Styled
 * attributes set the label, its color, its pixel size and the starting state. Each click flips the
 * state and then tells the registered listener.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class PersonalCenterCheckbox extends LinearLayout {
	/**
	 * The listener gets null as its button argument, because this view is not a CompoundButton.
	 */
	CompoundButton.OnCheckedChangeListener mCheckListener = null;
	boolean mChecked = false;
	private ImageView mCheckedImageView;
	private ImageView mUncheckedImageView;
	private TextView mTextView;
	private CharSequence mButtonText;
	private float mTextSize = 20;
	private int mTextColor = Color.TRANSPARENT;

	public PersonalCenterCheckbox(Context context) {
		this(context, null);
	}

	public PersonalCenterCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.personal_center_checkbox,
				this, true);
		mCheckedImageView = (ImageView) findViewById(R.id.checked);
		mUncheckedImageView = (ImageView) findViewById(R.id.unchecked);
		mTextView = (TextView) findViewById(R.id.text);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PersonalCenterCheckbox);
		mButtonText = a.getText(1);
		// With no attribute the box starts checked, the text is white and the size is 20 px.
		mChecked = a.getBoolean(0,
				true);
		mTextColor = a.getColor(2,
				Color.WHITE);
		mTextSize = a.getDimensionPixelSize(
				3, 20);
		a.recycle();

		mTextView.setText(mButtonText);
		mTextView.setTextColor(mTextColor);
		// The size was read as a pixel dimension, so it is applied in pixels and not in scaled
		// points.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		setChecked(mChecked);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is applied before the listener runs, so isChecked already returns
				// the new value inside the callback.
				mChecked = !mChecked;
				setChecked(mChecked);
				if (mCheckListener != null) {
					mCheckListener.onCheckedChanged(null, mChecked);
				}
			}
		});
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Makes one image visible and the other GONE. Only clicks notify the listener, so calling this
	 * from code is silent.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (checked) {
			mCheckedImageView.setVisibility(View.VISIBLE);
			mUncheckedImageView.setVisibility(View.GONE);
		} else {
			mCheckedImageView.setVisibility(View.GONE);
			mUncheckedImageView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		mCheckListener = listener;
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
