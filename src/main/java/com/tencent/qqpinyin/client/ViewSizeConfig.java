/*
 * Holds one item's display data (bitmap, texts, label, index, width, selection and expanded flags)
 * and computes its scaled heights. Texts come from a comma-separated string in which 0x-prefixed
 * parts become single characters. The static trial flag is shared by all instances: the
 * no-argument constructor sets it true and the (String, byte) constructor sets it false. Whichever
 * of these ran last therefore decides getHeight and getExtraPadding for every instance.
 */
package com.tencent.qqpinyin.client;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.util.AppUtils;

public final class ViewSizeConfig {
	private int index;
	private Bitmap bitmap = null;
	private String[] texts;
	private boolean selected;
	private String label;
	private int width;
	private boolean expanded = false;
	private static boolean trialEdition = false;
	private boolean visible = false;

	public ViewSizeConfig() {
		bitmap = null;
		width = 0;
		label = "";
		selected = false;
		texts = null;
		trialEdition = true;
		visible = false;
		expanded = false;
	}

	public ViewSizeConfig(Bitmap rawRes) {
		width = 0;
		label = "";
		selected = false;
		bitmap = rawRes;
		texts = null;
		expanded = false;
		visible = false;
	}

	public ViewSizeConfig(String text) {
		width = 0;
		label = "";
		selected = false;
		bitmap = null;
		parseTexts(text);
		expanded = false;
		visible = false;
	}

	public ViewSizeConfig(String text, byte b) {
		width = 0;
		label = "";
		selected = false;
		bitmap = null;
		parseTexts(text);
		trialEdition = false;
		expanded = false;
		visible = false;
	}

	public ViewSizeConfig(byte b) {
		width = 0;
		label = "";
		selected = false;
		bitmap = null;
		texts = (new String[] { "体验版" });
		expanded = false;
		visible = false;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}

	/**
	 * Text that cannot be parsed falls back to 0.
	 */
	public final void setWidth(String widthString) {
		this.width = AppUtils.parseIntOrDefault(widthString, 0);
	}

	public final int getWidth() {
		return this.width;
	}

	/**
	 * A null string leaves texts as it was, which is null when called from the constructors.
	 */
	private void parseTexts(String textString) {
		if (textString != null) {
			String[] textArray = textString.split(",");
			texts = new String[textArray.length];
			for (int i = 0; i < textArray.length; i++) {
				// For example, "a,0x41" yields "a" and the char whose code is 0x41. Only the low
				// 16 bits of the decoded int survive the char cast.
				if (textArray[i].startsWith("0x"))
					texts[i] = String.valueOf((char) AppUtils
							.decodeIntOrZero(textArray[i]));
				else
					texts[i] = textArray[i];
			}
		}
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public static boolean isTrialEdition() {
		return trialEdition;
	}

	public final void setIndex(String indexString) {
		index = AppUtils.parseIntOrDefault(indexString, 0);
	}

	public final int getIndex() {
		return this.index;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The text is chosen from texts by index through AppUtils, so index must be set for the
	 * intended entry to appear.
	 */
	public final String resolveText() {
		return AppUtils.pickStringByConfig(index, texts,
				QQPYInputMethodApplication.getContext());
	}

	/**
	 * Base units are multiplied by the width scale. In style 4 the base is 122, or 119 for trial,
	 * and expanding changes only 119 into 134. Other styles use 100, or 96 for trial, plus 14 when
	 * expanded and a further 23 for trial, so a trial expanded item is 133.
	 */
	public final int getHeight() {
		if (ToolbarViewNew.getToolbarStyle() == 4) {
			int h = 122;
			if (trialEdition)
				h -= 3;
			if (expanded)
				h = h == 119 ? 134 : h;
			return (int) (h * AppUtils.getWidthScale(QQPYInputMethodApplication.getContext()));
		} else {
			int h = 100;
			if (trialEdition)
				h -= 4;
			if (expanded) {
				h += 14;
				if (trialEdition)
					h += 23;
			}
			return (int) (h * AppUtils.getWidthScale(QQPYInputMethodApplication.getContext()));
		}
	}

	/**
	 * Both static sizes are fixed units (96 here, 46 below) scaled by the height scale, not the
	 * width scale, and they ignore the trial and expanded flags.
	 */
	public static int getPopupHeight() {
		return (int) (96F * AppUtils.getHeightScale(QQPYInputMethodApplication.getContext()));
	}

	public static int getMinHeight() {
		return (int) (46F * AppUtils.getHeightScale(QQPYInputMethodApplication.getContext()));
	}

	public final boolean isExpanded() {
		return expanded;
	}

	/**
	 * The 14 matches the non-trial expanded growth in getHeight's non-style-4 branch; trial or
	 * collapsed items get no extra padding.
	 */
	public final int getExtraPadding() {
		if (expanded)
			return trialEdition ? 0 : 14;
		else
			return 0;
	}
}
