/*
 * Declares setters that a color-settings view implements. The single-progress setters each take a
 * notifyChange flag. The array setters take a set of progress values with a multiple. The color
 * setters take a color plus an index. The contract fixes no call order, and leaves to each
 * implementer what the flag and index do.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

import java.util.ArrayList;

public interface ColorSettingView {
	void setBgLightProgress(int progress, boolean notifyChange);
	void setFontColorProgress(int progress, boolean notifyChange);
	void setFontGradientProgress(int progress, boolean notifyChange);
	void setFontColor(int color);
	void setKeyAlphaProgress(int progress, boolean notifyChange);
	void setSoundProgress(int progress, boolean notifyChange);
	void setExclusiveIsOpen(boolean exclusiveisOpen);
	void setIsFirstFontSeekBar(boolean isFirstFontSeekBar);

	void setColorBgProgress(int[] progress, int multiple);
	void setColorFontProgress(int[] progress, int multiple);
	void setColorKeyProgress(int[] progress, int multiple);


	void setColorBgColor(int color, int index);
	void setColorKeyBgColor(int color, int index);
	void setColorFontTextColor(int color, int index);
	void setSpecialTextColor(ArrayList<String> specialTextColor, int index);
}
