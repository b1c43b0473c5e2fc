/*
 * An ImageView that carries a string payload, readable through getData. Only the constructor
 * taking a string sets the payload and centres the image without scaling; the other constructors
 * leave data null and the scale type unchanged.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageButton，新增data数据
 *
 */
public class QImageButton extends ImageView {
	private String data;
	
	public QImageButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
	
	public QImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public QImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public QImageButton(Context context) {
		super(context);
	}
	
	public QImageButton(Context context, String data) {
		super(context);
		setScaleType(ScaleType.CENTER);
		this.data = data;
	}
	
	public String getData() {
		return data;
	}
}
