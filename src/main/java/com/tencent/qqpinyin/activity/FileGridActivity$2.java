/*
 * Handles the save button of a file-name dialog. A blank name, or one holding any of eight
 * path-unsafe characters, shows a toast and keeps the dialog open. Any other name lets the dialog
 * close, gets a .txt suffix if missing, is appended to the activity's selected path, and then the
 * activity returns through onBack.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qqpinyin.R;

import java.lang.reflect.Field;

final class FileGridActivity$2 implements
		android.content.DialogInterface.OnClickListener {
	final FileGridActivity activity;
	final EditText text;

	FileGridActivity$2(FileGridActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String strFilename = this.text.getText().toString();
		try {
			if ((strFilename.length() <= 0)
					|| (TextUtils.isEmpty(strFilename.trim()))) {
				Toast.makeText(this.activity.context,
						R.string.save_user_dict_name_null_message, 200).show();
				// Clearing the superclass's mShowing flag makes the dialog's own dismiss after
				// this click do nothing, so the user can edit the name.
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, Boolean.valueOf(false));
				return;
			}
			String[] symbols = { "\\", "/", ":", "*", "|", "\"", "<", ">" };
			int i = 0;
			for (i = 0; i < symbols.length; i++) {
				if (strFilename.contains(symbols[i])) {
					Toast.makeText(this.activity.context,
							this.activity.context.getString(R.string.file_name_limit),
							100).show();
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, Boolean.valueOf(false));
					return;
				}
			}
			// Restores the flag so the dialog closes normally on a valid name.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, Boolean.valueOf(true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: "words" with selected path "dir" becomes "dir/words.txt".
		if (!strFilename.endsWith(".txt")) {
			strFilename = strFilename + ".txt";
		}
		this.activity.selectedPath = (this.activity.selectedPath + "/" + strFilename);

		this.activity.onBack();
	}
}
