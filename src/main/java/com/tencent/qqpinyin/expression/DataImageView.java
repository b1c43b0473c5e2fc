/*
 * An ImageView that shows its image centered without scaling and carries a string payload, set
 * once at construction, for callers to read back.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.widget.ImageView;

public class DataImageView extends ImageView {

	private String data;

	public DataImageView(Context context, String data) {
		super(context);
		setScaleType(ImageView.ScaleType.CENTER);
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
