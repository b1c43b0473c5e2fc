/*
 * Handles the cancel button of the file-name dialog. It sets mShowing back to true before
 * dismissing, because a rejected save may have cleared it. Errors are ignored.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class FileGridActivity$3 implements
		android.content.DialogInterface.OnClickListener {
	final FileGridActivity activity;

	FileGridActivity$3(FileGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, Boolean.valueOf(true));
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
