/*
 * Exposes the common ProgressView in the custom_skin package; each constructor passes its
 * arguments unchanged to the matching base constructor.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressView extends com.tencent.qqpinyin.common.api.view.ProgressView {

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressView(Context context) {
		super(context);
	}

}
