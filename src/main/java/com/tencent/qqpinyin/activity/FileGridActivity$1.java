/*
 * Limits an EditText to 26 characters. On each change that makes the text too long, it shows a
 * toast, cuts the inserted characters back out and leaves the cursor at the end.
 */
package com.tencent.qqpinyin.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qqpinyin.R;

final class FileGridActivity$1 implements TextWatcher {
	final FileGridActivity activity;
	final EditText text;

	FileGridActivity$1(FileGridActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: 26 characters plus one typed at start 26 gives count 1, so characters 0 to 26
		// are kept. The setText below calls this method again, but at 26 characters nothing
		// happens.
		if (this.text.getText().length() > 26) {
			Toast.makeText(this.text.getContext(),
					R.string.save_user_dict_name_max_length_message, 200).show();
			String temp = s.toString();
			String tempString = temp.substring(0, start)
					+ temp.subSequence(start + count, temp.length());
			this.text.setText(tempString);
			this.text.setSelection(this.text.getText().length());
		}
	}
}
