/*
 * Click listener that forwards a view click to the activity's confirmSelection method.
 */
package com.tencent.qqpinyin.activity;

import android.view.View;

final class FileGridActivity$5 implements View.OnClickListener {
	final FileGridActivity activity;

	FileGridActivity$5(FileGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.confirmSelection();
	}
}
