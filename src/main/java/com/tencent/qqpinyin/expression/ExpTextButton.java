package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Button which displays a single character identified by a hex unicode
 * number.
 * 
 */
public final class ExpTextButton extends Button {
	private Context context;

	/* First character in the text label */
	private String hexCode;
	/* Second character in the text label */
	private String hexCodeAlt;
	/* Plain text of the button */
	private String plainText;

	private int size;
	private int widthMode;

	public ExpTextButton(Context context, String hexCode, String hexCodeAlt,
			String plainText, Typeface font, int widthMode) {
		super(context);
		this.context = context;
		this.widthMode = widthMode;
		this.hexCode = hexCode;
		this.hexCodeAlt = hexCodeAlt;
		this.plainText = plainText;

		setText(decodeHex(this.hexCode));
		setTypeface(font);

		setPadding(0, 0, 0, 0);
		setBackgroundColor(bgColor);

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setSoundEffectsEnabled(false);
	}

	/*
	 * ========== Appearance attributes
	 */

	private static final int[][] stateColors = new int[][] { new int[] { android.R.attr.state_pressed },
																															// 非按下状态的属性设为负值
		new int[] { -android.R.attr.state_pressed } };

	private static int bgColor = Color.TRANSPARENT;

	/**
	 * Set colors for selector state
	 * 
	 * @param fgColorNormal
	 * @param fgColorActive
	 */
	public void setColors(int fgColorNormal, int fgColorActive) {
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, // 点击颜色
				new int[] { android.R.attr.state_selected }, // 选中颜色
				new int[] { android.R.attr.state_focused }, // 获得焦点颜色
				new int[] {} }; // 常见颜色
		int[] colors = new int[] { fgColorActive, fgColorActive, fgColorActive, fgColorNormal };
		ColorStateList colorList = new ColorStateList(states, colors);
		setTextColor(colorList);
	}

	/**
	 * Set button size and adjust text size to it
	 * 
	 * @param size
	 */
	public void setButtonSize(int size) {
		this.size = size;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size * 1 / 2);
		setGravity(Gravity.CENTER);
		float width = this.size * 19 / 20;
		if (widthMode == 100)
			width = this.size;

		setLayoutParams(new LinearLayout.LayoutParams((int) width, this.size));
		invalidate();
	}

	/**
	 * The first character of the text label.
	 * 
	 * @return
	 */
	public String getFirstChar() {
		return decodeHex(this.hexCode);
	}

	public String getSecondChar() {
		return decodeHex(this.hexCodeAlt);
	}

	public String getPlainText() {
		return plainText;
	}

	/**
	 * @return Single unicode character represented by hex code 'code'
	 */
	private static String decodeHex(String code) {
		int num = Integer.parseInt(code, 16);
		return new String(Character.toChars(num));
	}

}
