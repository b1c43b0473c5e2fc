/*
 * Click listener that closes the activity with finish when its view is clicked.
 */
package com.tencent.qqpinyin.activity;

import android.view.View;

final class FileGridActivity$6 implements View.OnClickListener {
	final FileGridActivity activity;

	FileGridActivity$6(FileGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
