/*
 * Closes the file-name dialog on the Back key (code 4) the same way as cancel, restoring mShowing
 * before dismiss. The key is consumed; every other key is passed on by returning false.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.lang.reflect.Field;

final class FileGridActivity$4 implements DialogInterface.OnKeyListener {
	final FileGridActivity activity;

	FileGridActivity$4(FileGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == 4) {
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, Boolean.valueOf(true));
				dialog.dismiss();
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}
}
