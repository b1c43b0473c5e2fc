/*
 * Deprecated alias that adds nothing to CommonDatePickerView, passing its context and attributes
 * straight through.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qqpinyin.common.api.view.CommonDatePickerView;

/**
 * 
 * 过时，请使用CommonDatePickerView
 */
@Deprecated
public class DatePickerView extends CommonDatePickerView {
	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
