/*
 * Reads an int setting chosen by QSSettingType; QSSlideType names the values 0 and 1.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSSetting {

	static enum QSSettingType {
		/**
		 * QS_SETTING_COUNT has value 2, the number of constants declared before it.
		 */
		QS_SETTING_SLIDE_TYPE(0), QS_SETTING_CLICK_INTERVAL(1), QS_SETTING_COUNT(
				2);

		public final int value;

		private QSSettingType(int paramInt) {
			this.value = paramInt;
		}
	}

	static enum QSSlideType {
		QS_SLIDE_HOLD(0), QS_SLIDE_MUL_KEY(1);

		public final int value;

		private QSSlideType(int paramInt) {
			this.value = paramInt;
		}

	}

	public int getSetting(IQSSetting.QSSettingType type);
}
