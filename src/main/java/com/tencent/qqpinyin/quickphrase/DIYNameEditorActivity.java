/*
 * Edits one text in a dialog-like screen: a set name (type 0, up to 5 chars), a category name
 * (type 1, up to 10) or a phrase (type 2, up to 200). onCreate reads type, name and position from
 * the Intent, shows the matching field and sets maxLength. The shared lengthFilter enforces
 * maxLength on both fields and shows a toast when input is cut, while the two watchers update the
 * remaining-count badge and enable "完成" only for non-empty text. On "完成" the text is returned with
 * the same position and type under RESULT_OK.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ToastUtil;

public class DIYNameEditorActivity extends BaseActivity implements
		View.OnClickListener {
	EditText nameEdit;
	EditText phraseEdit;
	TextView restCount;
	TextView restCountPhrase;
	TextView leftButton;
	TextView titleView;
	TextView rightButton;
    // type:0-编辑萌语名，1-编辑分类名称，2-添加或编辑句子
	private int type;
	/**
	 * Passed back unchanged in the result so the caller can tell which item was edited; -1 when
	 * the Intent had none.
	 */
	private int position;
	private Context context;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_phrase_edit_name_layout);
		context = this;

		View root = findViewById(R.id.container);
		AutoLayoutResolver.applyScaled(root);

		Intent intent = getIntent();
		// A missing type defaults to 1, the category name editor.
		type = intent.getIntExtra("type", 1);
		name = intent.getStringExtra("name");
		if (name == null) {
			name = "";
		}
		position = intent.getIntExtra("position", -1);
		nameEdit = findViewById(R.id.name_edit);
		phraseEdit = findViewById(R.id.phrase_edit);
		restCount = findViewById(R.id.rest_count);
		restCountPhrase = findViewById(R.id.rest_count2);

		View nameEditContainer = findViewById(R.id.name_edit_container);
		View phraseEditContainer = findViewById(R.id.phrase_edit_container);
		leftButton = findViewById(R.id.left_btn);
		titleView = findViewById(R.id.title);
		rightButton = findViewById(R.id.right_btn);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setTextColor(ColorBlendUtils.createEnabledPressedColorStateList(
				0xFF0084FF,
				ColorBlendUtils.multiplyAlpha(0xFF0084FF, 0.5f),
				ColorBlendUtils.multiplyAlpha(0xFF0084FF, 0.3f)));

		normalBackground = DrawableFactory.createRoundedRectWithStroke(
				0xFFFFFFFF,
				AutoLayoutResolver.scaleHeight(24), 0x992F9EFF,
				AutoLayoutResolver.scaleHeight(2));
		overLimitBackground = DrawableFactory.createRoundedRect(0xFFFF7E00,
				AutoLayoutResolver.scaleHeight(24));

		leftButton.setText(R.string.cancel);
		if (this.type == 1 || this.type == 0) {// 输入框的type为1或0

			if(this.type==1){
				titleView.setText("编辑分类名称");
				nameEdit.setHint("填写分类名");
				maxLength = 10;//限制长度为10
			}else{
				titleView.setText("编辑萌语名");
				nameEdit.setHint("填写萌语名");
				maxLength = 5;//限制长度为5
			}
			rightButton.setText("完成");

			nameEdit.setText(name);
			nameEdit.setMinWidth(AutoLayoutResolver.scaleHeight(240));
			nameEditContainer.setVisibility(View.VISIBLE);
			phraseEditContainer.setVisibility(View.GONE);

			// Remaining characters, e.g. a 3-char name with maxLength 5 shows "2"; at or over the
			// limit the badge switches to the orange fill with white text.
			String restText = maxLength - name.length() + "";
			restCount.setText(restText);
			if (name.length() >= maxLength) {
				DeprecatedViewHelper.setBackground(restCount, overLimitBackground);
				restCount.setTextColor(Color.WHITE);
			} else {
				DeprecatedViewHelper.setBackground(restCount, normalBackground);
				restCount.setTextColor(0xFF2F9EFF);
			}

			PrivacyStateUtils.requestFocusAndShowKeyboard(context, nameEdit);

			if (nameEdit.getText().length() == 0) {
				rightButton.setEnabled(false);
				nameEdit.setGravity(Gravity.LEFT);
			} else {
				rightButton.setEnabled(true);
				nameEdit.setGravity(Gravity.CENTER);
			}
			// Puts the cursor after the preset text.
			nameEdit.setSelection(nameEdit.getEditableText().length());
		} else if (this.type == 2) {
			// 输入句子
			maxLength = 200;

			if (TextUtils.isEmpty(name)) {
				titleView.setText("添加句子");
				name = "";
			} else {
				titleView.setText("编辑句子");
				phraseEdit.setText(name);
			}

			nameEditContainer.setVisibility(View.GONE);
			phraseEditContainer.setVisibility(View.VISIBLE);

			rightButton.setText("完成");
			// Counts from the preset phrase, so a 12-char phrase shows "12/200".
			updateRestCount(name.length());

			PrivacyStateUtils.requestFocusAndShowKeyboard(context, phraseEdit);

			if (phraseEdit.getEditableText().length() == 0) {
				rightButton.setEnabled(false);
			} else {
				rightButton.setEnabled(true);
			}

			phraseEdit.setSelection(phraseEdit.getEditableText().length());
		}

		// Watchers and filters are attached only after the preset text is in place, so loading
		// that text neither runs the length filter nor fires the watchers; the badge and button
		// state are set by hand above instead.
		nameEdit.addTextChangedListener(nameWatcher);
		phraseEdit.addTextChangedListener(phraseWatcher);

		nameEdit.setFilters(new InputFilter[]{lengthFilter});
		phraseEdit.setFilters(new InputFilter[]{lengthFilter});
	}

	Drawable normalBackground;
	Drawable overLimitBackground;

	TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining count, same as in onCreate; the orange badge shows only at exactly 0,
			// since the filter keeps the text from passing maxLength.
			int len = maxLength - s.length();
			String restText = len + "";
			restCount.setText(restText);

			if (s.length() == 0) {
				nameEdit.setGravity(Gravity.LEFT);
			} else {
				nameEdit.setGravity(Gravity.CENTER);
			}

			if (len == 0) {
				DeprecatedViewHelper.setBackground(restCount, overLimitBackground);
				restCount.setTextColor(Color.WHITE);
			} else {
				DeprecatedViewHelper.setBackground(restCount, normalBackground);
				restCount.setTextColor(0xFF2F9EFF);
			}

			if (s.toString().length() == 0) {
				rightButton.setEnabled(false);
			} else {
				rightButton.setEnabled(true);
			}

		}

	};
	/**
	 * Default only; onCreate replaces it for every type it handles (5, 10 or 200).
	 */
	int maxLength = 5;
	/**
	 * isSeparator never matches, so b is a copy of the inserted span. keep is how many new chars
	 * fit beside the text not being replaced. Example: maxLength 5, dest "abc", "xyz" typed at the
	 * end: keep = 5 - 3 = 2, so "xy" is kept and a limit toast shows.
	 */
	InputFilter lengthFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			SpannableStringBuilder b = new SpannableStringBuilder();
			int segmentStart = start;
			for (int i = start; i < end; i++) {
				if (isSeparator(source.charAt(i))) {
					if (i != segmentStart) {
						b.append(source.subSequence(segmentStart, i));
					}
					segmentStart = i + 1;
				}
			}
			if (segmentStart < end) {
				b.append(source.subSequence(segmentStart, end));
			}

			int newStringEnd = b.length() + start;
			final int destIgnoredLen = dend - dstart;
			final int destOutsideRangeLen = dest.length() - destIgnoredLen;
			int keep = maxLength - destOutsideRangeLen;
			// No room left: the insertion is rejected by returning the empty string; the toast
			// appears only when the field is already full at maxLength.
			if (keep <= 0) {
				if (type == 1 || type == 0) {
					if (dest.length() == maxLength) {
						String quickPhraseLimit =
								context.getString(R.string.quick_phrase_diy_text_limit_tip);
						String hintText = String.format(quickPhraseLimit, maxLength);
						ToastUtil.showToast(context, hintText,
								Toast.LENGTH_SHORT);
					}
				}
				if (type == 2) {
					if (dest.length() == maxLength) {
						ToastUtil.showToast(context,
								context.getString(R.string.out_of_text_limit),
								Toast.LENGTH_SHORT);
					}
				}
				return "";
			} else if (keep >= newStringEnd - start) {
				// Everything fits: returning null accepts the source unchanged, and returning b
				// keeps the built copy when the lengths differ.
				if (b.length() != source.length()) {
					return b;
				} else {
					return null;
				}
			} else {
				keep += start;
				// If the cut would end on the first half of a surrogate pair, one more char is
				// dropped so the pair is not split; if that leaves nothing, the input is rejected
				// with a toast.
				if (Character.isHighSurrogate(b.charAt(keep - 1)) && --keep == start) {
					String legnthLimit = context.getString(R.string.out_of_text_limit);
					ToastUtil.showToast(context,
							legnthLimit, Toast.LENGTH_SHORT);
					return "";
				}
				// The part that fits; the toast below shows only when something was cut off.
				CharSequence result = b.subSequence(start, keep);

				if (type == 1 || type == 0) {
					if (b.length() != result.length()) {
						String quickPhraseLimit =
								context.getString(R.string.quick_phrase_diy_text_limit_tip);
						String hintText = String.format(quickPhraseLimit, maxLength);
						ToastUtil.showToast(context,
								hintText, Toast.LENGTH_SHORT);
					}
				}
				if (type == 2) {
					if (b.length() != result.length()) {
						ToastUtil.showToast(context,
								context.getString(R.string.out_of_text_limit),
								Toast.LENGTH_SHORT);
					}
				}
				return result;
			}

		}

		private boolean isSeparator(char c) {
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn) {
			finish();
		} else if (id == R.id.right_btn) {
			Intent intent = new Intent();
			String n;
			// Reads the field onCreate made visible for this type; an unknown type falls back to
			// the name field.
			if (this.type == 1 || this.type == 0) {
				n = nameEdit.getText().toString();
			} else if (this.type == 2) {
				n = phraseEdit.getText().toString();
			} else {
				n = nameEdit.getText().toString();
			}

			if (TextUtils.isEmpty(n)) {
				ToastUtil.showToast(context, "文本不能为空", Toast.LENGTH_SHORT);
				return;
			}
			// finish() only marks the activity to close, so even unchanged text still reaches the
			// result below.
			if (name.equals(n)) {
				finish();
			}

			intent.putExtra("position", position);
			intent.putExtra("type", this.type);
			intent.putExtra("name", n);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void updateRestCount(int len) {
		String lenStr = len + "";
		// Builds "len/max", e.g. "12/200"; the count is blue below the limit and red at or above
		// it, and the "/max" part is grey.
		SpannableStringBuilder ssb = new SpannableStringBuilder(lenStr + "/" + maxLength);
		try {
			if (len < maxLength) {
				ssb.setSpan(new ForegroundColorSpan(0xFF0084FF), 0, lenStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ssb.setSpan(new ForegroundColorSpan(0xFFF03939), 0, lenStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ssb.setSpan(new ForegroundColorSpan(0xB3969CA6), lenStr.length(), ssb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		restCountPhrase.setText(ssb);
	}

	TextWatcher phraseWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateRestCount(s.length());

			// Uses isBlank rather than a length check, so a phrase of only spaces keeps "完成"
			// disabled.
			if (StringHelper.isBlank(s.toString())) {
				rightButton.setEnabled(false);
			} else {
				rightButton.setEnabled(true);
			}
		}
	};

	@Override
	public void onUserInteraction() {
		// Reports each user interaction to SilentCallMonitor before the default handling.
		SilentCallMonitor.onUserInteraction();
		super.onUserInteraction();
	}

}
